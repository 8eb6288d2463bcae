/*
 * Marks response messages as serializable and defines the result-code enum, where SUCCESS_OK
 * carries 0 and SUCCESS_FAIL carries 1.
 */
package com.bribetor.ioop.bcs.agreement.pojo;

import java.io.Serializable;

/**
 * 响应消息接口
 */
public interface IResponseObject extends Serializable {

	/**
	 * 处理结果：0 成功，1 失败
	 */
	public enum SUCCESS_ENUM implements Serializable {
		SUCCESS_OK(0), SUCCESS_FAIL(1);

		private int value;

		private SUCCESS_ENUM(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
