/*
 * Holds one entry of a report list: id, title, type, creator, deadline, submit time, reader and
 * read counts, submitted and unsubmitted counts, and submit state. All of them are Strings with
 * plain accessors, so counts arrive as text and must be parsed before any arithmetic. Unset fields
 * are null.
 */
package com.bribetor.androidnma.domain;

/**
 *
 * @ClassName: ReportListInfo 
 * @Description: 汇报信息列表
 * 
 */
public class ReportListInfo{
	//汇报id
	private String reportId;
	//汇报标题
	private String reportTitle;
	//汇报类型
	private String reportType;
	//创建人员
	private String createrName;
	//截至时间
	private String deadLine;
	//提交时间
	private String subTime;
	//排阅人总数
	private String pyCount;
	//排阅人已阅数
	private String pyReadCount;
	//未提交数量
	private String notSubCount;
	//已提交数量
	private String SubCount;
	//提交状态
	private String subType;
	
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public String getReportTitle() {
		return reportTitle;
	}
	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}
	public String getReportType() {
		return reportType;
	}
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
	public String getCreaterName() {
		return createrName;
	}
	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}
	public String getDeadLine() {
		return deadLine;
	}
	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}
	public String getSubTime() {
		return subTime;
	}
	public void setSubTime(String subTime) {
		this.subTime = subTime;
	}
	/**
	 * The reader total and read count are separate strings; nothing here keeps the read count at
	 * or below the total.
	 */
	public String getPyCount() {
		return pyCount;
	}
	public void setPyCount(String pyCount) {
		this.pyCount = pyCount;
	}
	public String getPyReadCount() {
		return pyReadCount;
	}
	public void setPyReadCount(String pyReadCount) {
		this.pyReadCount = pyReadCount;
	}
	public String getNotSubCount() {
		return notSubCount;
	}
	public void setNotSubCount(String notSubCount) {
		this.notSubCount = notSubCount;
	}
	public String getSubCount() {
		return SubCount;
	}
	/**
	 * Writes the field named SubCount, capitalised unlike the rest, which getSubCount also reads.
	 */
	public void setSubCount(String subCount) {
		SubCount = subCount;
	}
	public String getSubType() {
		return subType;
	}
	public void setSubType(String subType) {
		this.subType = subType;
	}
	
}
