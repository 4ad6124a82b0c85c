/*
 * Carries one contact as plain fields, each read and written through its own getter and setter
 * with no checks or conversion, so a null string or any int value is kept exactly as set. Unset
 * strings stay null and unset ints stay 0 until a setter runs, which code reading these objects
 * must allow for.
 */
package com.mirero.ecloud.model;

/**
 * 员工信息
 * A contact (row of im_user): the ids, names, contact data, signature, portrait file and times.
 * deptname is filled only by queries that join the department. UserShortInfo extends it.
 */
public class Employee {

	/**
	 * userid is an int key and usercode a separate string code; no setter ties one to the other,
	 * so callers must set both for them to refer to the same person.
	 */
	private int userid;
	private String usercode;
	private String username;
	private String usernameEn;
	/**
	 * sex is a bare int with no range check here; the meaning of each value lies with the code
	 * that sets and reads it.
	 */
	private int sex;
	private String position;
	private String tel;
	private String phone;
	private String email;
	private String fax;
	private String address;
	private String emergencytel;// 应急电话
	private String hometel;// 家庭电话
	private String sign;// 签名
	private String album;// 服务器头像
	private String localalbum;// 本地头像
	/**
	 * Holds whatever value its setter is given; nothing here relates it to album or localalbum.
	 */
	private int albumUpdateTime;
	private String deptname;
	private int enterpriseid;
	private int initialize;// 0未初始化 1已初始化 2需要更新
	/**
	 * Like initialize, hideType is a plain int flag whose values are not checked here.
	 */
	private int hideType;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernameEn() {
		return usernameEn;
	}

	public void setUsernameEn(String usernameEn) {
		this.usernameEn = usernameEn;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmergencytel() {
		return emergencytel;
	}

	public void setEmergencytel(String emergencytel) {
		this.emergencytel = emergencytel;
	}

	public String getHometel() {
		return hometel;
	}

	public void setHometel(String hometel) {
		this.hometel = hometel;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getLocalalbum() {
		return localalbum;
	}

	public void setLocalalbum(String localalbum) {
		this.localalbum = localalbum;
	}

	public int getAlbumUpdateTime() {
		return albumUpdateTime;
	}

	public void setAlbumUpdateTime(int albumUpdateTime) {
		this.albumUpdateTime = albumUpdateTime;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public int getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(int enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public int getInitialize() {
		return initialize;
	}

	public void setInitialize(int initialize) {
		this.initialize = initialize;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}
}
