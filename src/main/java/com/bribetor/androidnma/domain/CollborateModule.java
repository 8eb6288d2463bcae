/*
 * Holds one approval template as three public fields set once in the constructor.
 */
package com.bribetor.androidnma.domain;

/**
 * 审批模板：模板类型id（DOCUMENT_TEM_TYPE）、名称、图标资源名（MOA_ICON）
 */
public class CollborateModule {

	public String id;
	public String name;
	public String icon;

	public CollborateModule(String id, String name, String icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}
}
