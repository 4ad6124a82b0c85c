/*
 * Read-only response holding nothing but an integer status code.
 */
package cn.mirero.app.gw.net.bean.office.service;

/**
 * 服务消息已读回执的返回数据（OfficeService.SERVICE_MESSAGE_IS_READ_URL）：status 0 表示成功
 */
public class IsReadResultBean {

	private int status;

	public int getStatus() {
		return status;
	}
}
