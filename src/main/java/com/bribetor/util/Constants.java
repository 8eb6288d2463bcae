/*
 * Holds only compile-time constants, so callers read them without creating an instance. Most
 * preference-key names equal their own value, and many match field names in Cache.
 */
package com.bribetor.util;

/**
 * 常量：NMA_SETTING 偏好的键、公文种类与列表类型、显示用文字
 */
public class Constants {
	// 提示框类型
	public enum TOAST_TYPE {
		/**
		 * Selects the style of a toast message.
		 */
		ALERT, INFO
	}

	// NMA_SETTING 中保存的键
	public static final String ADDRESS_PC_URL = "ADDRESS_PC_URL";
	public static final String APP_VERSION_CODE = "APP_VERSION_CODE";
	public static final String ATTACHMENT_DELETE_ADDRESS = "ATTACHMENT_DELETE_ADDRESS";
	public static final String ATTACHMENT_DOWNLOAD_ADDRESS = "ATTACHMENT_DOWNLOAD_ADDRESS";
	public static final String ATTACHMENT_UPLOAD_ADDRESS = "ATTACHMENT_UPLOAD_ADDRESS";
	public static final String CALENDAR_LIST = "CALENDAR_LIST";
	public static final String DOCUMENT_DOWNLOAD_ADDRESS = "DOCUMENT_DOWNLOAD_ADDRESS";
	public static final String DOCUMENT_UPLOAD_ADDRESS = "DOCUMENT_UPLOAD_ADDRESS";
	public static final String DOC_CONTENT_DOWNLOAD_ADDRESS = "DOC_CONTENT_DOWNLOAD_ADDRESS";
	public static final String DYNAMIC_ATTACHMENT_UPLOAD_ADDRESS = "DYNAMIC_ATTACHMENT_UPLOAD_ADDRESS";
	public static final String ECP_ORG_OR_USER = "ECP_ORG_OR_USER";
	public static final String ECP_ORG_PHONE = "ECP_ORG_PHONE";
	public static final String ECP_TOKEN = "ECP_TOKEN";
	public static final String ECP_USER_PHONE = "ECP_USER_PHONE";
	public static final String FULL_ORG_NAME = "FULL_ORG_NAME";
	public static final String HELP_URL = "HELP_URL";
	public static final String IS_HAVE_RELATIVEORG = "IS_HAVE_RELATIVEORG";
	public static final String MENUS_RIGHT = "MENUS_RIGHT";
	public static final String MENU_LIST = "MENU_LIST";
	public static final String MINE_ACTIVITY_END_TIME = "MINE_ACTIVITY_END_TIME";
	public static final String MINE_ACTIVITY_START_TIME = "MINE_ACTIVITY_START_TIME";
	public static final String MINE_ACTIVITY_URL = "MINE_ACTIVITY_URL";
	/**
	 * No field in Cache has this name; Cache's related activity fields use the MINE_ACTIVITY_
	 * prefix.
	 */
	public static final String MINE_DOING_STATE_VALUE = "MINE_DOING_STATE_VALUE";
	public static final String NEWS_LAST_REFRESH_TIME = "NEWS_LAST_REFRESH_TIME";
	public static final String OA_URL = "OA_URL";
	public static final String ORG_BG_URL = "ORG_BG_URL";
	public static final String ORG_DEFAULT_LOGO = "ORG_DEFAULT_LOGO";
	public static final String ORG_DISPLAY_NAME = "ORG_DISPLAY_NAME";
	public static final String ORG_ID = "ORG_ID";
	public static final String ORG_LOGO_URL = "ORG_LOGO_URL";
	public static final String PHOTO_DOWNLOAD_ADDRESS = "PHOTO_DOWNLOAD_ADDRESS";
	public static final String PHOTO_UPLOAD_ADDRESS = "PHOTO_UPLOAD_ADDRESS";
	public static final String PUSH_SET = "PUSH_SET"; // "0" 不接收通知
	public static final String SCREEN_POPUP = "SCREEN_POPUP"; // "1" 来电弹屏
	public static final String SMS_RIGHT = "SMS_RIGHT";
	public static final String UNREAD_URL = "UNREAD_URL";
	public static final String USER_NAME = "USER_NAME";
	public static final String USER_PHONE = "USER_PHONE";

	// 公文种类：收文、发文
	public static final String DOC_KIND_IN = "00I";
	public static final String DOC_KIND_OUT = "00U";
	// 不显示签收人、公文种类的公文种类（收文）
	public static final String DOC_TYPE = DOC_KIND_IN;
	// 列表类型：待办、已办、办结
	public static final String DOC_TYPE_PADDING = "1";
	public static final String DOC_TYPE_SENDED = "2";
	public static final String DOC_TYPE_END = "3";

	// 号码为 lead（领导）时代替号码显示的文字
	public static final String SIGN_AND_SO_ON = "***";
	// 头像照片文件名
	public static final String HEAD_SCULPTURE = "head_sculpture.jpg";
}
