/*
 * Plain holder whose two public fields Jackson serializes as id and name.
 */
package com.bribetor.androidnma.activity.doc;

/**
 * 办理人，序列化后写入 DOC_ACTIVITY 各环节的 userList（{"id":..,"name":..}）
 */
public class User {

	public String id;
	public String name;

	public User(String userId, String userName) {
		this.id = userId;
		this.name = userName;
	}
}
