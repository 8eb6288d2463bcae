package com.bribetor.ioop.bcs.agreement.pojo.report;

import com.bribetor.ioop.bcs.agreement.pojo.IMutual;

/**
 * Report 类接口
 */
public interface Report extends IMutual {
}
