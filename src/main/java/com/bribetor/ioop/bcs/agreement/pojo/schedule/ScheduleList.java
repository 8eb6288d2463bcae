/*
 * Holds the keys for the calendar list at SERVICE. Request chooses which schedules to list through
 * GET_ALL, and Response gives the per-schedule fields plus SCHEDULE and TYPE_LIST.
 */
package com.bribetor.ioop.bcs.agreement.pojo.schedule;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

public interface ScheduleList extends Schedule{
	/**
	 * The path's resource segment is calendar while the interface is named for schedules; requests
	 * are routed by this string, not by the type name.
	 */
	String SERVICE = "/resources/calendar/list";

	/**
	 * 日程查询列表消息接口 请求消息接口
	 */
	public interface Request extends IRequestObject {
		/** 是否查询全部日程 全部日程（0）、当天日程（1）、 即将进行（2） */
		public static String GET_ALL = "GET_ALL";
	}

	/**
	 * 查看日程列表接口 消息接口
	 */
	public interface Response extends IResponseObject {
		/** 日程-结束时间 */
		public static String ENDTIME = "ENDTIME";
		/** 日程-ID */
		public static String CALENDAR_ID = "CALENDAR_ID";
		/** 日程-内容 */
		public static String CONTENT = "CONTENT";
		/** 日程-重要级别 */
		public static String IMPORT = "IMPORT";
		/** 日程-备注 */
		public static String REMARKS = "REMARKS";
		/** 日程-开始时间 */
		public static String STARTTIME = "STARTTIME";
		/** 日程-标题 */
		public static String TITLE = "TITLE";
		/** 日程-类别ID */
		public static String TYPE_ID = "TYPE_ID";
		/** 日程-类别名称 */
		public static String TYPE_NAME = "TYPE_NAME";
		/** 日程-是否有代办信息 */
		public static String AGENT_FLAG = "AGENT_FLAG";
		/** 日程-代办件总数 */
		public static String AGENT_ID = "AGENT_ID";
		/** 日程-提醒时间 */
		public static String REMIND_TIME = "REMIND_TIME";
		/** 日程-是否启用提醒时间 */
		public static String REMIND_STATUS = "REMIND_STATUS";

		/** 日程-日程状态 */
		public static String STATE = "STATE";

		/**
		 * Its key text equals the constant name, "SCHEDULE". It is declared beside TYPE_LIST,
		 * apart from the per-schedule field keys above.
		 */
		public static String SCHEDULE = "SCHEDULE";
		
		/** 日程类别列表 */
		public static String TYPE_LIST = "TYPE_LIST";

	}

}
