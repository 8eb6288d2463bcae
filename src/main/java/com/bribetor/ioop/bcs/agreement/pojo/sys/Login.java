/*
 * Holds the keys for the login exchange, which has two paths, SERVICE and SERVICE_DYPWD. Request
 * carries the account, password and device keys, plus HAND_SYSTEM_ENUM, whose getValue gives the
 * platform text. Response carries the result, user, organisation, address and permission keys,
 * plus LOGIN_SUCCESS_ENUM for the S or F result and IS_ENFORCE_ENUM for a byte flag. Every
 * interface field is a compile-time constant, and each enum value is set by its constructor.
 * Several key texts differ from their constant names, for example USER_NAME is "user_name" and
 * ATTACHMENT_UPLOAD_ADDRESS is "aua", so lookups must use the constant and not its name.
 */
package com.bribetor.ioop.bcs.agreement.pojo.sys;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

import java.io.Serializable;

public interface Login  extends Sys{
	String SERVICE = "/resources/sys/login";
	/**
	 * A second path declared beside SERVICE. This interface does not say which of the Request keys
	 * below each path needs.
	 */
	String SERVICE_DYPWD = "/resources/sys/loginDypwd";
	
	/**
	 * 登录消息接口
	 * 		请求消息接口
	 */
	public interface Request extends IRequestObject{
		/** 登录名 */
		public static String LOGIN_NAME = "LOGIN_NAME";
		/** 密码 */
		public static String PASSWORD = "PASSWORD";
		/** 终端平台 */
		public static String HAND_SYSTEM = "HAND_SYSTEM";
		/** 设备标识 */
		public static String HAND_IMSI = "HAND_IMSI";
		/**终端分辨率*/
		public static String HAND_RRSOLUTION="HAND_RRSOLUTION";
		/**地市编码*/
		public static String PROVINCE="PROVINCE";
		/**终端系统版本*/
		public static String HAND_SYSTEM_VERSION="HAND_SYSTEM_VERSION";
		/**终端型号*/
		public static String HAND_MODEL="HAND_MODEL";
		/**OA版本*/
		public static String NMA_VERSION="NMA_VERSION";
		/**动态口令密码 */
		public static String DYPASSWORD="DYPASSWORD";	
		/**终端本地时间 */
		public static String CLIENT_TIME="CLIENT_TIME";
		/**
		 * 终端类型iOS(IPHONE),和android(ANDROID)
		 */
		public enum HAND_SYSTEM_ENUM implements Serializable {
			/**
			 * getValue() yields "ANDROID", the same text as name(), so either one gives the wire
			 * value as long as the constant and its argument stay equal.
			 */
			ANDROID("ANDROID"),//android
			IPHONE("IPHONE");//iPhone
			
			/**
			 * The null default does not survive: both constants pass a non-null literal, which the
			 * constructor stores before the constant can be used.
			 */
			String value = null;
			/**
			 * Enum constructors are private by language rule; each constant's argument becomes its
			 * wire text.
			 */
			private HAND_SYSTEM_ENUM(String value) {
				this.value = value;
			}
			/**
			 * Returns the text to put under HAND_SYSTEM, e.g. IPHONE.getValue() is "IPHONE".
			 */
			public String getValue() {
				return this.value;
			}
		}
		
	}
	
	/**
	 * 登录接口
	 * 		消息接口
	 */
	public interface Response extends IResponseObject{
		/** 登录结果S成功F失败 */
		public static String LOGIN_SUCCESS = "LOGIN_SUCCESS";
		
		/** 登录失败原因 */
		public static String LOGIN_MSG = "LOGIN_MSG";
		/** 登录费用 */
		public static String LOGIN_NUMBER = "LOGIN_NUMBER";
		/** 登录信息-登录信息 */
		public static String GUID = "GUID";
		
