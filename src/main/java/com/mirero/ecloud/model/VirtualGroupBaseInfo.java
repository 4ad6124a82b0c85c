/*
 * Holds the settings of one virtual group as plain fields with getters and setters and no checks.
 * Those settings are the owner, the group id, the update time and type, the member and per-user
 * service limits, the idle timeout, whether user codes are shown, and three prompt texts. Nothing
 * here enforces the limits or the update-type values listed beside the fields. Any code that uses
 * them must apply them itself.
 */
package com.mirero.ecloud.model;

/**
 * 虚拟组基本信息 (virtual_group_text row)
 */
public class VirtualGroupBaseInfo {

	private int dwMainUserID;// 主人帐号id
	private String strGroupID;// 群组帐号id
	private int dwGroupTime;// 更新时间
	private int cUpdateType;// 0删除 1新建 2更新
	private int wMemberNum;// 群组上限成员数
	private int wSingleSvcNum;// 每人限制服务数
	private int wTimeoutMinute;// 自动断开时长
	private int cDisplaysUsercode;// 是否显示工号
	private String strWaiting;// 等待提示语
	private String strHangup;// 挂机提示语
	private String strOncall;// 接待完成提示语

	public int getDwMainUserID() {
		return dwMainUserID;
	}

	public void setDwMainUserID(int dwMainUserID) {
		this.dwMainUserID = dwMainUserID;
	}

	public String getStrGroupID() {
		return strGroupID;
	}

	public void setStrGroupID(String strGroupID) {
		this.strGroupID = strGroupID;
	}

	public int getDwGroupTime() {
		return dwGroupTime;
	}

	public void setDwGroupTime(int dwGroupTime) {
		this.dwGroupTime = dwGroupTime;
	}

	/**
	 * Accessor names keep the field's lowercase prefix letter, as in getcUpdateType and
	 * getwMemberNum. Callers must use these exact names.
	 */
	public int getcUpdateType() {
		return cUpdateType;
	}

	public void setcUpdateType(int cUpdateType) {
		this.cUpdateType = cUpdateType;
	}

	public int getwMemberNum() {
		return wMemberNum;
	}

	public void setwMemberNum(int wMemberNum) {
		this.wMemberNum = wMemberNum;
	}

	public int getwSingleSvcNum() {
		return wSingleSvcNum;
	}

	public void setwSingleSvcNum(int wSingleSvcNum) {
		this.wSingleSvcNum = wSingleSvcNum;
	}

	public int getwTimeoutMinute() {
		return wTimeoutMinute;
	}

	public void setwTimeoutMinute(int wTimeoutMinute) {
		this.wTimeoutMinute = wTimeoutMinute;
	}

	public int getcDisplaysUsercode() {
		return cDisplaysUsercode;
	}

	public void setcDisplaysUsercode(int cDisplaysUsercode) {
		this.cDisplaysUsercode = cDisplaysUsercode;
	}

	public String getStrWaiting() {
		return strWaiting;
	}

	public void setStrWaiting(String strWaiting) {
		this.strWaiting = strWaiting;
	}

	public String getStrHangup() {
		return strHangup;
	}

	public void setStrHangup(String strHangup) {
		this.strHangup = strHangup;
	}

	public String getStrOncall() {
		return strOncall;
	}

	public void setStrOncall(String strOncall) {
		this.strOncall = strOncall;
	}
}
