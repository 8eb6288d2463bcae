/*
 * Declares the user-selection service path and its keys; unlike the other document interfaces
 * here, it extends IMutual directly instead of Doc. The request names a document, a workflow
 * instance and a task step. The reply nests organisations recursively: ORG_LIST holds child
 * organisations and USER_LIST holds users, and each organisation is typed by ORG_TYPE (2 unit, 1
 * office, 0 department). The reply's workflow key is WORK_FLOW_ID, a different string from the
 * request's WORKFLOW_ID, so each side needs its own constant.
 */
package com.bribetor.ioop.bcs.agreement.pojo.doc;

import com.bribetor.ioop.bcs.agreement.pojo.IMutual;
import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

/**
 * 通过GSIOOP2.0调用的接口-公文选择人员
 */
public interface DocSelectUsers extends IMutual {

    public final static String SERVICE = "//resources/doc/doc_selectUser";

    /**
     * 请求参数
     */
    public interface Request extends IRequestObject {
        //公文ID
        public final static String DOC_ID = "DOC_ID";
        //流程实例号
        public final static String WORKFLOW_ID = "WORKFLOW_ID";
        //任务环节代号
        public final static String TASK_ID = "TASK_ID";
    }

    /*
        * 返回参数
        */
    public interface Response extends IResponseObject {

        //文件ID
        public final static String DOC_ID = "DOC_ID";
        //流程实例号
        public final static String WORK_FLOW_ID = "WORK_FLOW_ID";
        //任务环节代号
        public final static String TASK_ID = "TASK_ID";
        //组织类型（2单位 1处室 0部门）
        public final static String ORG_TYPE = "ORG_TYPE";
        //用户ID
        public final static String USER_ID = "USER_ID";
        //用户姓名
        public final static String USER_NAME = "USER_NAME";
        //用户节点结果集
        public final static String USER_LIST = "USER_LIST";
        //当前组织ID
        public final static String ORG_ID = "ORG_ID";
        //当前组织名称
        public final static String ORG_NAME = "ORG_NAME";
        //增加子节点结果集(递归)
        public final static String ORG_LIST = "ORG_LIST";
        //是否是空参与
        public final static String IS_EXIST_DOC = "IS_EXIST_DOC";
        //环节代号
        public final static String ACTIVITY_CODE = "ACTIVITY_CODE";
        //环节名称
        public final static String ACTIVITY_NAME = "ACTIVITY_NAME";
        //环节列表（可能没有）
        public final static String DOC_ACTIVITY = "DOC_ACTIVITY";

    }
}
