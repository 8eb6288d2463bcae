/*
 * Gives client classes the shared session parameters for each request and turns a response text,
 * given as a string or a Reader, into a ResponseObject via the agreement parser.
 */
package com.bribetor.androidnma.client;

import com.bribetor.ioop.bcs.agreement.parser.AgreementParserFactory;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 客户端基类：公共请求参数与响应解析
 */
public class BaseClient {

	/** 每页条数 */
	public static String pageSize = "10";

	/** 最近一次请求的响应内容 */
	protected String resultJSON;

	protected ResponseObject resInfo;

	/**
	 * 公共请求参数：会话标识（登录前为空）
	 */
	protected List<BasicNameValuePair> createReqParam() {
		// A new list each call, so a caller can append its own parameters without touching other
		// requests.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("SID", Cache.SID));
		params.add(new BasicNameValuePair("SESSION_ID", Cache.SESSION_ID));
		return params;
	}

	public ResponseObject getResult(String json) throws Exception {
		return AgreementParserFactory.getAgreementParser().stringToResponse(json);
	}

	/**
	 * Reads the whole reader in 4096-char chunks, closes it even if reading fails, then parses the
	 * collected text.
	 */
	public ResponseObject getResult2(Reader reader) throws Exception {
		StringBuilder json = new StringBuilder();
		char[] buffer = new char[4096];
		int len;
		try {
			while ((len = reader.read(buffer)) != -1) {
				json.append(buffer, 0, len);
			}
		} finally {
			reader.close();
		}
		return getResult(json.toString());
	}
}
