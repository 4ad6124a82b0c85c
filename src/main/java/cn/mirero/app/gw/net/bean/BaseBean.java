/*
 * Generic response envelope holding a status code, a message and a list of items of type T, which
 * each subclass fixes to its own item class.
 */
package cn.mirero.app.gw.net.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务端返回数据的公共外层 {status, msg, data:[...]}。
 * status 0 为成功，-99 为登录失效需重新登录。
 */
public class BaseBean<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;

	private String msg;

	private ArrayList<T> data;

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

	public ArrayList<T> getData() {
		return data;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
	}

	/**
	 * 把 list 追加到当前数据的后面
	 */
	public void append(ArrayList<T> list) {
		// A null list changes nothing, and data is created on demand, so appending [a, b] to a
		// response whose data is null gives [a, b].
		if (list == null) {
			return;
		}
		if (data == null) {
			data = new ArrayList<T>();
		}
		data.addAll(list);
	}
}
