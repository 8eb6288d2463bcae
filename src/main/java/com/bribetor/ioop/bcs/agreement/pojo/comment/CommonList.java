/*
 * Names the comment-list service path and the string keys for its request and reply, each value
 * equal to its constant's name; the reply's COMMON_LIST key holds entries read through the
 * content, user and time keys.
 */
package com.bribetor.ioop.bcs.agreement.pojo.comment;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

/**
 * 评论列表
 */
public interface CommonList extends Comment {

    final String SERVICE = "/resources/comment/list";

    //请求参数
    public interface Request extends IRequestObject {
        /**
         * 公告ID
         */
        final String BIZ_ID = "BIZ_ID";
    }

    //响应参数
    public interface Response extends IResponseObject {
        /**
         * 评论内容
         */
        final String COMMON_CONTENT = "COMMON_CONTENT";
        /**
         * 评论人
         */
        final String COMMON_USER = "COMMON_USER";
        /**
         * 评论时间
         */
        final String COMMON_TIME = "COMMON_TIME";
        /**
         * 评论列表
         */
        final String COMMON_LIST = "COMMON_LIST";
    }

}
