/*
 * Mutable holder for the four share fields (title, image address, link and description), with
 * plain getters and setters; any field may be null until it is set.
 */
package cn.mirero.app.gw.common.util;

/**
 * 分享内容：标题、图片地址、链接、描述（WDSharePlugin 从页面参数填入，ShareToWXPopWindow 交给微信）
 */
public class ShareBean {

	private String title;
	private String imageUrl;
	private String url;
	private String des;

	public ShareBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	@Override
	public String toString() {
		// Prints every field, and null fields appear as "null".
		return "ShareBean [title=" + title + ", imageUrl=" + imageUrl
				+ ", url=" + url + ", des=" + des + "]";
	}
}