		/** 登录更新返回URL */
		public static String UPDATE_MSG = "UPDATE_MSG";
		/** 登录用户信息-用户 */
		public static String USER_NAME = "user_name";
		/**登录用户信息-用户ID */
		public static String USER_ID= "USER_ID";
	    /**登录用户信息-部门列表 */
		public static String DEPTS= "DEPTS";
		/** 登录用户信息-手机号 */
		public static String USER_PHONE = "USER_PHONE";
		/** 登录用户信息-固定电话 */
		public static String OFFICE_PHONE = "OFFICE_PHONE";
		/** 登录用户信息-单位名称 */
		public static String FULL_ORG_NAME = "FULL_ORG_NAME";
		/** 登录用户信息-单位ID */
		public static String ORG_ID = "ORG_ID";
		/** 登录用户信息-单位logoUr */
		public static String ORG_LOGO_DOWNLAD = "ORG_LOGO_DOWNLAD";
		/** 登录用户信息-单位固话 */
		public static String ORG_PHONE = "ORG_PHONE";
		/**登录用户信息-获取上传附件接口 */
		public static String ATTACHMENT_UPLOAD_ADDRESS = "aua"; 
		/**登录用户信息-获取下载附件接口 */
		public static String ATTACHMENT_DOWNLOAD_ADDRESS = "ada"; 
		/**登录用户信息-打开word 的接口*/
		public static String DOWNLOAD_ADDRESS = "DOWNLOAD_ADDRESS"; 
		/**登录用户信息-获取上传照片接口 */
		public static String PHOTO_UPLOAD_ADDRESS = "pua"; 
		/**登录用户信息-获取下载照片接口 */
		public static String PHOTO_DOWNLOAD_ADDRESS = "pda"; 
		/**登录用户信息-获取上传文件接口 */
		public static String DOCUMENT_UPLOAD_ADDRESS = "dua"; 
		/**登录用户信息-获取下载文件接口*/
		public static String DOCUMENT_DOWNLOAD_ADDRESS = "dda"; 
		/**登录用户信息-获取初始话文件接口*/
		public static String DOC_CONTENT_ADDRESS = "dca"; 
		/**登录用户信息-获取下载文件接口*/
		public static String DOC_CONTENT_DOWNLOAD_ADDRESS = "dcda"; 
		/**登录用户信息-获取下载手写批阅*/
		public static String HANGDWRITE_PHOTO_ADDRESS = "doc_handwrite_upload_address";
		/**登录用户信息-客户端附件大小单位M */
		public static String CLIENT_SIZE = "CLIENT_SIZE"; 
		/**登录用户信息-获取删除附件接口*/
		public static String ATTACHMENT_DELETE_ADDRESS = "att_da"; 
		/**登录用户信息-获取文档中心上传接口 */
		public static String DYNAMIC_ATTACHMENT_UPLOAD_ADDRESS = "daua";
		/**登录用户信息-协同图标*/
		public static String COLLABORATE_IMG = "COLLABORATE_IMG";
		/**登录用户信息-菜单列表 */
		public static String MENU_LIST = "MENU_LIST";
		/**登录用户信息-最大文件上传 */
		public static String MAX_UPLOAD_SIZE = "mus";
		/**登录用户信息-新版本 */
		public static String NEW_VERSION = "NEW_VERSION";
		/**是否共享部门 */
		public static String IS_HAVE_SHAREORG = "IS_SHARE";
		/**
		 * 地址本地址（穿透）
		 */
		public static String ADDRESS_PC_URL = "ADDRESS_PC_URL";
		
		/**
		 * 地址本地址
		 */
		public static String ADDRESS_PC_NEW_URL = "ADDRESS_PC_NEW_URL";
		
		/**
		 * 区分 地级用户和非地级用户
		 */
		public static String ORG_OR_USER = "ORG_OR_USER";
		
		/**
		 * 日程的枚举值
		 * [{"VALUE":"DAY","NAME":"日程节日"},{"VALUE":"PLAN","NAME":"计划提醒"}]
		 */
		public static String CALENDAR_TYPE = "CALENDAR_TYPE";
		
