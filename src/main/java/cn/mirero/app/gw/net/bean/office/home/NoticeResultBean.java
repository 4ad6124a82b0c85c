/*
 * Extends the shared envelope with one extra read-only field, while data holds the NoticeBean
 * items.
 */
package cn.mirero.app.gw.net.bean.office.home;

import cn.mirero.app.gw.net.bean.BaseBean;

/**
 * OA公告列表的返回数据；appcode 为公告应用的编码，用于日志统计
 */
public class NoticeResultBean extends BaseBean<NoticeBean> {

	private String appcode;

	public String getAppcode() {
		return appcode;
	}
}
