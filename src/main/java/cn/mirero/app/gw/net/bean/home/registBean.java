/*
 * Serializable registration response with a getter and setter for status, msg and vid; status is
 * text, so success means the string "0".
 */
package cn.mirero.app.gw.net.bean.home;

import java.io.Serializable;

/**
 * 设备注册(m/reg.html)返回数据：status "0" 成功，vid 为服务端分配的设备号
 */
public class registBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	private String vid;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
}
