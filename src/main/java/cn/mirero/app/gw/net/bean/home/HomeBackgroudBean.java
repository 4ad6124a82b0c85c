/*
 * Serializable response holding a status, a message and one background image address, with a plain
 * getter and setter for each.
 */
package cn.mirero.app.gw.net.bean.home;

import java.io.Serializable;

/**
 * 首页背景(h/background.html)返回数据：按白天/夜晚返回的背景图地址
 */
public class HomeBackgroudBean implements Serializable {

	/**
	 * Kept fixed so stored serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private int status;
	private String msg;
	private String backgroundurl;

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

	public String getBackgroundurl() {
		return backgroundurl;
	}

	public void setBackgroundurl(String backgroundurl) {
		this.backgroundurl = backgroundurl;
	}
}
