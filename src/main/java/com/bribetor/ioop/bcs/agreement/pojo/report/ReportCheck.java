/*
 * Holds the keys for the report-approval call at SERVICE: the request carries REPORT_ID and the
 * response REPORT_CHECK_ID. ReportNotPass uses the same two key texts at another path.
 */
package com.bribetor.ioop.bcs.agreement.pojo.report;

import com.bribetor.ioop.bcs.agreement.pojo.IRequestObject;
import com.bribetor.ioop.bcs.agreement.pojo.IResponseObject;

public interface ReportCheck  extends Report{
	String SERVICE = "/resources/report/report_check";
	/**
	 * 报告审核通过
	 * 		请求消息接口
	 */
	public interface Request extends IRequestObject{
		/** 报告ID */
		public static String REPORT_ID = "REPORT_ID";
	}	
	/**
	 * 报告审核通过消息接口
	 * 		响应消息接口
	 */
	public interface Response extends IResponseObject{
		/** 报告状态 */
		public static String REPORT_CHECK_ID = "REPORT_CHECK_ID";
	}
}
