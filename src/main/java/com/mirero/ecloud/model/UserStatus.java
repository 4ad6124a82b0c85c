package com.mirero.ecloud.model;

/**
 * 在线状态
 * logintype: terminal the user is logged in on (1 mobile, 2 wireless, 3 PC). onLinetype: 0 offline,
 * 1 online, 2 away, 3 leaving (ECloudApp drops users with 0 or 3).
 */
public class UserStatus {

	private int logintype;
	private int onLinetype;

	public int getLogintype() {
		return logintype;
	}

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	public int getOnLinetype() {
		return onLinetype;
	}

	public void setOnLinetype(int onLinetype) {
		this.onLinetype = onLinetype;
	}
}
