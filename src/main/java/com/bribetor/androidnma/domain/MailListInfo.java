/*
 * Holds one row of a mail list: mail id, step marker, icon, title, sender, time, read flag,
 * attachment path and head ids. It also keeps list-state flags for the swipe buttons, the
 * selection and the letter header. Every field has a plain getter and setter with no checks or
 * defaults, so String fields stay null, and int and boolean fields stay 0 and false, until set.
 */
package com.bribetor.androidnma.domain;

public class MailListInfo {
	//邮件id
	private String mailId;
	//邮件步骤标记
	private String mailStep;
	//邮件标题图片
	private int mailIcon;
	//邮件标题
	private String mailTitle;
	//发件人
	private String mailSender;
	//发送时间
	private String mailTime;
	//左滑显示编辑等按钮
	private boolean showState;
	//检索类别： 0,发文管理,1,已发邮件,2草稿箱
	private int mailSort;
	//真实顺序
	private int position;
	//选择状态
	private boolean checkState;
	//是否显示左边字母滑块
	private boolean ifTitle;
	//是否已读
	private String readFlag;
	
	//中心附件路径
	private String attach;
	
	//尊称id
	private String headIds;
	
   
    
	public String getHeadIds() {
		return headIds;
	}
	public void setHeadIds(String headIds) {
		this.headIds = headIds;
	}
	public String getAttach() {
		return attach;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}
	public String getMailStep() {
		return mailStep;
	}
	public void setMailStep(String mailStep) {
		this.mailStep = mailStep;
	}
	/**
	 * The read state is a String, not a boolean; no encoding is enforced here.
	 */
	public String getReadFlag() {
		return readFlag;
	}
	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}
	public String getMailId() {
		return mailId;
	}
	public void setMailId(String mailId) {
		this.mailId = mailId;
	}
	
	public int getMailIcon() {
		return mailIcon;
	}
	public void setMailIcon(int mailIcon) {
		this.mailIcon = mailIcon;
	}
	public String getMailTitle() {
		return mailTitle;
	}
	public void setMailTitle(String mailTitle) {
		this.mailTitle = mailTitle;
	}
	public String getMailSender() {
		return mailSender;
	}
	public void setMailSender(String mailSender) {
		this.mailSender = mailSender;
	}
	public String getMailTime() {
		return mailTime;
	}
	public void setMailTime(String mailTime) {
		this.mailTime = mailTime;
	}
	public boolean isShowState() {
		return showState;
	}
	public void setShowState(boolean showState) {
		this.showState = showState;
	}
	/**
	 * Any int is accepted; nothing limits it to the three categories listed on the field.
	 */
	public int getMailSort() {
		return mailSort;
	}
	public void setMailSort(int mailSort) {
		this.mailSort = mailSort;
	}
	/**
	 * Stored apart from any list index and never derived from one here.
	 */
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public boolean isCheckState() {
		return checkState;
	}
	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
	}
	public boolean isIfTitle() {
		return ifTitle;
	}
	public void setIfTitle(boolean ifTitle) {
		this.ifTitle = ifTitle;
	}

}
