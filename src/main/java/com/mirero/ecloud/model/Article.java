/*
 * A plain bean for one article: title, description, picture URL and jump URL, each stored and
 * returned through its own accessor with nothing derived.
 */
package com.mirero.ecloud.model;

/**
 * 机器人图文消息中的一篇文章
 */
public class Article {

	private String title;
	private String description;
	private String picUrl;
	private String jumpUrl;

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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	/**
	 * The setter is spelled setJumpurl while the getter is getJumpUrl; callers must use these
	 * exact names.
	 */
	public void setJumpurl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
}
