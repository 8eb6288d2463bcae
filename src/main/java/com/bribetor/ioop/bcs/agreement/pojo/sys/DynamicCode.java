/*
 * Holds the keys for the dynamic-code call at SERVICE. The request sends the login name, passwords
 * and device details, and the response reports CODE_ADD_STATE with CODE_ADD_MESSAGE.
 */
package com.bribetor.ioop.bcs.agreement.pojo.sys;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

public interface DynamicCode extends Sys {
	/**
	 * Here the dynamic password key is DY_PASSWORD and the version key OA_VERSION, while
	 * Login.Request uses DYPASSWORD and NMA_VERSION, so values cannot be copied across by key
	 * text.
	 */
	String SERVICE = "/resources/sys/dynamic_code";

	/**
	 * 动态码登录消息接口 请求消息接口
	 */
	public interface Request extends IRequestObject {
		/** 登录名-登录名 */
		public static String LOGIN_NAME = "LOGIN_NAME";
		/** 动态口令密码 */
		public static String DY_PASSWORD = "DY_PASSWORD";
		/** 密码 */
		public static String PASSWORD = "PASSWORD";
		/** 终端平台 */
		public static String HAND_SYSTEM = "HAND_SYSTEM";
		/** 设备标识 */
		public static String HAND_IMSI = "HAND_IMSI";
		/** OA版本 */
		public static String OA_VERSION = "OA_VERSION";
	}

	/**
	 * 动态口令登录接口 消息接口
	 */
	public interface Response extends IResponseObject {

		/** 结果说明 */
		public static String CODE_ADD_MESSAGE = "CODE_ADD_MESSAGE";

		/** 动态口令添加状态 */
		public static String CODE_ADD_STATE = "CODE_ADD_STATE";
	}
	
}
