package com.bribetor.ioop.bcs.agreement.pojo.doc;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

/**
* 公文已读列表接口
*
*/
public interface DocRead extends Doc {

    /**
     * 公文已阅列表服务
     */
    public final static String SERVICE = "/resources/doc/doc_read";    


    /**
     * 请求参数
     */
    public interface Request extends IRequestObject {
        /**
         * 用户ID
         */
        public final static String USER_ID = "USER_ID";
        /**
         * 公文类型(0 全部 1发文 2收文)
         */
        public final static String DOC_TYPE = "DOC_TYPE";

        /**
         * 搜索关键字
         */
        public final static String SEARCH_KEY = "SEARCH_KEY";
    }

    /**
     * 响应参数
     */
    public interface Response extends IResponseObject {
        // 已阅列表
        public final static String DOCREAD_LIST = "DOCREAD_LIST";
        // 文号
        public final static String DOC_ID = "DOC_ID";
        // 公文类型 发文或收文
        public final static String DOC_KIND = "DOC_KIND";
        // 文件标题
        public final static String DOC_TITLE = "DOC_TITLE";
        // 发文单位/来文单位
        public final static String DOC_SENDER = "DOC_SENDER";
        // 发文日期/收文日期
        public final static String DOC_DATE = "DOC_DATE";


     }
    

}
