/*
 * Plain holder for one comment: the id and type of the commented object, the text and the comment
 * type, all strings with getters and setters and no checks.
 */
package com.bribetor.androidnma.domain;

/**
 * 动态评论
 */
public class MineNewsCommentListInfo {
	//评论对象id
	private String bizId;
	//评论对象类型
	private String bizType;
	//评论内容
	private String commentContent;
	//评论类型
	private String commentType;

	public String getBizId() {
		return bizId;
	}
	public void setBizId(String bizId) {
		this.bizId = bizId;
	}
	public String getBizType() {
		return bizType;
	}
	public void setBizType(String bizType) {
		this.bizType = bizType;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getCommentType() {
		return commentType;
	}
	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
}
