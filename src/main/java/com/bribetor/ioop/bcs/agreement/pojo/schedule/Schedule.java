package com.bribetor.ioop.bcs.agreement.pojo.schedule;

import com.bribetor.ioop.bcs.agreement.pojo.IMutual;

/**
 * Schedule 类接口
 */
public interface Schedule extends IMutual {
}
