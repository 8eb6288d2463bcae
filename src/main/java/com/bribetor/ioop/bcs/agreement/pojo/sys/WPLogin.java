/*
 * Holds the keys for the WPLogin call at SERVICE, whose request names the caller by USER_ID and
 * device details rather than by login name and password. Response follows Login.Response: every
 * key text declared here also appears there, and both enums map the same constants to the same
 * values. Key texts that differ from their constant names, such as "aua" or "user_name", are the
 * same as Login's.
 */
package com.bribetor.ioop.bcs.agreement.pojo.sys;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

import java.io.Serializable;

public interface WPLogin  extends Sys{
	/**
	 * Request carries no password or dynamic-password key, unlike Login.Request; USER_ID is its
	 * only account key.
	 */
	String SERVICE = "/resources/sys/wp_login";
	
	/**
	 * 登录消息接口
	 * 		请求消息接口
	 */
	public interface Request extends IRequestObject{
		
		/** 用户ID */
		public static String USER_ID = "USER_ID";
		
		/** WP系统，保存系统是 IPHONE类型 or 是Android类型 */
		public static String HAND_SYSTEM = "HAND_SYSTEM";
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
		/**终端本地时间 */
		public static String CLIENT_TIME="CLIENT_TIME";
		/** WP系统，保存手机IMSI标识*/
		public static String HAND_IMSI="HAND_IMSI";
		/**
		 * WP系统，终端类型iOS(IPHONE),和android(ANDROID)
		 */
		public enum HAND_SYSTEM_ENUM implements Serializable {
			/**
			 * Same constants and texts as Login.Request.HAND_SYSTEM_ENUM, but it is a separate
			 * type, so a value of one enum cannot be assigned to the other even though their
			 * getValue() results agree.
			 */
			ANDROID("ANDROID"),//android
			IPHONE("IPHONE");//iPhone
			
			/**
			 * Starts as null and is filled by the constructor for both constants.
			 */
			String value = null;
			private HAND_SYSTEM_ENUM(String value) {
				// Private, as every enum constructor is; its argument is the text getValue()
				// returns.
				this.value = value;
			}
			/**
			 * Returns the HAND_SYSTEM text, e.g. ANDROID.getValue() gives "ANDROID", identical to
			 * name().
			 */
			public String getValue() {
				return this.value;
			}
		}
		
	}
	
	/**
	 * WP 登录 响应 接口
	 */
	public interface Response extends IResponseObject{
		
		/** 系统登录结果S成功F失败 */
		public static String LOGIN_SUCCESS = "LOGIN_SUCCESS";
		
		/** 登录失败原因 */
		public static String LOGIN_MSG = "LOGIN_MSG";
		
		/** 登录费用 */
		public static String LOGIN_NUMBER = "LOGIN_NUMBER";
		
		/** 登录信息-登录信息 */
		public static String GUID = "GUID";
		
		/** 登录更新返回URL */
		public static String UPDATE_MSG = "UPDATE_MSG";
		
		/** 登录用户信息-用户姓名 */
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
		
		/** 登录用户信息-单位logoUrl */
		public static String ORG_LOGO_DOWNLAD = "ORG_LOGO_DOWNLAD";
		
		/** 登录用户信息-单位固话 */
		public static String ORG_PHONE = "ORG_PHONE";
		
		/**登录用户信息-获取上传附件接口 */
		public static String ATTACHMENT_UPLOAD_ADDRESS = "aua"; 
		
		/**登录用户信息-获取下载附件接口 */
		public static String ATTACHMENT_DOWNLOAD_ADDRESS = "ada"; 
		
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
		 * 政策专区（穿透）
		 */
		public static String ADDRESS_PC_URL = "ADDRESS_PC_URL";
		
		/**
		 * 政策专区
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
		 * office文档的下载地址
		 */
		public static String DOWNLOAD_ADDRESS = "DOWNLOAD_ADDRESS";
		
