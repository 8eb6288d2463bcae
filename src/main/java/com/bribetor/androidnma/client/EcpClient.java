/*
 * Client for conference calls: activate sends a code, inviteMeegingUser adds participants to a
 * conference by its identifier, switchUser changes the account, and getGroup lists conference
 * groups. Requests are built from createReqParam, posted, stored in the inherited resultJSON and
 * parsed by getResult.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * CRP会议
 */
public class EcpClient extends BaseClient {

	public ResponseObject activate(String code) throws Exception {
		// The activation code is the only field added to the base parameters.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("CODE", code));
		resultJSON = HttpClient.post("/resources/ecp/ecp_activate", signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 预定会议（不发请求，返回上次结果）
	 */
	public ResponseObject applyMeeting(String meetTitle, String meetContent, String meetDate, String meetTime) throws Exception {
		createReqParam();
		return getResult(resultJSON);
	}
	
	/**
	 * 邀请与会人员
	 */
	public ResponseObject inviteMeegingUser(String conferenceIdentifier, String participants, String isJoin) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		// These keys are mixed-case (ConferenceIdentifier, Participants), unlike the rest of the
		// clients, and isJoin travels under ECP_PHONE.
		signature.add(new BasicNameValuePair("ConferenceIdentifier", conferenceIdentifier));
		signature.add(new BasicNameValuePair("Participants", participants));
		signature.add(new BasicNameValuePair("ECP_PHONE", isJoin));
		resultJSON = HttpClient.post("/resources/ecp/ecp_invite", signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 切换用户
	 */
	public ResponseObject switchUser(String account) throws Exception {
		// Only ACCOUNT is added; the reply is handled like every other call.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("ACCOUNT", account));
		resultJSON = HttpClient.post("/resources/ecp/ecp_switching_user", signature);
		return getResult(resultJSON);
	}
	/**
	 * 会议分组
	 */
	public ResponseObject getGroup() throws Exception {
		// Posts to a meeting path rather than an ecp one and sends only the base parameters.
		List<BasicNameValuePair> signature = createReqParam();
		resultJSON = HttpClient.post("/resources/meeting/teleConferrenceGroupList", signature);
		return getResult(resultJSON);
	}
	
}
