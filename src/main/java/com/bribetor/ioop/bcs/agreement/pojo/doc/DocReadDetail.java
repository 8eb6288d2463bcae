/*
 * Declares the path of the read-document detail service and the keys for its request and reply,
 * each key's text equal to its constant name. The reply shares most keys with DocDetail's reply.
 * The list keys DOC_DETAIL, DOC_ACTIVITY, DOC_FILE and DOC_IDEALS hold entries read through the
 * DOC_FIELD_*, DOC_FILE_*, CONTENT_* and DOC_IDEAL_NAME keys. Flag keys such as DOC_MODIFY,
 * IS_BEBACK and IS_ROLL_BACK use 1 and 0, as their comments state. Request and Response both
 * declare DOC_ID, so a class that implements both must qualify the name, or Java rejects the
 * reference as ambiguous.
 */
package com.bribetor.ioop.bcs.agreement.pojo.doc;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

/*
 *通过GSIOOP2.0调用的接口-公文查看功能（切换Tab页查看）
 */
public interface DocReadDetail extends Doc {

    /*
    * 公文已阅查看服务(服务范围)
    */
    public final static String SERVICE = "/resources/doc/doc_read_detail";

    /**
     * 请求参数
     */
    public interface Request extends IRequestObject {
        /**
         * The document id key. The same string names the id in the reply, so a value read under
         * Response.DOC_ID can be sent back under this key unchanged.
         */
        public final static String DOC_ID = "DOC_ID";
        /**
         * Sent alongside DOC_KIND. Unlike DocDetail's request, this request declares no TASK_ID
         * key of its own.
         */
        public final static String DOC_TYPE = "DOC_TYPE";
        /**
         * DOC_KIND has no counterpart among this interface's Response keys, whereas DOC_ID does.
         */
        public final static String DOC_KIND = "DOC_KIND";
    }


    /*
        * 相应参数--已阅
        */
    public interface Response extends IResponseObject {

        //文档ID
        public static final String DOC_ID="DOC_ID";
        //List 文档基本信息，如内容、来文单位等
        public static final String DOC_DETAIL = "DOC_DETAIL";
        //List 文档可对应文件、短信等相关信息
        public static final String DOC_ACTIVITY = "DOC_ACTIVITY";
        //List 文档附件
        public static final String DOC_FILE = "DOC_FILE";


        //文件ID
        public static final String DOC_FILE_ID = "DOC_FILE_ID";
        //文件路径
        public static final String DOC_FILE_URL = "DOC_FILE_URL";
        //文件名
        public static final String DOC_FILE_NAME = "DOC_FILE_NAME";
        //文件大小
        public static final String DOC_FILE_SIZE = "DOC_FILE_SIZE";
        //文件类型
        public static final String DOC_FILE_TYPE = "DOC_FILE_TYPE";
        //内容ID
        public static final String CONTENT_ID = "CONTENT_ID";
        //内容URL
        public static final String CONTENT_URL = "CONTENT_URL";
        //内容类型（路径、字段、正文）
        public static final String CONTENT_TYPE = "CONTENT_TYPE";
        //内容页数
        public static final String CONTENT_PAGE = "CONTENT_PAGE";
        //文件列表
        public static final String IS_CONTENT = "IS_CONTENT";
        // 是否有修改权限（1有，0没）
        public final static String DOC_MODIFY = "DOC_MODIFY";
        // task ID
        public final static String TASK_ID = "TASK_ID";
        // 可转办流程列表（仅当DOC_CHARGE_TYPE=0时有效）
        public final static String DOC_IDEALS = "DOC_IDEALS";
        // WORKFLOW_ID String 流程实例号
        public final static String WORKFLOW_ID = "WORKFLOW_ID";
        // UP_TASK_ID String 任务环节代号
        public final static String UP_TASK_ID = "UP_TASK_ID";
        // TASK_NAME String 任务环节名称
        public final static String TASK_NAME = "TASK_NAME";
        // 是否能进入自定义转发画面(1是，0否)
        public final static String IS_SELECT = "IS_SELECT";
        // String 是否可退到我（1可以，0不可以）
        public final static String IS_BEBACK = "IS_BEBACK";
        // String 我发送的件是否可以领导撤消（1是，0否）
        public final static String IS_ROLL_BACK = "IS_ROLL_BACK";
        // 收文查看按钮
        public final static String HANDWRITE_PHOTO = "HANDWRITE_PHOTO";
        // String 是否存在催办
        public final static String IS_EXIST_DOC = "IS_EXIST_DOC";
        // 下一个环节名称
        public final static String DOC_IDEAL_NAME = "DOC_IDEAL_NAME";
        // 字段名
        public final static String DOC_FIELD_NAME = "DOC_FIELD_NAME";
        // 字段值
        public final static String DOC_FIELD_VALUE = "DOC_FIELD_VALUE";
        // 当前活动环节是否为空参与者
        public final static String IS_EMPTY_PARTI = "IS_EMPTY_PARTI";
        // 字段描述
        public final static String DOC_FIELD = "DOC_FIELD";
        // 字段权限
        public final static String DOC_FIELD_RIGHT = "DOC_FIELD_RIGHT";
        // 是否获取
        public final static String IS_GETING = "IS_GETING";
        // 是否回转
        public final static String SPLIT_TYPE = "SPLIT_TYPE";
        // 用以标识签输是否已点提交
        public final static String VIEW_HAND_WEB = "VIEW_HAND_WEB";

    }
}
