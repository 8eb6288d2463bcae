/*
 * Process-wide static fields shared by the whole client: session and user values, server
 * addresses, organisation details, rights flags, device data, start-page settings, unread counts,
 * menus and selection results. Nothing in this class is synchronized or saved, so values last only
 * as long as the process, and any thread may read or overwrite them.
 */
package com.bribetor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.bribetor.androidnma.domain.Contact;
import com.bribetor.androidnma.domain.NoticePublicType;

/**
 * 进程内缓存：登录返回的会话、地址、单位信息，手机信息，未读数和各模块的选择结果
 */
public class Cache {
	// 会话与用户
	public static String SID;
	/**
	 * String fields without an initial value below start as null, so readers must handle null
	 * until login or setup fills them.
	 */
	public static String SESSION_ID;
	public static String SIGNATURE;
	public static String USER_ACCOUNT;
	public static String USER_PWD;
	public static String USER_NAME;
	public static String USER_PHONE;
	public static String OFFICE_PHONE;
	public static String DEPTS;
	public static String RIGHTS;
	public static String LOGIN_USER_ID_WEI_PAI;
	// ECP
	public static String ECP_USER_PHONE;
	public static String ECP_ORG_PHONE;
	public static String ECP_ORG_OR_USER;
	public static String ECP_TOKEN;
	// 服务地址
	public static String OA_URL;
	public static String UNREAD_URL;
	public static String ADDRESS_PC_URL;
	public static String HELP_URL;
	public static String CUST_SERVICE_ONLINE;
	public static String ATTACHMENT_DOWNLOAD_ADDRESS;
	public static String ATTACHMENT_UPLOAD_ADDRESS;
	public static String DYNAMIC_ATTACHMENT_UPLOAD_ADDRESS;
	public static String ATTACHMENT_DELETE_ADDRESS;
	public static String DOCUMENT_DOWNLOAD_ADDRESS;
	public static String DOCUMENT_UPLOAD_ADDRESS;
	public static String PHOTO_DOWNLOAD_ADDRESS;
	public static String PHOTO_UPLOAD_ADDRESS;
	public static String DOC_CONTENT_DOWNLOAD_ADDRESS;
	// 单位
	public static String ORG_ID;
	public static String FULL_ORG_NAME;
	public static String ORG_DISPLAY_NAME;
	public static String ORG_DEFAULT_LOGO;
	public static String ORG_LOGO_URL;
	public static String ORG_BG_URL;
	// 权限与状态
	public static String IS_HAVE_SMS_RIGHT;
	public static String IS_HAVE_MEETING_APPLY;
	public static String IS_HAVE_RELATIVEORG;
	public static String EXPERINCE_STATE;
	public static String MINE_ACTIVITY_URL;
	public static String MINE_ACTIVITY_START_TIME;
	public static String MINE_ACTIVITY_END_TIME;
	/**
	 * Defaults to false until it is set.
	 */
	public static boolean MINE_ACTIVITY_STATE;
	public static String NEWS_LAST_REFRESH_TIME;
	// 附件上传大小上限（字节），默认2M
	public static String UPLOAD_FILE_LIMIT_SIZE = String.valueOf(1024 * 1024 * 2);
	// 手机信息
	public static String HANDMODEL;
	public static String HANDSYS;
	public static String IMEI;
	public static String IMSI;
	public static String NMAVERSION;
	public static String RESOLUTION;
	public static int SCREENWIDTH;
	public static String COMMON_PROVINCE_CODE;
	// 启动页
	public static String LOGIN_START_PAGE_ID;
	public static String LOGIN_START_PAGE_URL;
	public static String LOGIN_START_PAGE_START_TIME;
	public static String LOGIN_START_PAGE_END_TIME;
	public static String LOGIN_START_PAGE_SCOPE_TYPE;
	public static int LOGIN_START_PAGE_USEFUL_COUNT;
	// 未读数
	public static int CALENDAR_COUNT;
	public static int MAIL_COUNT;
	public static int INFO_COUNT;
	public static int DOC_IN_COUNT;
	public static int DOC_OUT_COUNT;
	public static int COL_COUNT;
	public static int MEETING_COUNT;
	public static int MISSION_COUNT;
	public static int WORKPLAN_COUNT;
	public static int REPORT_COUNT;
	public static int NEWS_COUNT;
	public static Map COL_MAP = new HashMap();
	// 菜单
	public static List<Map<String, String>> MENU_LIST = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> MENUS_RIGHT = new ArrayList<Map<String, String>>();
	// 日程
	public static List calendarList = new ArrayList();
	/**
	 * Unlike the lists around them, these two start as null until assigned.
	 */
	public static List<Map<String, String>> calList;
	public static List<Map<String, Map<String, String>>> calAgentList;
	// 公文、协同选人
	public static List<Map<String, String>> ls2 = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> colLs2 = new ArrayList<Map<String, String>>();
	// 通讯录选人
	public static HashMap<String, LinkedHashMap<String, Contact>> conPersonSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	public static HashMap<String, LinkedHashMap<String, Contact>> conUnitSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	public static HashMap<String, LinkedHashMap<String, Contact>> mPersonSel = new HashMap<String, LinkedHashMap<String, Contact>>();
	// 公告
	public static NoticePublicType[] publishableType;
	/**
	 * publishableType above and this int both hold defaults (null and 0) until assigned.
	 */
	public static int hasPublicRight;
}
