/*
 * Declares the path of a document list service and the string keys for its request and reply, each
 * key's text equal to its constant name. The request carries a user, a document type (0 all, 1
 * sent, 2 received) and a search key. The reply's DOCEXIN_LIST key holds entries read through the
 * remaining Response keys, such as SEND_ID, STATE, DOC_TITLE and DOC_DATE.
 */
package com.bribetor.ioop.bcs.agreement.pojo.doc;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

public interface DocExIn extends Doc {

    /**
     * 公文列表服务
     */
    public final static String SERVICE = "/resources/doc/doc_ex_in";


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

        //公文列表
        public final static String DOCEXIN_LIST="DOCEXIN_LIST";
        // 发文列表
        //发文ID
        public final static String SEND_ID = "SEND_ID";
        // 文号
        public final static String DOC_ID = "DOC_ID";
        //发文主键ID(发文列表必选)
        public final static String DOC_KIND = "DOC_KIND";
        //状态
        public final static String STATE = "STATE";
        //发文单位
        public final static String DOC_SENDER = "DOC_SENDER";
        // 文件标题
        public final static String DOC_TITLE = "DOC_TITLE";// 文件标题
        // 发文日期/收文日期
        public final static String DOC_DATE = "DOC_DATE";// 发文日期



}
}
