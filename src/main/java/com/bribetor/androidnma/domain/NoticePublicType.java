/*
 * Holds one notice publish type, set once in the constructor and read-only afterward.
 */
package com.bribetor.androidnma.domain;

/**
 * 公告发布类型：id、类型名称、是否关联单位、上传权限
 */
public class NoticePublicType {

	private String id;

	private String typeName;

	/**
	 * Relation and upload permission are stored as strings exactly as given.
	 */
	private String relation;

	private String powerUpload;

	public NoticePublicType(String id, String typeName, String relation, String powerUpload) {
		this.id = id;
		this.typeName = typeName;
		this.relation = relation;
		this.powerUpload = powerUpload;
	}

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getRelation() {
		return relation;
	}

	public String getPowerUpload() {
		return powerUpload;
	}

	// 下拉框显示类型名称
	@Override
	public String toString() {
		// Returns typeName as is, so a null name comes out as null.
		return typeName;
	}
}
