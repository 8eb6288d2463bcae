/*
 * Holds the keys for sending a report back at SERVICE. Its Request and Response key texts are
 * identical to ReportCheck's, so only the path tells the two calls apart.
 */
package com.bribetor.ioop.bcs.agreement.pojo.report;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

public interface ReportNotPass extends Report {
	String SERVICE = "/resources/report/report_not_pass";
	/**
	 * 报告审批打回
	 * 		请求消息接口
	 */
	public interface Request extends IRequestObject{
		/** 报告ID */
		public static String REPORT_ID = "REPORT_ID";
	}	
	/**
	 * 报告审批打回消息接口
	 * 		响应消息接口
	 */
	public interface Response extends IResponseObject{
		/** 报告状态 */
		public static String REPORT_CHECK_ID = "REPORT_CHECK_ID";
	}
}
