/*
 * Message list envelope whose items are ContentItemBean, each holding a list of ImageMessageBean
 * parts. append adds a page of items before or after the current ones. ContentItemBean defines
 * equality by type, time and code but orders only by time, so a list can be sorted by time and
 * also checked for duplicate messages.
 */
package cn.mirero.app.gw.net.bean.office.service;

import cn.mirero.app.gw.net.bean.BaseBean;

import java.util.ArrayList;

/**
 * 服务号会话内容（OfficeService.SERVICE_CONTNET_URL、SERVICE_MESSAGE_REQUEST_URL），
 * 也经 Gson 缓存在本地（ServiceContentCache）
 */
public class ContentBean extends BaseBean<ContentBean.ContentItemBean> {

	/**
	 * 追加数据：isHead 为 true 时加到当前数据前面，否则加到后面
	 */
	public void append(ArrayList<ContentItemBean> list, boolean isHead) {
		// A null list changes nothing. With isHead the new items keep their own order in front, so
		// data [c, d] plus [a, b] gives [a, b, c, d]; otherwise the result is [c, d, a, b].
		if (list == null) {
			return;
		}
		if (getData() == null) {
			setData(new ArrayList<ContentItemBean>());
		}
		if (isHead) {
			getData().addAll(0, list);
		} else {
			getData().addAll(list);
		}
	}

	/**
	 * 一条会话消息。type：1 纯文本，2 图文，3 多图文，4 日期分隔项（本地生成）；
	 * 按 datetime 升序排列
	 */
	public static class ContentItemBean implements Comparable<ContentItemBean> {

		private int type;
		private long datetime;
		private String msgcode;
		private ArrayList<ImageMessageBean> contents;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public long getDatetime() {
			return datetime;
		}

		public void setDatetime(long datetime) {
			this.datetime = datetime;
		}

		public String getMsgcode() {
			return msgcode;
		}

		public ArrayList<ImageMessageBean> getContents() {
			return contents;
		}

		public void setContents(ArrayList<ImageMessageBean> contents) {
			this.contents = contents;
		}

		/**
		 * 同一条消息：类型、时间和消息编码都相同
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof ContentItemBean)) {
				return false;
			}
			ContentItemBean other = (ContentItemBean) o;
			// Must stay in step with hashCode, which combines the same three fields.
			return type == other.type && datetime == other.datetime
					&& (msgcode == null ? other.msgcode == null : msgcode.equals(other.msgcode));
		}

		@Override
		public int hashCode() {
			int result = type;
			// Folds the 64-bit time into 32 bits by XOR of its high and low halves, as
			// Long.hashCode does.
			result = 31 * result + (int) (datetime ^ (datetime >>> 32));
			result = 31 * result + (msgcode == null ? 0 : msgcode.hashCode());
			return result;
		}

		@Override
		public int compareTo(ContentItemBean another) {
			// Treats null as smaller than any item.
			if (another == null) {
				return 1;
			}
			// Compares only datetime, so two items with the same time compare as 0 even when
			// equals says they differ, and a sorted set would keep only one of them.
			return datetime < another.datetime ? -1 : (datetime == another.datetime ? 0 : 1);
		}

		/**
		 * 消息的一段内容：文本，或带标题、图片和链接的图文
		 */
		public static class ImageMessageBean {

			private String text;
			private String title;
			private String msgCode;
			private String webUrl;
			private String imgPath;

			public String getText() {
				return text;
			}

			public void setText(String text) {
				this.text = text;
			}

			public String getTitle() {
				return title;
			}

			public String getMsgCode() {
				return msgCode;
			}

			public String getWebUrl() {
				return webUrl;
			}

			public String getImgPath() {
				return imgPath;
			}
		}
	}
}
