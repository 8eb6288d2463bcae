/*
 * Client for circulated documents: getList pages the pending or handled bucket and getDetail opens
 * one item. Both post createReqParam's list plus their own fields and return getResult applied to
 * the reply kept in resultJSON.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DocReadCilent extends BaseClient {

	/**
	 * 传阅公文列表
	 * 
	 * @param docType
	 *            1.待处理 2.已处理
	 */
	public ResponseObject getList(String docType, String searchKey, String pageNo) throws Exception {
		// Field keys and their order match DocExInCilent.getList; only the path and the meaning of
		// docType differ (1 pending, 2 handled here).
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("DOC_TYPE", docType));
		signature.add(new BasicNameValuePair("SEARCH_KEY", searchKey));
		signature.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		signature.add(new BasicNameValuePair("PAGE_NO", pageNo));
		resultJSON = HttpClient.post("/resources/doc/doc_read", signature);
		return getResult(resultJSON);
	}

	/**
	 * 传阅公文详情
	 */
	public ResponseObject getDetail(String docId, String docType, String docKind) throws Exception {
		// Same three keys as DocExInCilent.getDetail, posted to doc_read_detail instead.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID", docId));
		signature.add(new BasicNameValuePair("DOC_TYPE", docType));
		signature.add(new BasicNameValuePair("DOC_KIND", docKind));
		resultJSON = HttpClient.post("/resources/doc/doc_read_detail", signature);
		return getResult(resultJSON);
	}

}
