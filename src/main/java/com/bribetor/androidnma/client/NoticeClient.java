/*
 * Wraps the notice-board server calls: listing notices and notice types, saving new or draft
 * notices, viewing, commenting, auditing and fetching the full notice list. Every method takes a
 * fresh list from the inherited createReqParam, appends its own keys, posts once with
 * HttpClient.post, stores the reply text in the inherited resultJSON field and returns getResult's
 * parse of it. Paged calls pair the caller's page number with the inherited pageSize.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 通知公告
 *
 */
public class NoticeClient extends BaseClient {

    /**
     * 通知公告列表
     */
    public ResponseObject getNoticeList(String requestType, String bullType, String pageNumber) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        // requestType goes out as BULLETIN_TYPE and bullType as BULLETIN_TITLE, so the second
        // argument acts as a title filter whatever its name.
        params.add(new BasicNameValuePair("BULLETIN_TYPE", requestType));
        params.add(new BasicNameValuePair("BULLETIN_TITLE", bullType));
        params.add(new BasicNameValuePair("PAGE_SIZE", this.pageSize));
        params.add(new BasicNameValuePair("PAGE_NO", pageNumber));
        resultJSON = HttpClient.post("/resources/ebulletin/list", params);
        return getResult(resultJSON);
    }

    /**
     * 公告类型列表
     */
    public ResponseObject getNoticeType() throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        resultJSON = HttpClient.post("/resources/ebulletin/typeList", params);
        return getResult(resultJSON);
    }

    /**
     * 新建和草稿箱的提交
     */
    public ResponseObject noticeAdd(String bulletinId, String publishKey, String bulletinType, String SCOPE_STATE,
                                    String receiver, String receiverName, String smsNotify, String bulletinState,
                                    String content, String TEMP_BULLETIN_ID, String pushKey) throws Exception {
        // Several keys differ from their parameter names: publishKey is BULLETIN_TITLE, receiver
        // and receiverName become USER_IDS and USER_NAMES, smsNotify is SMS_KEY, bulletinState is
        // ISSUE_STATE and TEMP_BULLETIN_ID is OBJECT_ID. All eleven values are sent as given.
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("BULLETIN_ID", bulletinId));
        params.add(new BasicNameValuePair("BULLETIN_TITLE", publishKey));
        params.add(new BasicNameValuePair("BULLETIN_TYPE", bulletinType));
        params.add(new BasicNameValuePair("SCOPE_STATE", SCOPE_STATE));
        params.add(new BasicNameValuePair("USER_IDS", receiver));
        params.add(new BasicNameValuePair("USER_NAMES", receiverName));
        params.add(new BasicNameValuePair("SMS_KEY", smsNotify));
        params.add(new BasicNameValuePair("ISSUE_STATE", bulletinState));
        params.add(new BasicNameValuePair("BULLETIN_CONTENT", content));
        params.add(new BasicNameValuePair("OBJECT_ID", TEMP_BULLETIN_ID));
        params.add(new BasicNameValuePair("PUSHMESSAGE_KEY", pushKey));
        resultJSON = HttpClient.post("/resources/ebulletin/save", params);
        return getResult(resultJSON);
    }

    /**
     * 公告查看
     */
    public ResponseObject noticeView(String bulletinId) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("BULLETIN_ID", bulletinId));
        resultJSON = HttpClient.post("/resources/ebulletin/view", params);
        return getResult(resultJSON);
    }

    /**
     * 添加评论
     */
    public ResponseObject addComment(String bulletinId, String commentContent) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("BIZ_ID", bulletinId));
        // BIZ_TYPE and COMMENT_TYPE are fixed here, so only this one kind of comment can be saved
        // through this method. MineClient.saveMineNewsComment posts to the same path but takes
        // both values from its argument.
        params.add(new BasicNameValuePair("BIZ_TYPE", "1100"));
        params.add(new BasicNameValuePair("COMMENT_TYPE", "0"));
        params.add(new BasicNameValuePair("COMMON_CONTENT", commentContent));
        resultJSON = HttpClient.post("/resources/comment/save", params);
        return getResult(resultJSON);
    }

    /**
     * 获取评论列表
     */
    public ResponseObject getComment(String bulletinId, String pageNumber) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        // Comments are looked up by BIZ_ID alone, the same id addComment stores them under.
        params.add(new BasicNameValuePair("BIZ_ID", bulletinId));
        params.add(new BasicNameValuePair("PAGE_SIZE", this.pageSize));
        params.add(new BasicNameValuePair("PAGE_NO", pageNumber));
        resultJSON = HttpClient.post("/resources/comment/list", params);
        return getResult(resultJSON);
    }

    /**
     * 提交审核
     */
    public ResponseObject submitAudit(String bulletinId, String bulletinState, String checkFlag) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("BULLETIN_ID", bulletinId));
        // bulletinState is sent as AUDIT_CONTENT and checkFlag as AUDIT_STATE, so callers must
        // keep this argument order.
        params.add(new BasicNameValuePair("AUDIT_CONTENT", bulletinState));
        params.add(new BasicNameValuePair("AUDIT_STATE", checkFlag));
        resultJSON = HttpClient.post("/resources/ebulletin/audit", params);
        return getResult(resultJSON);
    }

    /**
     * 获取全量公告信息
     */
    public ResponseObject getAllNotice(String requestType, String bullType, String key, String pageNumber) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        // requestType becomes IS_NEED_TYPE, bullType becomes TALK_TYPE_ID and key becomes
        // BULLETIN_TITLE. These keys differ from getNoticeList even where the argument names
        // match.
        params.add(new BasicNameValuePair("IS_NEED_TYPE", requestType));
        params.add(new BasicNameValuePair("TALK_TYPE_ID", bullType));
        params.add(new BasicNameValuePair("BULLETIN_TITLE", key));
        params.add(new BasicNameValuePair("PAGE_NO", pageNumber));
        params.add(new BasicNameValuePair("PAGE_SIZE", this.pageSize));
        resultJSON = HttpClient.post("/resources/ebulletin/allList", params);
        return getResult(resultJSON);
    }
}
