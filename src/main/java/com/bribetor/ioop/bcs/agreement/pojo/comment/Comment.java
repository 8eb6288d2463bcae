package com.bribetor.ioop.bcs.agreement.pojo.comment;

import com.bribetor.ioop.bcs.agreement.pojo.IMutual;

/**
 * Comment 类接口
 */
public interface Comment extends IMutual {
}