		/**
		 * 需置顶的菜单
		 */
		public static String MENUS_TOP = "MENUS_TOP";
		/**
		 * 手机附加权限
		 */
		public static String MENUS_RIGHT = "MENUS_RIGHT";
		
		/**
		 * Same key text as Login.Response.AGENT_TYPE_LIST; changing only one of them ends the
		 * match between the two responses' keys.
		 */
		public static String AGENT_TYPE_LIST="AGENT_TYPE_LIST";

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
		 *  
		 *  EHR 地址
		 */
		public static String EHR_ADDRESS = "EHR_ADDRESS";
		
		/**
		 *  用户体验会标记
		 */
		public static String EXPERINCE_STATE = "EXPERINCE_STATE";
		
		/**
		 *  体验帮助文档Url
		*/
		public static String HELP_URL = "HELP_URL";
		/**
		 *  在线客服的URL
		*/
		public static String CUSTOMER_SERVICE_URL = "CUSTOMER_SERVICE_URL";
		
		/**
		 *  是否有下级单位Url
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
		 * 用户归属职位ID 
		 */
		public static String PARTY_TYPE_ID = "PARTY_TYPE_ID";
		
		/**
		 * Same text as Login.Response.PRIVILEGE. Its place between PARTY_TYPE_ID and SIGNATURE has
		 * no effect on the key.
		 */
		public static String PRIVILEGE = "PRIVILEGE";
		
		/**
		 * 签名
		 */
		public static String SIGNATURE = "SIGNATURE";
		
		/** 
		* token 
		*/ 
		public static String TOKEN = "TOKEN";
		
		/**
			 *  sessionId
			*/
		public static String SESSION_ID = "SESSION_ID";
		
		
		/**
		 * 对登录操作的返回结果定义。如下：
		 * S 		说明：表示登录成功。
		 * F 		说明：表示登录失败。
		 */
		public enum LOGIN_SUCCESS_ENUM implements Serializable {
			/**
			 * getValue() gives "S", not the name "SUCCESS". Enum.valueOf on the wire text "S"
			 * throws IllegalArgumentException, so matching has to go through getValue().
			 */
			SUCCESS("S"),//登录成功
			/**
			 * FAILURE is "F", the same as Login's FAILURE, but the two enums are distinct types,
			 * so a Login constant cannot stand in for this one.
			 */
			FAILURE("F");//登录失败
			/**
			 * Filled by the constructor; enum serialization records only the constant name, never
			 * this field.
			 */
			String value = null;
			private LOGIN_SUCCESS_ENUM(String value) {
				this.value = value;
			}
			/**
			 * Returns the text for LOGIN_SUCCESS, e.g. FAILURE.getValue() is "F".
			 */
			public String getValue() {
				return this.value;
			}
		}
		
		/**
		 * 机构全称
		 */
		public static String ORG_FULL_NAME = "ORG_FULL_NAME";
		/** 菜单 */
		public static String MENUS = "MENUS";
		/** OA 地址 */
		public static String OA_URL = "OA_URL";
		/** MCRM 下载地址 */
		public static String MCRM_DOWNLOAD_ADDRESS = "MCRM_DOWNLOAD_ADDRESS";
		/** 未读地址 */
		public static String UNREAD_ADRESS = "UNREAD_ADRESS";
		/**
		 *  是 显示县公司根据插卡配置判断
		*/
		public enum IS_ENFORCE_ENUM implements Serializable {
			/**
			 * YES maps to byte 0 and NO to byte 1, the same as Login.Response.IS_ENFORCE_ENUM.
			 */
			YES((byte) 0x00),//是
			NO((byte) 0x01);//否
			/**
			 * Replaced by the constructor argument, so YES keeps 0 and NO gets 1.
			 */
			byte value = 0x00;
			private IS_ENFORCE_ENUM(byte value) {
				this.value = value;
			}
			/**
			 * Returns the raw byte, e.g. YES.getValue() is 0. Code that holds the flag as the text
			 * "0" or "1" must convert it before comparing.
			 */
			public byte getValue() {
				return this.value;
			}
		}
		
	}
	
}
