package com.mirero.ecloud.model;

import java.util.HashMap;

/**
 * 登录参数
 * What the login reply carries besides the user: the company, the server time, the sync type, the
 * server's org timestamps, the purviews, and the limits and intervals (public fields, in seconds or
 * counts as the server sends them).
 */
public class LoginParam {

	private int companyID;
	private int servercurrenttime;// 服务器当前时间
	private int syntype;// 同步方式
	private int dtimestamp;// 部门时间戳
	private int utimestamp;// 人员时间戳
	private int dutimestamp;// 部门人员时间戳
	private int ranktimestamp;// 职级时间戳
	private int protimestamp;// 职务时间戳
	private int areatimestamp;// 地区时间戳
	private int vgutimestamp;// 固定组时间戳
	private int selfInfoTime;// 本人资料时间戳
	private int[] purview = new int[0];// 权限id
	private HashMap<Integer, Integer> purviewAttr = new HashMap<Integer, Integer>();// 权限参数

	public int wGroupMaxMemberNum;// 群组最大人数
	public int othersPortraitTime;// 他人头像时间戳
	public int selfPortraitTime;// 本人头像时间戳
	public int freqContactTime;// 常用联系人时间戳
	public int defaultFreqContactTime;// 缺省常用联系人时间戳
	public int freqDeptTime;// 常用部门时间戳
	public int concernUserTime;// 关注人时间戳
	public int cMobileGetStatusInterval;// 状态获取间隔
	public int wGetStatusMaxNum;// 状态获取最大数
	public int wPCUploadRecentContact;// 最近联系人状态数
	public int cModifyPersonalAuditPeriod;// 资料修改间隔
	public int cMobileMaxSendFileSize;// 发送文件最大值
	public int wPCTempSubscribeMaxNum;// 临时订阅最大数
	public int cMobileServiceExpiry;// 推送服务有效期

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public int getServercurrenttime() {
		return servercurrenttime;
	}

	public void setServercurrenttime(int servercurrenttime) {
		this.servercurrenttime = servercurrenttime;
	}

	public int getSyntype() {
		return syntype;
	}

	public void setSyntype(int syntype) {
		this.syntype = syntype;
	}

	public int getDtimestamp() {
		return dtimestamp;
	}

	public void setDtimestamp(int dtimestamp) {
		this.dtimestamp = dtimestamp;
	}

	public int getUtimestamp() {
		return utimestamp;
	}

	public void setUtimestamp(int utimestamp) {
		this.utimestamp = utimestamp;
	}

	public int getDutimestamp() {
		return dutimestamp;
	}

	public void setDutimestamp(int dutimestamp) {
		this.dutimestamp = dutimestamp;
	}

	public int getRanktimestamp() {
		return ranktimestamp;
	}

	public void setRanktimestamp(int ranktimestamp) {
		this.ranktimestamp = ranktimestamp;
	}

	public int getProtimestamp() {
		return protimestamp;
	}

	public void setProtimestamp(int protimestamp) {
		this.protimestamp = protimestamp;
	}

	public int getAreatimestamp() {
		return areatimestamp;
	}

	public void setAreatimestamp(int areatimestamp) {
		this.areatimestamp = areatimestamp;
	}

	public int getVgutimestamp() {
		return vgutimestamp;
	}

	public void setVgutimestamp(int vgutimestamp) {
		this.vgutimestamp = vgutimestamp;
	}

	public int getSelfInfoTime() {
		return selfInfoTime;
	}

	public void setSelfInfoTime(int selfInfoTime) {
		this.selfInfoTime = selfInfoTime;
	}

	public int[] getPurview() {
		return purview;
	}

	public void setPurview(int[] purview) {
		this.purview = purview;
	}

	public HashMap<Integer, Integer> getPurviewAttr() {
		return purviewAttr;
	}

	public void setPurviewAttr(HashMap<Integer, Integer> purviewAttr) {
		this.purviewAttr = purviewAttr;
	}
}