		/**
		 * 手机滚动提示
		 */
		public static String PHONE_ROLL = "PHONE_ROLL";
		/**
		 * 需置顶的菜单
		 */
		public static String MENUS_TOP = "MENUS_TOP";
		/**
		 * 手机附加权限
		 */
		public static String MENUS_RIGHT = "MENUS_RIGHT";
		
		/**
		 * Same key text as WPLogin.Response.AGENT_TYPE_LIST. Every key text WPLogin.Response
		 * declares also appears in this interface, so renaming only one side makes the two
		 * responses differ.
		 */
		public static String AGENT_TYPE_LIST="AGENT_TYPE_LIST";
		/** 
		* token 
		*/ 
		public static String TOKEN = "TOKEN";
		
		/** 
		 * signature 
		 */ 
		public static String SIGNATURE = "SIGNATURE";
		/**
		 *  协同问题与建议反馈地址  Url
		 */
		public static String FCK_IMAGE_URL = "fiu";
		/**
		 *  SNS 地址
		 */
		public static String SNS_ADDRESS = "SNS_ADDRESS";
		/**
		 *  调查地址
		 */
		public static String SURVEY_ADDRESS = "SURVEY_ADDRESS";
		/**
		 *  活动 Url
		 */
		public static String ACTIVITY_PC_URL = "ACTIVITY_PC_URL";
		/**
		 *  活动页面 Url
		 */
		public static String ACT_URL = "ACT_URL";
		/**
		 *  活动标题
		 */
		public static String ACT_TITLE = "ACT_TITLE";
		/**
		 *  活动开始时间
		 */
		public static String ACT_STARTTIME = "ACT_STARTTIME";
		/**
		 *  活动结束时间
		 */
		public static String ACT_ENDTIME = "ACT_ENDTIME";
		/**
			 *  
			 *  EHR 地址
		 */
		public static String EHR_ADDRESS = "EHR_ADDRESS";
		/**
		 *  sessionId
		*/
		public static String SESSION_ID = "SESSION_ID";
		
		/**
		 *  体验会标记 0 否 1 是
		*/
		public static String EXPERINCE_STATE = "EXPERINCE_STATE";
		
		/**
		 *  体验帮助文档Url
		*/
		public static String HELP_URL = "HELP_URL";
		/**
		 * 在线客服的URL
		*/
		public static String CUSTOMER_SERVICE_URL = "CUSTOMER_SERVICE_URL";
		
		/**
		 * 是否有下级单位Url
		*/
		public static String IS_HAVE_RELATIVEORG = "IS_HAVE_RELATIVEORG";
		
		/**
		 * 默认机构LOGO
		*/
		public static String DEFAULT_ORG_LOGO = "DEFAULT_ORG_LOGO";
		/**
		 * 机构定制图片
		*/
		public static String ORG_ADDRESS_IMAGE = "ORG_ADDRESS_IMAGE";
		/**
		 * 机构自定义图片
		*/
		public static String ORG_CUSTOM_IMAGE = "ORG_CUSTOM_IMAGE";
		/**
		 * 真实用户手机号
		*/
		public static String REAL_USER_PHONE = "REAL_USER_PHONE";
		
		/**
		 * 显示县公司根据插卡配置判断
		 */
		public static String IS_ENFORCE = "IS_ENFORCE";
		/**
		 * 会议权限
		 */
		public static String MEET_RIGHT = "MEET_RIGHT";

		/**
		 * 短信权限
		 */
		public static String SMS_RIGHT = "SMS_RIGHT";
		
