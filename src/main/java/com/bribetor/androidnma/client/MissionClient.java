/*
 * Wraps the work-task server calls: detail, list, sub-task list, progress reports, comments,
 * acceptance, cancelling, deleting, and saving or assigning a task. Each method builds a fresh
 * list from the inherited createReqParam, appends its fields, posts once to a fixed path, stores
 * the reply text in the inherited resultJSON field and returns getResult's parse of it.
 * checkingPass and cancleMission share the /resources/task/handle path and differ in the
 * OPERATE_STATE they send. Paged calls pair the caller's page number with the inherited pageSize.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 工作任务
 *
 */
public class MissionClient extends BaseClient {

    /**
     * 任务明细
     */
    public ResponseObject getMissionView(String missionId, String operationState, String cancelState, String taskResource) throws Exception {
        // missionId is sent as TASK_ID, the key most task calls use, while the progress calls key
        // the same id as MISSION_ID.
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", missionId));
        resultJSON = HttpClient.post("/resources/task/detail", params);
        return getResult(resultJSON);
    }

    /**
     * 成效查看
     */
    public ResponseObject getInEvidenceView(String missionId, String pageNumber) throws Exception {
        // The progress list keys the task as MISSION_ID rather than TASK_ID and pages with the
        // inherited pageSize.
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("MISSION_ID", missionId));
        params.add(new BasicNameValuePair("PAGE_SIZE", this.pageSize));
        params.add(new BasicNameValuePair("PAGE_NO", pageNumber));
        resultJSON = HttpClient.post("/resources/task/percentlist", params);
        return getResult(resultJSON);
    }

    /**
     * 任务列表
     */
    public ResponseObject getMissionList(String mySend, String taskTitle, String pageNumber) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        // mySend is sent as LIST_TYPE and taskTitle as MISSION_TITLE, so the list choice and title
        // filter travel in the same request as the page.
        params.add(new BasicNameValuePair("LIST_TYPE", mySend));
        params.add(new BasicNameValuePair("PAGE_SIZE", this.pageSize));
        params.add(new BasicNameValuePair("PAGE_NO", pageNumber));
        params.add(new BasicNameValuePair("MISSION_TITLE", taskTitle));
        resultJSON = HttpClient.post("/resources/task/list", params);
        return getResult(resultJSON);
    }

    /**
     * 任务删除
     */
    public ResponseObject delMission(String missionId) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        // TASK_IDS is a plural key, but it receives the single missionId string unchanged.
        params.add(new BasicNameValuePair("TASK_IDS", missionId));
        resultJSON = HttpClient.post("/resources/task/delete", params);
        return getResult(resultJSON);
    }

    /**
     * 获取子任务列表
     */
    public ResponseObject getMissionSubList(String missionId) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", missionId));
        resultJSON = HttpClient.post("/resources/task/sub_list", params);
        return getResult(resultJSON);
    }

    /**
     * 添加任务评论
     */
    public ResponseObject addMissionComment(String missionId, String content) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", missionId));
        params.add(new BasicNameValuePair("COMMENT_CONTENT", content));
        // Task comments use their own paths under /nma/esb, not the /resources/comment paths that
        // NoticeClient and MineClient use.
        resultJSON = HttpClient.post("/nma/esb/task_comment", params);
        return getResult(resultJSON);
    }

    /**
     * 获取任务评论列表
     */
    public ResponseObject getMissionComment(String missionId, String childCommCurrPageNo) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", missionId));
        // childCommCurrPageNo is the page number and the inherited pageSize is the page length for
        // the comment list.
        params.add(new BasicNameValuePair("PAGE_NO", childCommCurrPageNo));
        params.add(new BasicNameValuePair("PAGE_SIZE", this.pageSize));
        resultJSON = HttpClient.post("/nma/esb/task_comment_list", params);
        return getResult(resultJSON);
    }

    /**
     * 成效填报
     */
    public ResponseObject submitProgress(String missionId, int percent, String dealNote, String location, String coor) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("MISSION_ID", missionId));
        // The int becomes text by concatenation with an empty string, so 75 is sent as 75.
        // Negative or over-100 values are sent without any range check.
        params.add(new BasicNameValuePair("PERCENTAGE", "" + percent));
        params.add(new BasicNameValuePair("DESCRIBE", dealNote));
        params.add(new BasicNameValuePair("LOCATION_NAME", location));
        params.add(new BasicNameValuePair("LOCATION_COOR", coor));
        resultJSON = HttpClient.post("/resources/task/percent", params);
        return getResult(resultJSON);
    }

    /**
     * 验收通过／不通过
     */
    public ResponseObject checkingPass(String missionId, String passFlag) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", missionId));// 任务ID
        // passFlag is sent unchanged as OPERATE_STATE, so the caller's value alone decides the
        // outcome sent to the handle path.
        params.add(new BasicNameValuePair("OPERATE_STATE", passFlag));
        resultJSON = HttpClient.post("/resources/task/handle", params);
        return getResult(resultJSON);
    }

    /**
     * 作废任务
     */
    public ResponseObject cancleMission(String missionId, String dealOpinion, String subMissionIds, String smsNotifyFlag) throws Exception {
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", missionId));
        // OPERATE_STATE is fixed to 00F here, which is what separates this call from checkingPass
        // on the same handle path. dealOpinion travels as CANCEL_CAUSE and smsNotifyFlag as
        // SMS_FLAG.
        params.add(new BasicNameValuePair("OPERATE_STATE", "00F"));
        params.add(new BasicNameValuePair("CANCEL_CAUSE", dealOpinion));
        params.add(new BasicNameValuePair("SMS_FLAG", smsNotifyFlag));
        resultJSON = HttpClient.post("/resources/task/handle", params);
        return getResult(resultJSON);
    }

    /**
     * 指派任务
     */
    public ResponseObject assignOrSaveDraft(String missionId, String missionName, String content,
                                            String executorId, String executorName,
                                            String leadId, String leadName,
                                            String examerId, String examerName,
                                            String shareId, String shareName,
                                            String startDate, String endDate,
                                            String missionLevel, String operationFlag,
                                            String operationStyleCode, String smsRemind, String subMissionId, String smsNotifyFlag) throws Exception {
        // The nineteen arguments map in order onto nineteen keys. Several keys do not match their
        // parameter names: operationFlag is OPT_TYPE, operationStyleCode is IS_SHARE, smsRemind is
        // IS_ATTACHS and subMissionId is PARENT_ID.
        List<BasicNameValuePair> params = this.createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", missionId));
        params.add(new BasicNameValuePair("TASK_TITLE", missionName));
        params.add(new BasicNameValuePair("TASK_CONTENT", content));
        params.add(new BasicNameValuePair("EXECUTE_USER_IDS", executorId));
        params.add(new BasicNameValuePair("EXECUTE_USER_NAMES", executorName));
        params.add(new BasicNameValuePair("HEAD_USER_ID", leadId));
        params.add(new BasicNameValuePair("HEAD_USER_NAME", leadName));
        params.add(new BasicNameValuePair("CHECK_USER_ID", examerId));
        params.add(new BasicNameValuePair("CHECK_USER_NAME", examerName));
        params.add(new BasicNameValuePair("SHARE_USERS_IDS", shareId));
        params.add(new BasicNameValuePair("SHARE_USER_NAMES", shareName));
        // startDate and endDate are sent as given, with no parsing or ordering check between them.
        params.add(new BasicNameValuePair("START_TIME", startDate));
        params.add(new BasicNameValuePair("END_TIME", endDate));
        params.add(new BasicNameValuePair("PRIORITY", missionLevel));
        params.add(new BasicNameValuePair("OPT_TYPE", operationFlag));
        params.add(new BasicNameValuePair("IS_SHARE", operationStyleCode));
        params.add(new BasicNameValuePair("IS_ATTACHS", smsRemind));
        params.add(new BasicNameValuePair("PARENT_ID", subMissionId));
        params.add(new BasicNameValuePair("SMS_FLAG", smsNotifyFlag));
        resultJSON = HttpClient.post("/resources/task/save", params);
        return getResult(resultJSON);
    }
}
