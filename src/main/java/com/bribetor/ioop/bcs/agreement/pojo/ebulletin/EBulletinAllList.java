/*
 * Declares the bulletin list service path and its keys; unlike EBulletinDetail, it extends no
 * parent interface. The reply's BULLETIN_LIST key holds bulletin entries read through the
 * BULLETIN_*, SEND_TIME, SUMMARY, COVER_URL and status keys, with IS_RELATION using 0 and 1.
 * TALK_LIST holds categories read through TALK_TYPE_ID and TALK_TYPE_NAME.
 */
package com.bribetor.ioop.bcs.agreement.pojo.ebulletin;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

/*
 * 精品文库列表接口
 */
public interface EBulletinAllList {

    /**
     * The request's BULLETIN_TITLE carries a query keyword, yet it shares its string with the
     * reply's title key. The request's TALK_TYPE_ID also matches the reply's category id key, so a
     * category id from a TALK_LIST entry can be sent back under the same name.
     */
    public final static String SERVICE = "/resources/ebulletin/allList";

    /**
     * 请求参数
     */
    public interface Request extends IRequestObject {

        //是否包含重要信息发布子集
        public final static String IS_NEED_TYPE = "IS_NEED_TYPE";
        //查询关键字
        public final static String BULLETIN_TITLE = "BULLETIN_TITLE";
        //类别ID
        public final static String TALK_TYPE_ID = "TALK_TYPE_ID";

    }

    /*
     * 返回参数
     */
    public interface Response extends IResponseObject {
         //公告信息集
        public static final String BULLETIN_LIST= "BULLETIN_LIST";
        //公告ID
        public static final String BULLETIN_ID= "BULLETIN_ID";
        //公告标题
        public static final String BULLETIN_TITLE= "BULLETIN_TITLE";
        //发布状态
        public static final String BULLETIN_STATE= "BULLETIN_STATE";
        //发送人
        public static final String BULLETIN_SENDER= "BULLETIN_SENDER";
        //发送时间
        public static final String SEND_TIME= "SEND_TIME";
        //摘要
        public static final String SUMMARY= "SUMMARY";
        //封面图片
        public static final String COVER_URL= "COVER_URL";
        //是否需要推送消息
        public static final String NEED_SEND_INFO= "NEED_SEND_INFO";
        //是否关注0：不关注 1：关注
        public static final String IS_RELATION= "IS_RELATION";
        //是否支持审核
        public static final String NEED_ATTACH= "NEED_ATTACH";
        //审核状态
        public static final String AUDIT_STATE= "AUDIT_STATE";
        //子类型集合
        public static final String TALK_LIST= "TALK_LIST";
        //类别id
        public static final String TALK_TYPE_ID= "TALK_TYPE_ID";
        //类别名称
        public static final String TALK_TYPE_NAME= "TALK_TYPE_NAME";


    }
}
