/*
 * Deletes an attachment by posting fileId and type to an address held in Cache, then parses the
 * reply.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 删除附件
 */
public class FileClient extends BaseClient {
	/**
	 * Copied when the client is constructed, so a later reassignment of
	 * Cache.ATTACHMENT_DELETE_ADDRESS does not reach an existing instance.
	 */
	private String url = Cache.ATTACHMENT_DELETE_ADDRESS;

	public ResponseObject deleteFile(String id,String type) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("fileId", id));
		signature.add(new BasicNameValuePair("type", type));
		resultJSON = HttpClient.postParticular(url, signature);

		// drop anything before the JSON body
		resultJSON = resultJSON.substring(resultJSON.indexOf("{\""));
		return getResult(resultJSON);
	}
}
