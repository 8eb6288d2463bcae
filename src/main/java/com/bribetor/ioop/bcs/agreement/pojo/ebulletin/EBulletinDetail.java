/*
 * Declares the bulletin detail service path and its keys. The request needs only BULLETIN_ID,
 * whose string matches the id key in EBulletinAllList's reply entries. The reply is mostly flat:
 * title, click count, permission flags, content under BULLENIN_CONTENT, issue and audit state with
 * user and time, and the push-message keys SMS_KEY, OBJECT_ID and SCOPE_STATE. Attachments sit
 * under INFO_FILE_LIST, each read through the INFO_FILE_ID, URL, TITLE, SIZE and TYPE keys.
 */
package com.bribetor.ioop.bcs.agreement.pojo.ebulletin;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

/*
 * 精品文库详情接口
 */
public interface EBulletinDetail extends EBulletin {

    /**
     * This reply names the publisher under SEND_PERSON and the publication state under
     * ISSUE_STATE. The list reply uses BULLETIN_SENDER and BULLETIN_STATE for these, so code that
     * reads both replies must switch keys.
     */
    public final static String SERVICE = "/resources/ebulletin/view";

    /**
     * 请求参数
     */
    public interface Request extends IRequestObject {

        //信息发布ID
        public final static String BULLETIN_ID = "BULLETIN_ID";

    }

    /*
     * 返回参数
     */
    public interface Response extends IResponseObject {
         //公告ID
        public static final String BULLETIN_ID= "BULLETIN_ID";
        //公告标题
        public static final String BULLETIN_TITLE= "BULLETIN_TITLE";
        //点击量
        public static final String CLICK_NUM= "CLICK_NUM";
        //是否允许评论
        public static final String ALLOW_COMMENT= "ALLOW_COMMENT";
        //是否允许编辑
        public static final String IS_EDIT= "IS_EDIT";
        //信息发布内容
        public static final String BULLENIN_CONTENT= "BULLENIN_CONTENT";
        //发布状态
        public static final String ISSUE_STATE= "ISSUE_STATE";
        //审核状态
        public static final String AUDIT_STATE= "AUDIT_STATE";
        //发布人
        public static final String SEND_PERSON= "SEND_PERSON";
        //发布时间
        public static final String SEND_TIME= "SEND_TIME";
        //审核用户
        public static final String AUDIT_USER= "AUDIT_USER";
        //审核时间
        public static final String AUDIT_TIME= "AUDIT_TIME";
        //审核权限
        public static final String AUDIT_RIGHT= "AUDIT_RIGHT";
        //信息发布模板类型
        public static final String BULLETIN_TYPE= "BULLETIN_TYPE";
        //文件列表
        public static final String INFO_FILE_LIST= "INFO_FILE_LIST";
        //文件ID
        public static final String INFO_FILE_ID= "INFO_FILE_ID";
        //文件URL
        public static final String INFO_FILE_URL= "INFO_FILE_URL";
        //文件标题
        public static final String INFO_FILE_TITLE= "INFO_FILE_TITLE";
        //文件大小
        public static final String INFO_FILE_SIZE= "INFO_FILE_SIZE";
        //文件类型
        public static final String INFO_FILE_TYPE= "INFO_FILE_TYPE";
        //推送消息标题
        public static final String SMS_KEY= "SMS_KEY";
        //推送消息内容
        public static final String OBJECT_ID= "OBJECT_ID";
        //发送范围
        public static final String SCOPE_STATE= "SCOPE_STATE";


    }
}
