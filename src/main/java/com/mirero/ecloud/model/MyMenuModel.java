package com.mirero.ecloud.model;

/**
 * "我的"页面菜单项: icon resource, name, code (contact, hot, schedule, file, ec, yhwy, mmtf) and unread
 * count.
 */
public class MyMenuModel {

	private int iconRes;
	private String menuName;
	private String menucode;
	private int unReadCount;

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenucode() {
		return menucode;
	}

	public void setMenucode(String menucode) {
		this.menucode = menucode;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
