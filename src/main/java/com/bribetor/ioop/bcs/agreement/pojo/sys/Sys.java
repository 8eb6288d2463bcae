package com.bribetor.ioop.bcs.agreement.pojo.sys;

import com.bribetor.ioop.bcs.agreement.pojo.IMutual;

/**
 * Sys 类接口
 */
public interface Sys extends IMutual {
}
