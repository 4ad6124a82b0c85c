/*
 * Serializable profile record with a getter and setter for every field and a public no-argument
 * constructor, so it can be filled from a response or rebuilt from a stored copy. Apart from
 * creatTime, which is a long, all fields are Strings.
 */
package cn.mirero.app.gw.net.bean.office.self;

import java.io.Serializable;

/**
 * 用户个人资料(user/userinfo.html 的 data)，也由 UserModel 缓存在本地；creatTime 为缓存写入时间
 */
public class UserBean implements Serializable {

	/**
	 * Java deserialization rejects stored instances whose serialVersionUID differs, so changing
	 * this value makes earlier cached copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String name;
	private String position;
	private String imageurl;
	private String apartment;
	private String nameId;
	private String email;
	private String mobile;
	private String tel;
	private String fax;
	private String address;
	/**
	 * Zero until a caller sets it; nothing in this class sets it on its own.
	 */
	private long creatTime;

	/**
	 * Declared explicitly so a no-argument constructor remains even if other constructors are
	 * added.
	 */
	public UserBean() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getApartment() {
		return apartment;
	}

	public void setApartment(String apartment) {
		this.apartment = apartment;
	}

	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	public long getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}
}
