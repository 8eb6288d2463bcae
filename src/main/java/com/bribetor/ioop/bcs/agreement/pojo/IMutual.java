package com.bribetor.ioop.bcs.agreement.pojo;

/**
 * 交互接口
 */
public interface IMutual {
}
