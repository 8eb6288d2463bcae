/*
 * Serializable summary entry holding an id, the main work content, target completion text and a
 * property flag, exposed through plain accessors.
 */
package com.bribetor.androidnma.domain;

import java.io.Serializable;

/**
 *
 * @ClassName: SubReport 
 * @Description: 总结信息
 * 
 */
public class SubReport implements Serializable{

	private static final long serialVersionUID = 552000558589250696L;
	//汇报id
	private String id;
	//工作主要内容
	private String reportDetail;
	//目标完成情况
	private String reportTarget;
	//会议是否属性
	private Boolean bIfProperty;

	
    /**
     * Only the flag gets a value, false; the id and both texts stay null.
     */
    public SubReport(){
		this.bIfProperty = false;
	}
	/**
	 * The flag is a Boolean, so null can be passed and is stored as is.
	 */
	public SubReport(String id,String reportDetail,String reportTarget,Boolean bIfProperty){
		this.id = id;
		this.reportDetail = reportDetail;
		this.reportTarget = reportTarget;
		this.bIfProperty = bIfProperty;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getReportDetail() {
		return reportDetail;
	}
	public void setReportDetail(String reportDetail) {
		this.reportDetail = reportDetail;
	}
	public String getReportTarget() {
		return reportTarget;
	}
	public void setReportTarget(String reportTarget) {
		this.reportTarget = reportTarget;
	}
	public Boolean getbIfProperty() {
		return bIfProperty;
	}
	public void setbIfProperty(Boolean bIfProperty) {
		this.bIfProperty = bIfProperty;
	}
	
}
