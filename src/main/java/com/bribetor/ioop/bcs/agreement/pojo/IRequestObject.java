package com.bribetor.ioop.bcs.agreement.pojo;

/**
 * 请求消息接口
 */
public interface IRequestObject {
}
