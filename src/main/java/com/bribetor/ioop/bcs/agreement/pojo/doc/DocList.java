package com.bribetor.ioop.bcs.agreement.pojo.doc;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

/**
 * 通过GSIOOP2.0调用的接口-公文列表
 * 对应桌面公文列表：待签、待办、待阅
 */
public interface DocList extends Doc {

    /*
    * 公文列表接口服务(服务范围)
    */
    public final static String SERVICE = "/resources/doc/doc_list";

    /**
     * 请求参数
     */
    public interface Request extends IRequestObject {
        //搜索关键字
        public final static String SEARCH_TEXT = "SEARCH_TEXT";
         //公文类型编码（待签、待办、待阅）
        public final static String DOC_TYPE = "DOC_TYPE";
        //类型
        public final static String DOC_KIND = "DOC_KIND";
    }

    /*
    * 返回参数
    */
    public interface Response extends IResponseObject {

        //公文列表
        public static final String DOC_LIST = "DOC_LIST";
        //标题
        public static final String DOC_TITLE = "DOC_TITLE";
        //发文单位/来文单位
        public static final String DOC_SENDER = "DOC_SENDER";
        // 发文日期/收文日期
        public static final String DOC_DATE = "DOC_DATE";
        //Task ID
        public static final String TASK_ID = "TASK_ID";
        //文件ID
        public static final String DOC_ID = "DOC_ID";

    }
}
