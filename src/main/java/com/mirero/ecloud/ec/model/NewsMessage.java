/*
 * News-type platform message. The constructor stamps the inherited contenttype with "news", and
 * the message carries a list of NewsItem articles.
 */
package com.mirero.ecloud.ec.model;

import java.util.ArrayList;

/**
 * 服务号图文消息: its articles.
 */
public class NewsMessage extends PlatformMessage {

	/**
	 * Starts as an empty list rather than null, so a new message can be iterated without a null
	 * check until setImageItems replaces it.
	 */
	private ArrayList<NewsItem> imageItems = new ArrayList<NewsItem>();

	public NewsMessage() {
		super();
		contenttype = "news";
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this message.
	 */
	public ArrayList<NewsItem> getImageItems() {
		return imageItems;
	}

	/**
	 * Swaps the list reference; passing null makes getImageItems return null.
	 */
	public void setImageItems(ArrayList<NewsItem> imageItems) {
		this.imageItems = imageItems;
	}

	/**
	 * 图文消息中的一篇: title, description, picture url and the link it opens.
	 */
	public static class NewsItem {
		private String title;
		private String description;
		private String imageurl;
		private String imagelink;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getImageurl() {
			return imageurl;
		}

		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}

		public String getImagelink() {
			return imagelink;
		}

		public void setImagelink(String imagelink) {
			this.imagelink = imagelink;
		}
	}
}
