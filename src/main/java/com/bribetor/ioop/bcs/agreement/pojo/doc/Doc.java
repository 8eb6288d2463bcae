package com.bribetor.ioop.bcs.agreement.pojo.doc;

import com.bribetor.ioop.bcs.agreement.pojo.IMutual;

/**
 * Doc 类接口
 */
public interface Doc extends IMutual {
}
