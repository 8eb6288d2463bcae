package com.bribetor.androidnma.client;

import com.bribetor.http.HttpClient;
import com.bribetor.ioop.bcs.agreement.pojo.ResponseObject;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 协同客户端
 */
public class CollborateClient extends BaseClient {
	
	/**
	 * 首页获取列表信息
	 * @param DOCUMENT_TEM_TYPE 业务ID
	 * @param DOC_TYPE 类型
	 * @param DOC_TITLE 标题
	 * @param PAGE_NO 当前页数
	 * @return
	 * @throws Exception
	 */
    public ResponseObject getList(String DOCUMENT_TEM_TYPE,String DOC_TYPE,
    		String DOC_TITLE,String PAGE_NO) throws Exception {
        // Every request starts from createReqParam(), and only the keys added below differ per
        // endpoint. The page size is not a parameter. It always comes from BaseClient.pageSize, so
        // callers choose only the page number, and changing that shared value changes every paged
        // list.
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("DOCUMENT_TEM_TYPE", DOCUMENT_TEM_TYPE));//业务ID
        params.add(new BasicNameValuePair("DOC_TYPE", DOC_TYPE));//类型
        params.add(new BasicNameValuePair("DOC_TITLE", DOC_TITLE));//标题
        params.add(new BasicNameValuePair("PAGE_SIZE", BaseClient.pageSize));//每页显示条数
        params.add(new BasicNameValuePair("PAGE_NO", PAGE_NO));//当前页
        // resultJSON is not a local variable. Each request in this class overwrites it with the
        // latest response before getResult parses it.
        resultJSON = HttpClient.post("/resources/collaborate/collaborate_list", params);
        return getResult(resultJSON);
    }
    
    /**
     * 获取业务列表
     * @return
     * @throws Exception
     */
    public ResponseObject getCollborateTemList() throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        // This business-type list uses the /nma/mbe route. getCollborateTemListNew asks for a
        // business-type list from /resources/collaborate instead, so the two methods are not
        // interchangeable.
        resultJSON = HttpClient.post("/nma/mbe/collaborate_tems", params);
        return getResult(resultJSON);
    }
    
    /**
     * 获取流程列表（已办|已完成|待签收）
     * @param WORKFLOW_ID 工作流Id
     * @param DOCUMENT_STATE 状态
     * @return
     * @throws Exception
     */
    public ResponseObject getFlowList(String WORKFLOW_ID,String DOCUMENT_STATE) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("WORKFLOW_ID", WORKFLOW_ID));//工作流ID
        params.add(new BasicNameValuePair("DOCUMENT_STATE", DOCUMENT_STATE));//1(已办)  2(已完成)  3(待签收)
        resultJSON = HttpClient.post("/resources/collaborate/coll_flow_list", params);
        return getResult(resultJSON);
    }
    
    /**
     * 获取审批意见
     * @param DOC_ID  公文ID
     * @param DOC_TYPE  公文类型
     * @return
     * @throws Exception
     */
    public ResponseObject getOpinionList(String DOC_ID,String DOC_TYPE) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("DOC_ID", DOC_ID));//公文ID
        params.add(new BasicNameValuePair("DOC_TYPE", DOC_TYPE));//待签收链接方式参数为1 已办已完成为2
        resultJSON = HttpClient.post("/resources/collaborate/coll_opinion_list", params);
        return getResult(resultJSON);
    }
    
    /**
     * 退回用户列表
     * @param TASK_ID  任务ID
     * @param WORKFLOW_ID  工作流ID
     * @return
     * @throws Exception
     */
    public ResponseObject getBackUserList(String TASK_ID,String WORKFLOW_ID) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", TASK_ID));//任务ID
        params.add(new BasicNameValuePair("WORKFLOW_ID", WORKFLOW_ID));//工作流ID
        resultJSON = HttpClient.post("/resources/collaborate/coll_rollback_info", params);
        return getResult(resultJSON);
    }
    
    /**
     * 退回公文
     * @param DOC_ID  公文ID
     * @param WORK_FLOW_ID  工作流ID
     * @param TASK_ID 任务ID
     * @param ACTIVITY_CODE 退回的环节
     * @param USER_IDS 目标用户
     * @param ROLL_BACK_MES 退回原因
     * @param REMEMBER_ME 
     * @return  
     * @throws Exception
     */
    public ResponseObject rollBack(String DOC_ID,String WORK_FLOW_ID,String TASK_ID,String ACTIVITY_CODE,
    		String USER_IDS,String ROLL_BACK_MES,String REMEMBER_ME) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        // This endpoint takes the key spelled WORK_FLOW_ID, while the other workflow calls here
        // send WORKFLOW_ID. Keep each spelling exactly as it is.
        params.add(new BasicNameValuePair("WORK_FLOW_ID", WORK_FLOW_ID));//工作流ID
        params.add(new BasicNameValuePair("TASK_ID", TASK_ID));//任务ID
        params.add(new BasicNameValuePair("ACTIVITY_CODE", ACTIVITY_CODE));//退回的环节
        params.add(new BasicNameValuePair("USER_IDS", USER_IDS));//目标用户
        params.add(new BasicNameValuePair("ROLL_BACK_MES", ROLL_BACK_MES));//退回原因
        resultJSON = HttpClient.post("/resources/collaborate/coll_roll_back", params);
        return getResult(resultJSON);
    }
    
    /**
     * 选择用户列表
     * @param DOC_ID 公文ID
     * @param TASK_ID 任务ID
     * @param WORKFLOW_ID 工作流ID
     * @param type 类型
     * @return
     * @throws Exception
     */
    public ResponseObject getUserList(String DOC_ID, String TASK_ID,String WORKFLOW_ID,boolean type) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        // Both branches assign URL, so the empty initial value is never posted.
        String URL ="";
        // When type is true, the list for sending back is requested and DOC_ID is left out. When
        // type is false, the general selection endpoint is used and DOC_ID is sent as well.
        if (type) {//退回指定用户列表
        	 params.add(new BasicNameValuePair("TASK_ID", TASK_ID));//任务ID
        	 params.add(new BasicNameValuePair("WORKFLOW_ID", WORKFLOW_ID));//工作流ID
        	 URL = "/resources/collaborate/coll_back_select_users";
        }else{
        	 params.add(new BasicNameValuePair("DOC_ID", DOC_ID));//公文ID
        	 params.add(new BasicNameValuePair("TASK_ID", TASK_ID));//任务ID
        	 params.add(new BasicNameValuePair("WORKFLOW_ID", WORKFLOW_ID));//工作流ID
        	 URL = "/resources/collaborate/coll_select_users";
        }
        resultJSON = HttpClient.post(URL, params);
        return getResult(resultJSON);
    }
    
    /**
     * 协同流程提交(直送不选人) 提交前需查询是否有默认预设单签 如果有则显示单签
     * @param DOC_ID 公文id
     * @param WORKFLOW_ID 工作流id
     * @param TASK_ID 任务ID
     * @param IS_BEBACK 是否被退回过处理
     * @param IS_EMPTY_PARTI 是否取消环节选择
     * @param MODIFS 签批词
     * @param DOC_JSON 正文
     * @param TEMPLATE_ID 正文模板
     * @param WO_ID 电子印章
     * @param TEM_TYPE 业务类型
     * @param FORM_ID 正文表单
     * @param DOC_TITLE 公文标题 
     * @param STEP_ID 下一环节ID
     * @param SIGN_IMAGE_STR  手写签批
     * @param COLLABORATE_LEVEL 阅读等级
     * @param PREPROCESS_INFO 环节类型
     * @return
     * @throws Exception
     */
    public ResponseObject submitDirect(String DOC_ID, String WORKFLOW_ID,String TASK_ID,String IS_BEBACK,
    		String IS_EMPTY_PARTI,String MODIFS,String DOC_JSON,String TEMPLATE_ID,String WO_ID,String TEM_TYPE,
    		String FORM_ID,String DOC_TITLE,String STEP_ID,String SIGN_IMAGE_STR,String COLLABORATE_LEVEL,
    		String PREPROCESS_INFO) throws Exception {
        // This method takes sixteen String arguments in a fixed order. A swapped pair still
        // compiles and is sent under the wrong key, so follow this signature and not
        // submitSelect's, whose order differs.
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("DOC_ID", DOC_ID));//公文id
        params.add(new BasicNameValuePair("WORKFLOW_ID", WORKFLOW_ID));//工作流id
        params.add(new BasicNameValuePair("TASK_ID", TASK_ID));//任务ID
        params.add(new BasicNameValuePair("IS_BEBACK", IS_BEBACK));//节点是否被退回
        params.add(new BasicNameValuePair("IS_EMPTY_PARTI", IS_EMPTY_PARTI));//环节是否只有一个执行者
        params.add(new BasicNameValuePair("MODIFS", MODIFS));//签批词 
        params.add(new BasicNameValuePair("DOC_JSON", DOC_JSON));//协同正文
        params.add(new BasicNameValuePair("TEMPLATE_ID", TEMPLATE_ID));//正文的模板id
        params.add(new BasicNameValuePair("WO_ID", WO_ID));//电子印章
        params.add(new BasicNameValuePair("TEM_TYPE", TEM_TYPE));//业务类型
        params.add(new BasicNameValuePair("FORM_ID", FORM_ID));//正文类型，最终办理意见后上传正文 
        params.add(new BasicNameValuePair("DOC_TITLE", DOC_TITLE));//公文标题
        params.add(new BasicNameValuePair("STEP_ID", PREPROCESS_INFO));//预排环节类型
        params.add(new BasicNameValuePair("SIGN_IMAGE_STR", SIGN_IMAGE_STR));//手写签批
        params.add(new BasicNameValuePair("COLLABORATE_LEVEL", COLLABORATE_LEVEL));//阅读等级
        resultJSON = HttpClient.post("/resources/collaborate/coll_transaction", params);
        return getResult(resultJSON);
    }
    
    /**
     * 协同流程提交（选人提交）
     * @param DOC_ID 公文id
     * @param WORKFLOW_ID 工作流id
     * @param TASK_ID 任务id
     * @param IS_BEBACK 节点是否被退回过
     * @param IS_EMPTY_PARTI 环节是否取消参与选择
     * @param MODIFS 签批词
     * @param DOC_ACTIVITY 流程信息
     * @param DOC_JSON 正文json
     * @param TEMPLATE_ID 正文模板
     * @param WO_ID 电子印章
     * @param TEM_TYPE 业务类型
     * @param FORM_ID 正文类型
     * @param DOC_TITLE 公文标题
     * @param PREPROCESS_INFO 环节类型
     * @param SIGN_IMAGE_STR 手写签批
     * @param COLLABORATE_LEVEL 阅读等级
     * @param STEP_ID 下一环节ID
     * @return
     * @throws Exception
     */
    public ResponseObject submitSelect(String DOC_ID, String WORKFLOW_ID,String TASK_ID,String IS_BEBACK,
    		String IS_EMPTY_PARTI,String MODIFS,String DOC_ACTIVITY,String DOC_JSON,String TEMPLATE_ID,
    		String WO_ID,String TEM_TYPE,String FORM_ID,String DOC_TITLE,String PREPROCESS_INFO,String SIGN_IMAGE_STR,
    		String COLLABORATE_LEVEL,String STEP_ID) throws Exception {
        // Argument order differs from submitDirect: DOC_ACTIVITY follows MODIFS, and STEP_ID is
        // the last argument. DOC_ACTIVITY is the only key this call sends that submitDirect does
        // not.
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("DOC_ID", DOC_ID));//公文id
        params.add(new BasicNameValuePair("WORKFLOW_ID", WORKFLOW_ID));//工作流id
        params.add(new BasicNameValuePair("TASK_ID", TASK_ID));//任务ID
        params.add(new BasicNameValuePair("IS_BEBACK", IS_BEBACK));//节点是否被退回
        params.add(new BasicNameValuePair("IS_EMPTY_PARTI", IS_EMPTY_PARTI));//环节只有一个执行者
        params.add(new BasicNameValuePair("MODIFS", MODIFS));//签批词 
        params.add(new BasicNameValuePair("DOC_ACTIVITY", DOC_ACTIVITY));//流程信息
        params.add(new BasicNameValuePair("DOC_JSON", DOC_JSON));//协同正文
        params.add(new BasicNameValuePair("TEMPLATE_ID", TEMPLATE_ID));//正文的模板id
        params.add(new BasicNameValuePair("WO_ID", WO_ID));//电子印章
        params.add(new BasicNameValuePair("TEM_TYPE", TEM_TYPE));//业务类型
        params.add(new BasicNameValuePair("FORM_ID", FORM_ID));//正文类型，最终办理意见后上传正文 
        params.add(new BasicNameValuePair("STEP_ID", STEP_ID));//下一环节ID
        params.add(new BasicNameValuePair("DOC_TITLE", DOC_TITLE));//公文标题
        params.add(new BasicNameValuePair("SIGN_IMAGE_STR", SIGN_IMAGE_STR));//手写签批
        params.add(new BasicNameValuePair("COLLABORATE_LEVEL", COLLABORATE_LEVEL));//阅读等级
        resultJSON = HttpClient.post("/resources/collaborate/coll_select_sbumit", params);
        return getResult(resultJSON);
    }
    
    /**
     * 公文详细
     * @param TASK_ID 任务ID
     * @param DOC_ID 公文ID
     * @param DOC_TYPE 公文类别
     * @return
     * @throws Exception
     */
    public ResponseObject getDetail(String TASK_ID,String DOC_ID,String DOC_TYPE) throws Exception {
        // getDetail and getView send the same three keys but post to coll_detail and coll_y_detail
        // respectively. The parameters alone do not tell the two calls apart, so choose by
        // endpoint.
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", TASK_ID));//任务ID
        params.add(new BasicNameValuePair("DOC_ID", DOC_ID));//公文ID
        params.add(new BasicNameValuePair("DOC_TYPE", DOC_TYPE));//待签收链接方式参数为1 已办已完成为2
        resultJSON = HttpClient.post("/resources/collaborate/coll_detail", params);
        return getResult(resultJSON);
    }
    
    /**
     * 公文查看
     * @param TASK_ID 任务ID
     * @param DOC_ID 公文ID
     * @param DOC_TYPE 公文类别
     * @return
     * @throws Exception
     */
    public ResponseObject getView(String TASK_ID,String DOC_ID,String DOC_TYPE) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("TASK_ID", TASK_ID));//任务ID
        params.add(new BasicNameValuePair("DOC_ID", DOC_ID));//公文ID
        params.add(new BasicNameValuePair("DOC_TYPE", DOC_TYPE));//公文类别
        resultJSON = HttpClient.post("/resources/collaborate/coll_y_detail", params);  
        return getResult(resultJSON);
    }
    
    /**
     * 新建公文
     * @param TEM_TYPE 业务ID
     * @return
     * @throws Exception
     */
    public ResponseObject newAdd(String TEM_TYPE) throws Exception {
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("TEM_TYPE", TEM_TYPE));//业务ID
        resultJSON = HttpClient.post("/resources/collaborate/coll_add", params);
        return getResult(resultJSON);
    }
    
    /**
     * 获取业务列表
     * @return
     * @throws Exception
     */
    public ResponseObject getCollborateTemListNew() throws Exception {
        // Same request shape as getCollborateTemList (no extra keys) but posted to the
        // /resources/collaborate route.
        List<BasicNameValuePair> params = createReqParam();
        resultJSON = HttpClient.post("/resources/collaborate/coll_temtypeList", params);
        return getResult(resultJSON);
    }
    
    /**
     * 预签收
     * @param DOC_ID  公文ID
     * @param TASK_ID  任务ID
     * @param MODIF_NAME  签批人
     * @return
     * @throws Exception
     */
    public ResponseObject getPreSign(String DOC_ID,String TASK_ID,String MODIF_NAME) throws Exception {
        // Pre-signing posts to collaborate_handle and sends the signer name along with the
        // document and task ids.
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("DOC_ID", DOC_ID));//公文ID
        params.add(new BasicNameValuePair("TASK_ID", TASK_ID));//任务ID
        params.add(new BasicNameValuePair("MODIF_NAME", MODIF_NAME));//签批人
        resultJSON = HttpClient.post("/resources/collaborate/collaborate_handle", params);
        return getResult(resultJSON);
    }
    
    /**
     * 保存常用意见
     * @param CONTENT  意见内容
     * @return
     * @throws Exception
     */
    public ResponseObject saveOption(String CONTENT) throws Exception {
        // Only the opinion text is sent. No id is supplied when saving.
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("CONTENT", CONTENT));//意见内容
        resultJSON = HttpClient.post("/resources/collaborate/coll_common_ideal_add", params);
        return getResult(resultJSON);
    }
    
    /**
     * 删除常用意见
     * @param IDEALID 意见ID
     * @return
     * @throws Exception
     */
    public ResponseObject removeOption(String IDEALID) throws Exception {
        // Removal is by opinion id, not by content, so the caller needs the id of an existing
        // opinion.
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("IDEALID", IDEALID));//意见ID
        resultJSON = HttpClient.post("/resources/collaborate/coll_common_ideal_delete", params);
        return getResult(resultJSON);
    }
    
    /**
     * 获取常用意见
     * @param USERID 用户ID
     * @return
     * @throws Exception
     */
    public ResponseObject getOption(String USERID) throws Exception {
        // Unlike the other calls here, the user id is passed in explicitly as USERID.
        List<BasicNameValuePair> params = createReqParam();
        params.add(new BasicNameValuePair("USERID", USERID));//用户ID
        resultJSON = HttpClient.post("/resources/collaborate/coll_common_ideal_list", params);
        return getResult(resultJSON);
    }
}
