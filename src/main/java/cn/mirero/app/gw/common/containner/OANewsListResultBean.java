/*
 * A news-list response whose item type is OANewsItemResultBean. The item fields have getters only
 * and nothing in this class assigns them, so each getter returns null until something writes the
 * fields directly.
 */
package cn.mirero.app.gw.common.containner;

import cn.mirero.app.gw.net.bean.BaseBean;

/**
 * 首页新闻列表（OfficeHome.OAHOME_OANEWS_URL，op=oa_news）
 */
public class OANewsListResultBean extends BaseBean<OANewsListResultBean.OANewsItemResultBean> {

	/**
	 * 一条新闻：缩略图、标题、摘要、发布时间和详情链接
	 */
	public static class OANewsItemResultBean {

		private String thumb;
		private String title;
		private String description;
		private String inputtime;
		private String url;

		public String getThumb() {
			return thumb;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getInputtime() {
			return inputtime;
		}

		public String getUrl() {
			return url;
		}
	}
}
