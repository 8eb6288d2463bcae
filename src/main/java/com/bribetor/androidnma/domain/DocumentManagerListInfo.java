/*
 * Adds folder id, parent folder id and creator to the attachment item it extends, so it can also
 * sit in a list of AttachManagerInfo.
 */
package com.bribetor.androidnma.domain;

/**
 * 文档中心列表项：文件夹或文档
 */
public class DocumentManagerListInfo extends AttachManagerInfo {
	//文档(文件夹)id
	private String id;
	//上级文件夹id
	private String pid;
	//创建人
	private String userName;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * 下载时的文档类型，即扩展名
	 */
	public String getType() {
		// Returns the inherited extension, so type and extension cannot differ.
		return getExtension();
	}
}
