package com.bribetor.ioop.bcs.agreement.pojo.ebulletin;

import com.bribetor.ioop.bcs.agreement.pojo.IMutual;

/**
 * EBulletin 类接口
 */
public interface EBulletin extends IMutual {
}
