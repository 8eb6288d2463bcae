package com.bribetor.ioop.bcs.agreement;

import java.io.Serializable;

/**
 * 协议
 */
public interface Agreement extends Serializable {
}
