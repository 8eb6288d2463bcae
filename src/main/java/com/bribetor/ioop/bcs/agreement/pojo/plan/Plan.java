package com.bribetor.ioop.bcs.agreement.pojo.plan;

import com.bribetor.ioop.bcs.agreement.pojo.IMutual;

/**
 * Plan 类接口
 */
public interface Plan extends IMutual {
}
