/*
 * Holds the keys for fetching one report at SERVICE. Request takes only REPORT_ID. Response mixes
 * keys for single fields with keys that its comments mark as lists: read users, forwards and
 * attachments. Declaration order places each list key just before the keys its comments give for
 * that list's members, such as COPY_USER and COPY_USER_ID after REPORT_DETAIL_LIST, or the
 * REPORT_FILE_* keys after REPORT_FILE_LIST.
 */
package com.bribetor.ioop.bcs.agreement.pojo.report;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

public interface ReportView extends Report{
	/**
	 * Request.REPORT_ID and Response.REPORT_ID are the same text, "REPORT_ID", so code handling
	 * either side may use one literal. Response.STATE has the same text as
	 * ScheduleList.Response.STATE, so a key alone does not show which call it came from.
	 */
	String SERVICE = "/resources/report/report_view";
	
	/**
	 * 查看报告请求信息接口
	 */
	public interface Request extends IRequestObject{
		/** 查看报告-ID */
		public static String REPORT_ID = "REPORT_ID";
		
		
		
	}
	/**
	 * 查看报告接口
	 * 		消息接口
	 */
	public interface Response extends IResponseObject{
		/** 报告-报告ID */
		public static String REPORT_ID = "REPORT_ID";
		/** 报告-报告标题 */
		public static String REPORT_TITLE = "REPORT_TITLE";
		/** 报告-报告类型 */
		public static String REPORT_TYPE = "REPORT_TYPE";
		/** 报告-创建人名称 */
		public static String CREATER_NAME = "CREATER_NAME";
		/** 报告-截止时间 */
		public static String END_TIME = "END_TIME";
		/** 报告-计划状态 */
		public static String STATE = "STATE";
		/** 报告-批阅状态(转填)- 0 未阅 1 已阅 */
		public static String REPORT_PY_STATE = "REPORT_PY_STATE";
		/** 报告-订阅时间 */
		public static String SUB_TIME = "SUB_TIME";
		/** 报告-计划内容 */
		public static String REPORT_CONTENT = "REPORT_CONTENT";
		/** 查看计划列表-计划开始时间 */
		public static String START_TIME = "START_TIME";
		/** 报告-计划目标 */
		public static String REPORT_TARGET = "REPORT_TARGET";
		/** 查看计划列表-已阅人员 */
		public static String AUDITED_USER = "AUDITED_USER";
		/** 查看计划列表-已阅人员姓名 */
		public static String PY_USER = "PY_USER";
		/** 查看计划列表-已阅人员ID */
		public static String PY_USER_ID = "PY_USER_ID";
		/** 查看计划列表-未阅人员 */
		public static String UNAUDITED_USER = "UNAUDITED_USER";

		/** 查看计划列表-转发列表 */
		public static String REPORT_DETAIL_LIST = "REPORT_DETAIL_LIST";
		/** 查看计划列表-转发人姓名 */
		public static String COPY_USER = "COPY_USER";
		/** 查看计划列表-转发人ID */
		public static String COPY_USER_ID = "COPY_USER_ID";
		
		/** 查看计划列表-接收手机号 */
		public static String SMS_FLAG = "SMS_FLAG";
		/** 查看计划列表-消息接收开关 */
		public static String MSG_FLAG = "MSG_FLAG";
		/** 查看计划列表-附件列表 */
		public static String REPORT_FILE_LIST = "REPORT_FILE_LIST";
		/** 查看计划列表-附件ID */
		public static String REPORT_FILE_ID = "REPORT_FILE_ID";
		/** 查看计划列表-附件标题 */
		public static String REPORT_FILE_TITLE = "REPORT_FILE_TITLE";
		/** 查看计划列表-附件大小 */
		public static String REPORT_FILE_SIZE = "REPORT_FILE_SIZE";
		/** 查看计划列表-附件类型 */
		public static String REPORT_FILE_TYPE = "REPORT_FILE_TYPE";
		/** 查看计划列表-附件下载Url */
		public static String REPORT_FILE_URL = "REPORT_FILE_URL";
		/** 权限-对象ID */
		public static String OBJECT_ID = "OBJECT_ID";
		/** 显示时间 */
		public static String DISPLAY_TIME = "DISPLAY_TIME";
		/** 报告详情 */
		public static String REPORT_DETAIL = "REPORT_DETAIL";
	}
}