		/**
		 *  返回权限
		 */
		public static String RIGHTS = "RIGHTS";
		/**GID*/
		public static String GID = "GID";
		/**SID*/
		public static String SID = "SID";
		/**
		 * Same key text as WPLogin.Response.PARTY_TYPE_ID, whose comment there gives it as the
		 * user's position ID.
		 */
		public static String PARTY_TYPE_ID = "PARTY_TYPE_ID";
		/**
		 * 液晶签名申请SCOPE_ID租户ID
		 */
		public static String SCOPE_ID = "SCOPE_ID";
		/**SCOPE_TYPE租户分类*/
		public static String SCOPE_TYPE = "SCOPE_TYPE";
		/**PIC_URL加载液晶签名图片文件地址*/
		public static String PIC_URL = "PIC_URL";
		/**PICTURE_ID液晶签名图片文件ID*/
		public static String PICTURE_ID = "PICTURE_ID";
		/**液晶签名图片设置*/
		public static String PICTURE_SET = "PICTURE_SET";
		/**
		 * Its key text equals the constant name; WPLogin.Response declares the same PRIVILEGE key.
		 */
		public static String PRIVILEGE = "PRIVILEGE";
		/**
		 * 对登录操作的返回结果定义。如下：
		 * S 		说明：表示登录成功。
		 * F 		说明：表示登录失败。
		 */
		public enum LOGIN_SUCCESS_ENUM implements Serializable {
			/**
			 * getValue() returns "S" while name() returns "SUCCESS", so code writing LOGIN_SUCCESS
			 * must send getValue(); name() or toString() would give "SUCCESS" instead.
			 */
			SUCCESS("S"),//登录成功
			/**
			 * FAILURE maps to "F". A LOGIN_SUCCESS text that is neither "S" nor "F" matches no
			 * constant here.
			 */
			FAILURE("F");//登录失败
			/**
			 * Set once by the constructor. Java serializes enum constants by name alone, so this
			 * field is not written into the serialized form.
			 */
			String value = null;
			private LOGIN_SUCCESS_ENUM(String value) {
				this.value = value;
			}
			/**
			 * To read a reply, compare its LOGIN_SUCCESS text with SUCCESS.getValue(), which is
			 * "S". LOGIN_SUCCESS_ENUM.valueOf("S") throws IllegalArgumentException, because
			 * valueOf matches constant names.
			 */
			public String getValue() {
				return this.value;
			}
		}
		
		/**
		 * 机构全称
		 */
		public static String ORG_FULL_NAME = "ORG_FULL_NAME";
		/**
		 *  用户手机号
		*/
		public static String ECP_USER_PHONE="ECP_USER_PHONE";
		/** 开始时间 */
		public static String START_TIME = "START_TIME";
		/** 结束时间 */
		public static String END_TIME = "END_TIME";
		/** 摘要 */
		public static String SUMMARY = "SUMMARY";
		/** 次数 */
		public static String TIMES = "TIMES";
		/** 菜单 */
		public static String MENUS = "MENUS";
		/** OA 地址 */
		public static String OA_URL = "OA_URL";
		/** MCRM 下载地址 */
		public static String MCRM_DOWNLOAD_ADDRESS = "MCRM_DOWNLOAD_ADDRESS";
		/** 未读地址 */
		public static String UNREAD_ADRESS = "UNREAD_ADRESS";
		/**
		 * Maps the IS_ENFORCE flag to a byte: YES is 0 and NO is 1, so a value of 0 stands for
		 * YES.
		 */
		public enum IS_ENFORCE_ENUM implements Serializable {
			YES((byte) 0x00),//是
			NO((byte) 0x01);//否
			/**
			 * The 0x00 initializer is replaced by the constructor argument, which leaves YES at 0
			 * and sets NO to 1.
			 */
			byte value = 0x00;
			private IS_ENFORCE_ENUM(byte value) {
				this.value = value;
			}
			/**
			 * Returns a byte, not text, e.g. NO.getValue() is 1. Code that holds the flag as the
			 * text "1" has to convert it before comparing.
			 */
			public byte getValue() {
				return this.value;
			}
		}
	}
	
	
}
