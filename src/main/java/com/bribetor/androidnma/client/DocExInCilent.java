/*
 * Client for incoming document exchange. getList pages through one status bucket, getDetail opens
 * a single item, and signDoc or Refuse act on it by DOC_ID. Each method builds on createReqParam,
 * posts to a /resources/doc/doc_ex_in path, overwrites the inherited resultJSON and returns
 * getResult's parse of it.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DocExInCilent extends BaseClient {

	/**
	 * 公文交换列表1.接收 2.已录入 3.已签收 4.已退件
	 */
	public ResponseObject getList(String docType, String searchKey, String pageNo) throws Exception {
		// Search text goes under SEARCH_KEY, not the SEARCH_TEXT key used by DocClient.getList;
		// page size again comes from the inherited pageSize.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("DOC_TYPE", docType));
		signature.add(new BasicNameValuePair("SEARCH_KEY", searchKey));
		signature.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		signature.add(new BasicNameValuePair("PAGE_NO", pageNo));
		resultJSON = HttpClient.post("/resources/doc/doc_ex_in", signature);
		return getResult(resultJSON);
	}
	/**
	 *  公文交换详情
	 * @param docType
	 *  1.接收 2.已录入 3.已签收 4.已退件
	 */
	public ResponseObject getDetail(String docId, String docType, String docKind) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID", docId));
		signature.add(new BasicNameValuePair("DOC_TYPE", docType));
		signature.add(new BasicNameValuePair("DOC_KIND", docKind));
		resultJSON = HttpClient.post("/resources/doc/doc_ex_in_detail", signature);
		return getResult(resultJSON);
	}
	/**
	 *  公文交换签收
	 */
	public ResponseObject signDoc(String docId) throws Exception {
		// Signing needs only the document id on top of the base parameters.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID", docId));
		resultJSON = HttpClient.post("/resources/doc/doc_ex_in_sign", signature);
		return getResult(resultJSON);
	}
	/**
	 *  公文交换签退件
	 */
	public ResponseObject Refuse(String docId,String msgContent) throws Exception {
		// The refusal reason is sent under MSGCONTENT, written without an underscore, next to
		// DOC_ID.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID", docId));
		signature.add(new BasicNameValuePair("MSGCONTENT", msgContent));
		resultJSON = HttpClient.post("/resources/doc/doc_ex_in_refuse", signature);
		return getResult(resultJSON);
	}

}
