package com.mirero.ecloud.model;

/**
 * 机器人账号: user id, menu (as stored in the robot table) and greeting shown when its chat opens.
 */
public class RobotUser {

	private int userId;
	private String menu;
	private String greetingStr;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public String getGreetingStr() {
		return greetingStr;
	}

	public void setGreetingStr(String greetingStr) {
		this.greetingStr = greetingStr;
	}
}
