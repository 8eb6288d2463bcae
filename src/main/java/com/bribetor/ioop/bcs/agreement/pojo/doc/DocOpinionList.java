/*
 * Declares the opinion-list service path and its keys. A request identifies a document by DOC_ID,
 * DOC_TYPE and DOC_KIND. The reply's SIGNS key holds opinion entries, each read through the SIGN_*
 * keys for text, step, type, user name and time.
 */
package com.bribetor.ioop.bcs.agreement.pojo.doc;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

/*
* 通过GSIOOP2.0调用的接口-公文-判断是否存在意见
*/
public interface DocOpinionList extends Doc {

    /**
     * The three request keys carry the same strings as DocReadDetail's request, so the same key
     * names address both services.
     */
    public final static String SERVICE = "/resources/doc/opinion_list";

    /**
     * 请求参数
     */
    public interface Request extends IRequestObject {
        //公文ID
        public final static String DOC_ID = "DOC_ID";
        //公文类型
        public final static String DOC_TYPE = "DOC_TYPE";
        //公文类型
        public final static String DOC_KIND = "DOC_KIND";
    }

    /*
   * 返回参数
   */
    public interface Response extends IResponseObject {

        //意见结果集
        public final static String SIGNS = "SIGNS";
        //意见
        public final static String SIGN_OPIONION = "SIGN_OPIONION";
        //环节
        public final static String SIGN_TASK_NAME = "SIGN_TASK_NAME";
        //意见类型
        public final static String SIGN_TYPE = "SIGN_TYPE";
        //用户姓名
        public final static String SIGN_USER_NAME = "SIGN_USER_NAME";
        //签意操作时间
        public final static String SIGN_TIME = "SIGN_TIME";
    }
}
