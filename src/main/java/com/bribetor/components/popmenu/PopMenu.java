/*
 * Immutable pop-up menu entry holding an id, a display name and an icon resource.
 */
package com.bribetor.components.popmenu;

/**
 * 弹出菜单项
 */
public class PopMenu {

	private int id;

	private String name;

	private int icon;

	public PopMenu(int id, String name, int icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
