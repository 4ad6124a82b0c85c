/*
 * Serializable response with status, msg, an int day count and a nested UserBean, each with a
 * getter and setter; because UserBean is also Serializable, the whole object serializes together.
 */
package cn.mirero.app.gw.net.bean.office.self;

import java.io.Serializable;

/**
 * 用户信息(user/userinfo.html)和工作天数(user/workingdays.html)的返回数据
 */
public class UserNet implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;
	private String msg;
	private int days;
	private UserBean data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public UserBean getData() {
		return data;
	}

	public void setData(UserBean data) {
		this.data = data;
	}
}
