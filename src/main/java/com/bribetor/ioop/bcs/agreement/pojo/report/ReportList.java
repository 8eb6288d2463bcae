/*
 * Holds the keys for listing reports at SERVICE. Request carries the filter keys; Response carries
 * the per-report fields plus REPORT_LIST for the list as a whole, in the same layout as PlanList
 * but with report-named keys.
 */
package com.bribetor.ioop.bcs.agreement.pojo.report;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

public interface ReportList extends Report{
	/**
	 * The request keys LIST_TYPE, SEARCH_WORD and SUB_TYPE have the same texts as in
	 * PlanList.Request; only this path and the type keys differ.
	 */
	String SERVICE = "/resources/report/report_list";
	
	/**
	 * Request and Response each declare REPORT_TYPE as "REPORT_TYPE", so a type that inherits both
	 * must qualify the name, or the unqualified reference will not compile because it is
	 * ambiguous.
	 */
	public interface Request extends IRequestObject{
		
		/** 报告列表类型</br>0、待提交</br>1、已提交*/
		public static String LIST_TYPE = "LIST_TYPE";
		/** 报告分类</br>=0，月报，周报，日报 ，自定义报告类型    */
		public static String REPORT_TYPE = "REPORT_TYPE";
		/** 搜索词 */
		public static String SEARCH_WORD = "SEARCH_WORD";
		/** 报告状态</br>1、未到期;2 、已到期;3、已完成*/
		public static String SUB_TYPE = "SUB_TYPE";
		
	}
	
	/**
	 * 报告列表消息接口
	 * 		响应消息接口
	 */
	public interface Response extends IResponseObject{
		/** 报告列表-创建人名字 */
		public static String CREATER_NAME = "CREATER_NAME";
		/** 报告列表-截止时间 */
		public static String DEAD_LINE = "DEAD_LINE";
		/** 报告列表-报告标题 */
		public static String REPORT_TITLE = "REPORT_TITLE";
		/** 报告列表-报告类型 */
		public static String REPORT_TYPE = "REPORT_TYPE";
		/** 报告列表-审阅数 */
		public static String PY_COUNT = "PY_COUNT";
		/** 报告列表-转发数 */
		public static String SUB_COUNT = "SUB_COUNT";
		/** 报告列表-订阅时间 */
		public static String SUB_TIME = "SUB_TIME";
		/** 报告列表-报告列表 */
		public static String REPORT_LIST = "REPORT_LIST";
		/** 报告列表-未订阅人数 */
		public static String NOT_SUB_COUNT = "NOT_SUB_COUNT";
		/** 报告列表-未批阅人数 */
		public static String PY_READ_COUNT = "PY_READ_COUNT";
		/** 报告列表-报告ID */
		public static String REPORT_ID = "REPORT_ID";
		
	}
}
