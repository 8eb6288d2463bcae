/*
 * Wraps the personal-center server calls: feedback, password change, user profile and signature,
 * login, and the news feed with its comments. Every method gets a fresh list from the inherited
 * createReqParam, appends that call's named fields, posts once to a fixed path with
 * HttpClient.post, overwrites the inherited resultJSON field with the reply text and returns
 * getResult's parse of it. Only userAuth reads device values from Cache, and the paging call reads
 * the inherited pageSize field.
 */
package com.bribetor.androidnma.client;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.domain.MineNewsCommentListInfo;
import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;
import com.bribetor.util.Cache;
import com.bribetor.util.TimeHelper;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 个人中心
 *
 */
public class MineClient extends BaseClient {

    /**
     * 新建意见反馈
     */
    public ResponseObject newFeedback(String title, String content) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("ADVICE_TITLE", title));
        params.add(new BasicNameValuePair("ADVICE_CONTENT", content));
        // ADVICE_ID is always sent as an empty string, so no caller value can reach it.
        params.add(new BasicNameValuePair("ADVICE_ID", ""));
        resultJSON = HttpClient.post("/resources/feedback/feedback_add", params);
        return getResult(resultJSON);
    }

    /**
     * Sends only the base parameters. The path string is the route itself, so changing its
     * spelling would change the URL that is posted to.
     */
    public ResponseObject getModifyPasswordResponse() throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();

        resultJSON = HttpClient.post("/nma/mbe/modfiy_choose", params);
        return getResult(resultJSON);
    }

    /**
     * currentValue goes out as CURRENT_PASSWORD and newPassword as NEW_PASSWORD, with no
     * comparison or length check here.
     */
    public ResponseObject modifyPassword(String currentValue, String newPassword) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("CURRENT_PASSWORD", currentValue));
        params.add(new BasicNameValuePair("NEW_PASSWORD", newPassword));
        resultJSON = HttpClient.post("/resources/sys/updatepwd", params);
        return getResult(resultJSON);
    }

    public ResponseObject getUserInfo() throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        resultJSON = HttpClient.post("/nma/esb/user_info", params);
        return getResult(resultJSON);
    }

    public ResponseObject modifyUserSign(String sign) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("SIGNATURE", sign));
        resultJSON = HttpClient.post("/resources/sys/signature", params);
        return getResult(resultJSON);
    }

    /**
     * Logs in with the phone number and password plus device details read from Cache and the
     * current client time, so Cache must be filled before this runs. Cache.HANDMODEL must not be
     * null, because its length is read.
     */
    public ResponseObject userAuth(String phonenumber, String password) throws Exception {
        String HAND_MODEL = Cache.HANDMODEL;
        // The model string is cut to at most 32 characters. A 40-character model sends only its
        // first 32, while a 20-character model is sent whole.
        if (HAND_MODEL.length() > 32) {
            HAND_MODEL = HAND_MODEL.substring(0, 32);
        }
        List<BasicNameValuePair> params = this.createReqParam();
        // CLIENT_TIME is read from TimeHelper when the request is built, not when Cache was
        // filled.
        params.add(new BasicNameValuePair("CLIENT_TIME", TimeHelper.getCurrentTime()));
        params.add(new BasicNameValuePair("HAND_MODEL", HAND_MODEL));
        params.add(new BasicNameValuePair("HAND_IMSI", Cache.IMSI));
        params.add(new BasicNameValuePair("HAND_RRSOLUTION", Cache.RESOLUTION));
        params.add(new BasicNameValuePair("NMA_VERSION", Cache.NMAVERSION));
        // HAND_SYSTEM is the literal android joined directly to BaseActivity.getVerCode(), with no
        // separator.
        params.add(new BasicNameValuePair("HAND_SYSTEM", "android" + BaseActivity.getVerCode()));
        params.add(new BasicNameValuePair("HAND_SYSTEM_VERSION", Cache.HANDSYS));
        params.add(new BasicNameValuePair("LOGIN_NAME", phonenumber));
        params.add(new BasicNameValuePair("PASSWORD", password));
        resultJSON = HttpClient.post("/resources/sys/login", params);
        return getResult(resultJSON);
    }

    /**
     * pageNo pages the news list and childCommCurrPageNo pages the comments, and both levels use
     * the same inherited pageSize.
     */
    public ResponseObject getMineNews(String pageNo, String childCommCurrPageNo) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("COMMENT_PAGE_SIZE", this.pageSize));
        params.add(new BasicNameValuePair("COMMENT_PAGE_NO", childCommCurrPageNo));
        params.add(new BasicNameValuePair("PAGE_SIZE", this.pageSize));
        params.add(new BasicNameValuePair("PAGE_NO", pageNo));
        resultJSON = HttpClient.post("/resources/dynamic/dynamic_list", params);
        return getResult(resultJSON);
    }

    public ResponseObject saveMineNewsComment(MineNewsCommentListInfo mineNewsCommentListInfo) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("BIZ_ID", mineNewsCommentListInfo.getBizId()));
        params.add(new BasicNameValuePair("BIZ_TYPE", mineNewsCommentListInfo.getBizType()));
        // The text goes under COMMON_CONTENT, the same key NoticeClient.addComment sends to this
        // save path.
        params.add(new BasicNameValuePair("COMMON_CONTENT", mineNewsCommentListInfo.getCommentContent()));
        params.add(new BasicNameValuePair("COMMENT_TYPE", mineNewsCommentListInfo.getCommentType()));
        resultJSON = HttpClient.post("/resources/comment/save", params);
        return getResult(resultJSON);
    }

    /**
     * bizId is sent as COMMENT_ID, so callers pass the comment's own id here despite the parameter
     * name.
     */
    public ResponseObject delMineNewsComment(String bizId) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("COMMENT_ID", bizId));
        resultJSON = HttpClient.post("/resources/comment/delete", params);
        return getResult(resultJSON);
    }

    public ResponseObject delMineNews(String dynamicId) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("DYNAMIC_ID", dynamicId));
        resultJSON = HttpClient.post("/resources/dynamic/dynamic_delete", params);
        return getResult(resultJSON);
    }

    /**
     * A null dynamicContent is replaced with an empty string before sending. The other four values
     * get no such replacement.
     */
    public ResponseObject submitNews(String dynamicContent, String selectedIds, String publishScope, String scopeType, String objectTempId) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        if (dynamicContent == null) {
            dynamicContent = "";
        }
        params.add(new BasicNameValuePair("DYNAMIC_CONTENT", dynamicContent));
        params.add(new BasicNameValuePair("USER_IDS", selectedIds));
        params.add(new BasicNameValuePair("PUBLISH_SCOPE", publishScope));
        params.add(new BasicNameValuePair("SCOPE_TYPE", scopeType));
        params.add(new BasicNameValuePair("OBJECT_TEMP_ID", objectTempId));
        resultJSON = HttpClient.post("/resources/dynamic/dynamic_send", params);
        return getResult(resultJSON);
    }
}
