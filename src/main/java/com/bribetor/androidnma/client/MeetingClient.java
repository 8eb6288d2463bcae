/*
 * Client for meeting scheduling. It can list meetings for a date or week, view, delete, accept or
 * decline, save an edit, list rooms and search. Every method starts from createReqParam, appends
 * its own fields and posts to a /resources/meeting path. It then overwrites the inherited
 * resultJSON and returns getResult's parse of it, so an instance holds only the latest reply.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MeetingClient extends BaseClient {

	/**
	 * 列表
	 */
	public ResponseObject getMeetList(String num, String meetDate, String isWeek, String meetType) throws Exception {
		// All four filters are strings forwarded unchanged; isWeek goes out as text, not as a
		// boolean.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("NUM", num));
		signature.add(new BasicNameValuePair("MEET_DATE", meetDate));
		signature.add(new BasicNameValuePair("IS_WEEK", isWeek));
		signature.add(new BasicNameValuePair("MEET_TYPE", meetType));
		resultJSON = HttpClient.post("/resources/meeting/meetList", signature);
		return getResult(resultJSON);
	}

	/**
	 * 详情
	 */
	public ResponseObject getMeetView(String meetingId) throws Exception {
		// getMeetView and meetDelete send identical fields and differ only in path, so swapping
		// the path would delete a meeting instead of reading it.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("MEETING_ID", meetingId));
		resultJSON = HttpClient.post("/resources/meeting/meetDetail", signature);
		return getResult(resultJSON);
	}

	/**
	 * 删除
	 */
	public ResponseObject meetDelete(String meetingId) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("MEETING_ID", meetingId));
		resultJSON = HttpClient.post("/resources/meeting/meetDelete", signature);
		return getResult(resultJSON);
	}

	/**
	 * 接收或拒绝
	 */
	public ResponseObject checkMeeting(String meetingId, String isConfirm, String message) throws Exception {
		// isConfirm carries the accept or decline choice and message the accompanying text; both
		// are sent exactly as given.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("MEETING_ID", meetingId));
		signature.add(new BasicNameValuePair("IS_CONFIRM", isConfirm));
		signature.add(new BasicNameValuePair("MESSAGE", message));
		resultJSON = HttpClient.post("/resources/meeting/meetConfirm", signature);
		return getResult(resultJSON);
	}

	/**
	 *编辑或修改
	 */
	public ResponseObject meetEdit(String meetingId, String meetTitle, String meetContent, String meetPerson,
			String meetRecorder, String mRoomCode, String isRepeat, String meetDate, String repeatDate,
			String meetStartTime, String meetEndTime, String meetAllStaff, String meetShow, String meetDesc,
			String objectTempId, String meetReceipt, String hosterId, String recorderId, String remindState,
			String remindTime) throws Exception {
		// Each of the twenty parameters maps to exactly one pair, in the same order as the
		// signature, so adding a field means adding both a parameter and a pair here. Nothing is
		// checked or defaulted: start and end times, the repeat settings and the reminder values
		// reach meetSave exactly as passed.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("MEETING_ID", meetingId));
		signature.add(new BasicNameValuePair("MEET_TITLE", meetTitle));
		signature.add(new BasicNameValuePair("MEET_CONTENT", meetContent));
		signature.add(new BasicNameValuePair("MEET_PERSON", meetPerson));
		signature.add(new BasicNameValuePair("MEET_RECORDER", meetRecorder));
		signature.add(new BasicNameValuePair("M_ROOM_CODE", mRoomCode));
		signature.add(new BasicNameValuePair("IS_REPEAT", isRepeat));
		signature.add(new BasicNameValuePair("MEET_DATE", meetDate));
		signature.add(new BasicNameValuePair("REPEAT_DATE", repeatDate));
		signature.add(new BasicNameValuePair("MEET_START_TIME", meetStartTime));
		signature.add(new BasicNameValuePair("MEET_END_TIME", meetEndTime));
		signature.add(new BasicNameValuePair("MEET_ALL_STAFF", meetAllStaff));
		signature.add(new BasicNameValuePair("MEET_SHOW", meetShow));
		signature.add(new BasicNameValuePair("MEET_DESC", meetDesc));
		signature.add(new BasicNameValuePair("OBJECT_TEMP_ID", objectTempId));
		signature.add(new BasicNameValuePair("MEET_RECEIPT", meetReceipt));
		signature.add(new BasicNameValuePair("HOSTER_ID", hosterId));
		signature.add(new BasicNameValuePair("RECORDER_ID", recorderId));
		signature.add(new BasicNameValuePair("REMIND_STATE", remindState));
		signature.add(new BasicNameValuePair("REMIND_TIME", remindTime));
		resultJSON = HttpClient.post("/resources/meeting/meetSave", signature);
		return getResult(resultJSON);
	}

	/**
	 *会议室
	 */
	public ResponseObject getRoomList() throws Exception {
		// Only the base parameters from createReqParam are sent, so the room list depends on
		// nothing the caller passes.
		List<BasicNameValuePair> signature = createReqParam();
		resultJSON = HttpClient.post("/resources/meeting/meetRoomList", signature);
		return getResult(resultJSON);
	}

	/**
	 *  搜索
	 */
	public ResponseObject getSearchList(String pageNo, String meetSearch, String typeSearch) throws Exception {
		List<BasicNameValuePair> signature = createReqParam();
		// Unlike getMeetList, this call pages its results, using the inherited pageSize and the
		// caller's pageNo; both search terms are forwarded as given.
		signature.add(new BasicNameValuePair("MEET_SEARCH", meetSearch));
		signature.add(new BasicNameValuePair("TYPE_SEARCH", typeSearch));
		signature.add(new BasicNameValuePair("PAGE_SIZE", pageSize));
		signature.add(new BasicNameValuePair("PAGE_NO", pageNo));
		resultJSON = HttpClient.post("/resources/meeting/meetSearchList", signature);
		return getResult(resultJSON);
	}

}
