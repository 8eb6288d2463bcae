/*
 * Declares the wire keys for the plan-list call at the SERVICE path. Request lists the keys a
 * caller fills to choose which plans to list, and Response lists the keys for each listed plan and
 * for the list itself. Only string constants live here, so nothing runs; callers read and write
 * message values under these names.
 */
package com.bribetor.ioop.bcs.agreement.pojo.plan;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

public interface PlanList extends Plan{
	/**
	 * Interface fields are implicitly public static final, so this path is fixed at compile time
	 * and every reader sees the same text.
	 */
	String SERVICE = "/resources/plan/list";
	
	/**
	 * 计划列表消息接口
	 * 		请求消息接口
	 */
	public interface Request extends IRequestObject{
		/** 待提交、已提交 */
		public static String LIST_TYPE = "LIST_TYPE";
		/** 计划分类</br>LIST_TYPE == SUBMITTED(0)、NOT_SUBMITTED(1) 时；该字段必传</br>=0，年度工作计划，季度工作计划，月工作 ，自定义工作计划类型    */
		public static String PLAN_TYPE = "PLAN_TYPE";
		/** 搜索词 */
		public static String SEARCH_WORD = "SEARCH_WORD";
		/** 计划状态 </br>1 未到期；2 已到期；3 已完成   */
		public static String SUB_TYPE = "SUB_TYPE";
		
	}
	
	/**
	 * 计划列表消息接口
	 * 		响应消息接口
	 */
	public interface Response extends IResponseObject{
		/** 计划列表-创建人名字 */
		public static String CREATER_NAME = "CREATER_NAME";
		/** 计划列表-截止时间 */
		public static String DEAD_LINE = "DEAD_LINE";
		/** 计划列表-计划标题 */
		public static String PLAN_TITLE = "PLAN_TITLE";
		/** 计划列表-计划类型 */
		public static String PLAN_TYPE = "PLAN_TYPE";
		/** 计划列表-审阅数 */
		public static String PY_COUNT = "PY_COUNT";
		/** 计划列表-转发数（订阅数）@即已推送状态 */
		public static String SUB_COUNT = "SUB_COUNT";
		/** 计划列表-订阅时间 */
		public static String SUB_TIME = "SUB_TIME";
		/** 计划列表-计划列表 */
		public static String PLAN_LIST = "PLAN_LIST";
		/** 计划列表-未订阅人数 */
		public static String NOT_SUB_COUNT = "NOT_SUB_COUNT";
		/** 计划列表-审阅数 */
		public static String PY_READ_COUNT = "PY_READ_COUNT";
		/** 计划列表-计划ID */
		public static String PLAN_ID = "PLAN_ID";
	}
}
