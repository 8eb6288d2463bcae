/*
 * Wraps the document-workflow endpoints under /resources/doc. Each method takes the list returned
 * by createReqParam, appends its own named form fields as BasicNameValuePair entries, and posts
 * them through HttpClient.post to a fixed path. It then stores the reply string in the inherited
 * resultJSON field and returns getResult's parse of it. Callers list documents, open one, look up
 * its flow, opinions or next handlers, and then submit or roll it back using the same document,
 * kind, task and workflow identifiers. Every method overwrites resultJSON, so the field holds only
 * the latest reply.
 */
package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DocClient extends BaseClient {
	/**
	 * 待办列表、已办列表、常用文件、申请待办、申请已办、申请草稿箱、发文待办、发文草稿箱、发文已办
	 * 参数说明：TID-操作员ID，USERID-操作员号,LOGINNAME-用户名，DOCTYPE-公文类型，SEARCHTEXT-搜索内容，PAGE_SIZE-每页几条，PAGE_NO-页码
	 */
	public ResponseObject getList(String docKind,String docType,String searchText,String pageNo) throws Exception{
		// Page size comes from the inherited pageSize field rather than from a parameter, so
		// callers choose only which page to fetch; pageNo is sent as the string given.
		List<BasicNameValuePair> signature = createReqParam();
		signature.add(new BasicNameValuePair("DOC_KIND",docKind));
		signature.add(new BasicNameValuePair("DOC_TYPE",docType));
		signature.add(new BasicNameValuePair("SEARCH_TEXT",searchText));
		signature.add(new BasicNameValuePair("PAGE_SIZE",pageSize));
		signature.add(new BasicNameValuePair("PAGE_NO",pageNo));
		// The raw reply replaces whatever the previous call left in resultJSON, and getResult
		// turns it into the ResponseObject returned here; the other methods follow the same two
		// steps.
		resultJSON = HttpClient.post("/resources/doc/doc_list", signature);
		return getResult(resultJSON);	
	}
	
	/**
	 * 待办详情页、已办详情页、分发详情页、撤回等
	 * 参数说明：TID-操作员ID,DOCID-文ID,DOCTYPE-公文环节类型，DOCFORM-公文页面类型
	 */
	public ResponseObject getDetail(String taskId,String docId,String docKind,String docType) throws Exception{
		// Unlike getList, no paging or search fields are sent; the item is addressed by TASK_ID
		// together with DOC_ID, plus the kind and type codes.
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("TASK_ID", taskId));
		signature.add(new BasicNameValuePair("DOC_ID", docId));
		signature.add(new BasicNameValuePair("DOC_KIND",docKind));
		signature.add(new BasicNameValuePair("DOC_TYPE",docType));
		resultJSON = HttpClient.post("/resources/doc/doc_detail", signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 常用意见
	 * 参数说明：USERID-操作员ID,CONTENT-内容
	 */
	public ResponseObject saveOption(String content) throws Exception{
		// Only CONTENT is added here, whereas getOption passes the user explicitly as USERID on
		// top of the base parameters.
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("CONTENT", content));
		resultJSON = HttpClient.post("/resources/doc/doc_common_ideal_add", signature);
		return getResult(resultJSON);	
	}
	
	/**
	 * 查询流程
	 * 参数说明：TID-操作员ID,DOC_ID-公文ID,DOC_TYPE-事项类型,USERID-操作员id
	 */
	public ResponseObject getFlowList(String docId,String docKind,String docType) throws Exception{
		// getFlowList and getOpinionList send the same three fields in the same order and differ
		// only in the path they post to.
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID", docId));
		signature.add(new BasicNameValuePair("DOC_KIND",docKind));
		signature.add(new BasicNameValuePair("DOC_TYPE",docType));
		resultJSON = HttpClient.post("/resources/doc/flow_list", signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 意见树
	 * 参数说明：TID-操作员ID,DOCID-文ID,DOCTYPE-事项类型,USERID-操作员id
	 */
	public ResponseObject getOpinionList(String docId,String docKind,String docType) throws Exception{
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID", docId));
		signature.add(new BasicNameValuePair("DOC_KIND", docKind));
		signature.add(new BasicNameValuePair("DOC_TYPE",docType));
		resultJSON = HttpClient.post("/resources/doc/opinion_list", signature);
		return getResult(resultJSON);	
	}
	
	/**
	 * 获取回退人
	 */
	public ResponseObject getBackUserList(String taskId,String workflowId) throws Exception{
		// Sends the same TASK_ID and WORKFLOW_ID pair that getUserList sends when isBack is true,
		// but posts to doc_rollback_info.
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("TASK_ID", taskId));
		signature.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
		resultJSON = HttpClient.post("/resources/doc/doc_rollback_info", signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 回退
	 */
	public ResponseObject rollBack(String docId,String docKind,
								   String workFlowId,String taskId,String activityCode,
								   String userIds,String rollBackMes,String dealMessage) throws Exception{
		// All eight arguments are forwarded unchanged; userIds is a single string, so several
		// users must already be joined by the caller in the form the server reads.
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID",docId));
		signature.add(new BasicNameValuePair("DOC_KIND",docKind));
		// The workflow id goes out under the key WORK_FLOW_ID here, while the other methods in
		// this class use WORKFLOW_ID.
		signature.add(new BasicNameValuePair("WORK_FLOW_ID",workFlowId));
		signature.add(new BasicNameValuePair("TASK_ID",taskId));
		signature.add(new BasicNameValuePair("ACTIVITY_CODE",activityCode));
		signature.add(new BasicNameValuePair("USER_IDS",userIds));
		signature.add(new BasicNameValuePair("ROLL_BACK_MES",rollBackMes));
		signature.add(new BasicNameValuePair("DEAL_MESSAGE",dealMessage));
		resultJSON = HttpClient.post("/resources/doc/doc_rollback", signature);
		return getResult(resultJSON);
	}
	
	
	/**
	 * 获取下一位处理人
	 * 参数说明：TID-操作员ID,DOCID-文ID,TASKID-时间ID，USERID-操作员id，WORKFLOWID-文明各类型ID，BACKSTATE-是否是回退请求
	 */
	public ResponseObject getUserList(String docId,String taskId,String workflowId,boolean isBack) throws Exception{
		List<BasicNameValuePair> signature=createReqParam();
		String url;
		// The flag changes both the fields and the path. For example,
		// getUserList("d1","t1","w1",true) sends only TASK_ID=t1 and WORKFLOW_ID=w1 to
		// doc_back_select_users. With false, DOC_ID=d1 is added first and the request goes to the
		// doc_selectUser path.
		if(isBack){
			signature.add(new BasicNameValuePair("TASK_ID", taskId));
			signature.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
			url="/resources/doc/doc_back_select_users";
		}else{
			signature.add(new BasicNameValuePair("DOC_ID", docId));
			signature.add(new BasicNameValuePair("TASK_ID", taskId));
			signature.add(new BasicNameValuePair("WORKFLOW_ID", workflowId));
			url="//resources/doc/doc_selectUser";
		}
		resultJSON = HttpClient.post(url, signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 提交
	 * @param docId  文ID
	 * @param docKind 文种类ID
	 * @param workflowId 流程业务ID
	 * @param taskId 流程业务分支操作ID
	 * @param isBeBack 是否被退回  1：下一个环节就是会签且处理人和当前处理人相同 2：下一个环节是会签环节  3：即不是会签也不被退回
	 * @param isEmptyParti 当前处理人是否有下一个环节的主办信息 1:有  2：没有
	 * @param modifs 主办单位
	 * @param signImageStr 签章
	 */
	public ResponseObject submitDirect(String docId,String docKind,String workflowId,String taskId,String isBeBack,
									   String isEmptyParti, String modifs, String signImageStr) throws Exception{
		// isBeBack and isEmptyParti travel as the string codes listed above, such as "3" for
		// neither countersign nor returned or "2" for no lead-unit info, not as booleans.
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID",docId));
		signature.add(new BasicNameValuePair("DOC_KIND",docKind));
		signature.add(new BasicNameValuePair("WORKFLOW_ID",workflowId));
		signature.add(new BasicNameValuePair("TASK_ID",taskId));
		signature.add(new BasicNameValuePair("IS_BEBACK",isBeBack));
		signature.add(new BasicNameValuePair("IS_EMPTY_PARTI",isEmptyParti));
		signature.add(new BasicNameValuePair("MODIFS",modifs));
		signature.add(new BasicNameValuePair("SIGN_IMAGE_STR",signImageStr));
		resultJSON = HttpClient.post("/resources/doc/doc_submit", signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 选人提交
	 * 参数说明：TID-操作员ID,DOC_ID-文mID,DocKind-文种类id,WORKFLOW_ID-流程业务ID,TASK_ID-流程业务分支操作ID,MODIFS-主办部门id,DOC_ACTIVITY-文下一环节id,SIGN_IMAGE_STR-签章名字
	 */
	public ResponseObject submitSelect(String docId,String docKind,String workflowId,String taskId,String isBeBack,
									   String isEmptyParti, String modifs, String docActivity, String signImageStr) throws Exception{
		// Same fields as submitDirect plus DOC_ACTIVITY, the chosen next step, inserted just
		// before SIGN_IMAGE_STR; it posts to doc_selectSubmit instead of doc_submit.
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID",docId));
		signature.add(new BasicNameValuePair("DOC_KIND",docKind));
		signature.add(new BasicNameValuePair("WORKFLOW_ID",workflowId));
		signature.add(new BasicNameValuePair("TASK_ID",taskId));
		signature.add(new BasicNameValuePair("IS_BEBACK",isBeBack));
		signature.add(new BasicNameValuePair("IS_EMPTY_PARTI",isEmptyParti));
		signature.add(new BasicNameValuePair("MODIFS",modifs));
		signature.add(new BasicNameValuePair("DOC_ACTIVITY",docActivity));
		signature.add(new BasicNameValuePair("SIGN_IMAGE_STR",signImageStr));
		resultJSON = HttpClient.post("/resources/doc/doc_selectSubmit", signature);
		return getResult(resultJSON);
	}
	
	/**
	 * 发文待办提交前的操作
	 * 参数说明：TID-操作员ID,DOC_ID-文档id TASK_ID-办理id MODIF_NAME-主办部门  DOC_KIND-文件种类DOC_TYPE-审批
	 */
	public ResponseObject getPreSign(String docId,String taskId,String modifName,String docKind,String docType) throws Exception{
		// The lead department goes out by name as MODIF_NAME, whereas the two submit methods send
		// it as MODIFS, which their docs describe as an id.
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("DOC_ID",docId));
		signature.add(new BasicNameValuePair("TASK_ID",taskId));
		signature.add(new BasicNameValuePair("MODIF_NAME",modifName));
		signature.add(new BasicNameValuePair("DOC_KIND",docKind));
		signature.add(new BasicNameValuePair("DOC_TYPE",docType));
		resultJSON = HttpClient.post("/resources/doc/doc_handle", signature);
		return getResult(resultJSON);
	}
	
	
	
	/**
	 * 常用意见列表
	 */
	public ResponseObject getOption(String userId) throws Exception{
		// The caller's userId is sent as USERID in addition to whatever createReqParam already put
		// in the list.
		List<BasicNameValuePair> signature=createReqParam();
		signature.add(new BasicNameValuePair("USERID", userId));
		resultJSON = HttpClient.post("/resources/doc/doc_common_ideal_list", signature);
		return getResult(resultJSON);
	}
}
