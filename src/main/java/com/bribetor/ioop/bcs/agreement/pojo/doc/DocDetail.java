package com.bribetor.ioop.bcs.agreement.pojo.doc;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

/*
 *通过GSIOOP2.0调用的接口-公文查看功能（切换Tab页查看）
 */
public interface DocDetail extends Doc {

    /*
    * 公文查看服务(服务范围)
    */
    public final static String SERVICE = "/resources/doc/doc_detail";

    /**
     * 请求参数
     */
    public interface Request extends IRequestObject {
        /**
         * These four request keys are plain strings that the server matches by value. Changing a
         * string value breaks the exchange even if the constant name stays the same. DOC_ID here
         * is the same string as Response.DOC_ID.
         */
        public final static String DOC_ID = "DOC_ID";
        /**
         * TASK_ID is the same string as Response.TASK_ID. Response also has a separate UP_TASK_ID
         * key for the task step code.
         */
        public final static String TASK_ID = "TASK_ID";
        /**
         * DOC_TYPE is the same key string as the DOC_TYPE requests in DocList, DocOpinionList and
         * DocReadDetail. The DocExIn and DocRead requests code DOC_TYPE as 0 for all, 1 for sent
         * and 2 for received.
         */
        public final static String DOC_TYPE = "DOC_TYPE";
        /**
         * The DocList, DocOpinionList and DocReadDetail requests use the same DOC_KIND key string.
         * The flags returned in Response, such as DOC_MODIFY, IS_BEBACK, IS_ROLL_BACK and
         * IS_SELECT, use 1 for yes and 0 for no.
         */
        public final static String DOC_KIND = "DOC_KIND";
    }


    /*
    * 相应参数
    */
    public interface Response extends IResponseObject {

        //文档ID
        public static final String DOC_ID="DOC_ID";
        //List 文档基本信息，如内容、来文单位等
        public static final String DOC_DETAIL = "DOC_DETAIL";
        //List 文档可对应文件、短信等相关信息
        public static final String DOC_ACTIVITY = "DOC_ACTIVITY";
        //是否有修改权限（1有，0没）
        public static final String DOC_MODIFY = "DOC_MODIFY";
        //task ID
        public static final String TASK_ID = "TASK_ID";

        //文件ID
        public static final String DOC_FILE_ID = "DOC_FILE_ID";
        //URL 文件路径
        public static final String DOC_FILE_URL = "DOC_FILE_URL";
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
        public static final String DOC_FILE = "DOC_FILE";
        //内容列表
        public static final String IS_CONTENT = "IS_CONTENT";

        /**
        DOC_ID	String	文件ID
        DOC_DETAIL	List	文件详细内容
        DOC_ACTIVITY	List	文件节点信息
        TASK_ID	String	task ID
        上面参数如果有一个为空，则认为没有相关信息

        上面的DOC_DETAIL、DOC_ACTIVITY 又是一个列表。
        Name                 Type					Description（描述）
        DOC_FIELD_NAME	OrganizationName		字段名
        DOC_FIELD_VALUE	OrganizationDescription	字段值

        Name	Type		Description（描述）
        DOC_FIELD_NAME	String		字段名
        DOC_FIELD_VALUE		String	字段值

        DOC_MODIFY		是否有修改权限（1有，0没）
        WORKFLOW_ID	String	流程实例号
        TASK_ID	String	任务环节代号
        TASK_NAME	String	任务环节名称
        IS_BEBACK	Int	是否可退到我（1可以，0不可以)
        IS_ROLL_BACK	Int	我发送的件是否可以领导撤消（1是，0否）
        IS_SELECT	Int	能否进入自定义转发画面(1是，0否)
        IS_EMPTY_PARTI		Int当前活动环节是否为空参与者(1是，0否)
        DOC_IDEALS	List	可转办流程列表（仅当DOC_CHARGE_TYPE=0时有效）
        Name	Type	Description（描述）
        DOC_IDEAL_ID	String	下一个环节ID
        DOC_IDEAL_NAME	String	下一个环节名称
         */
        //字段名
        public static final String DOC_FIELD_NAME = "DOC_FIELD_NAME";
        //字段值
        public static final String DOC_FIELD_VALUE = "DOC_FIELD_VALUE";
        //下一个环节ID
        public static final String DOC_IDEAL_ID = "DOC_IDEAL_ID";
        //下一个环节名称
        public static final String DOC_IDEAL_NAME = "DOC_IDEAL_NAME";
        //流程实例号
        public static final String WORKFLOW_ID = "WORKFLOW_ID";
        //任务环节代号
        public static final String UP_TASK_ID = "UP_TASK_ID";
        //任务环节名称
        public static final String TASK_NAME = "TASK_NAME";
        //是否能进入自定义转发画面
        public static final String IS_SELECT = "IS_SELECT";
        //是否可退到我
        public static final String IS_BEBACK = "IS_BEBACK";
        //是否可以领导撤销
        public static final String IS_ROLL_BACK = "IS_ROLL_BACK";
        //可转办流程列表 List
        public static final String DOC_IDEALS = "DOC_IDEALS";
        //文件名称
        public static final String DOC_FILE_NAME = "DOC_FILE_NAME";
        //是否获取
        public static final String IS_GETING = "IS_GETING";
        //是否回转
        public static final String SPLIT_TYPE = "SPLIT_TYPE";
        //用以标识签输是否已点提交
        public static final String VIEW_HAND_WEB = "VIEW_HAND_WEB";
        //收文查看按钮
        public static final String HANDWRITE_PHOTO = "HANDWRITE_PHOTO";
        //是否存在催办
        public static final String IS_EXIST_DOC = "IS_EXIST_DOC";
        //当前活动环节是否为空参与者
        public static final String IS_EMPTY_PARTI = "IS_EMPTY_PARTI";
        //字段描述（后期再增加）
        public static final String DOC_FIELD = "DOC_FIELD";
        //字段权限（后期再增加）
        public static final String DOC_FIELD_RIGHT = "DOC_FIELD_RIGHT";

    }
}
