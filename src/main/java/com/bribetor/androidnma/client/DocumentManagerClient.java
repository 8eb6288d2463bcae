/*
 * Client for a folder and file store under /resources/document. It can list a folder's contents,
 * create a subfolder, move items and delete items. Each call appends its fields to
 * createReqParam's list, posts them, stores the reply in the inherited resultJSON and returns
 * getResult's parse of it.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DocumentManagerClient extends BaseClient {
	/**
	 * 文件管理列表
	 * @param id 文集id
	 * @param group 1 文件夹，2文件
	 */
	public ResponseObject getDocumentList(String id, String group, String searchTitle) throws Exception {
		// group picks folders ("1") or files ("2"); searchTitle is forwarded as given under the
		// key SEARCHTITLE, which has no underscore.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("ID", id));
		signature.add(new BasicNameValuePair("GROUP", group));
		signature.add(new BasicNameValuePair("SEARCHTITLE", searchTitle));
		resultJSON = HttpClient.post("/resources/document/document_list", signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 文件管理新建文件夹
	 * @param id 文集id
	 */
	public ResponseObject addDocumentFolder(String id, String name) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("ID", id));
		signature.add(new BasicNameValuePair("NAME", name));
		// GROUP is fixed to "1", the folder code of getDocumentList, so this call only ever
		// creates folders.
		signature.add(new BasicNameValuePair("GROUP", "1"));
		resultJSON = HttpClient.post("/resources/document/document_folder_add", signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 移动文件
	 */
	public ResponseObject moveDocument(String srclist, String target) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		// srclist is one string naming every item to move, so the caller must join the ids before
		// calling.
		signature.add(new BasicNameValuePair("SRCLIST", srclist));
		signature.add(new BasicNameValuePair("TARGET", target));
		resultJSON = HttpClient.post("/resources/document/document_move", signature);
		return getResult(resultJSON);
	}

	/**
	 * 删除文件
	 */
	public ResponseObject deleteDocument(String id, String group, String deletIds) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		// id and group are sent as in getDocumentList; the parameter deletIds goes out under the
		// key DELETE_IDS.
		signature.add(new BasicNameValuePair("ID", id));
		signature.add(new BasicNameValuePair("GROUP", group));
		signature.add(new BasicNameValuePair("DELETE_IDS", deletIds));
		resultJSON = HttpClient.post("/resources/document/document_delete", signature);
		return getResult(resultJSON);
	}
	
}
