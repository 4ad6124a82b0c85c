/*
 * Music-type platform message. The constructor stamps the inherited contenttype with "music", so
 * the type can be read back from the base field, and this subclass only adds a description and two
 * urls.
 */
package com.mirero.ecloud.ec.model;

/**
 * 服务号音乐消息: description, music url and high-quality url.
 */
public class MusicMessage extends PlatformMessage {

	private String description;
	private String musicurl;
	private String hqmusicurl;

	public MusicMessage() {
		super();
		contenttype = "music";
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMusicurl() {
		return musicurl;
	}

	public void setMusicurl(String musicurl) {
		this.musicurl = musicurl;
	}

	public String getHqmusicurl() {
		return hqmusicurl;
	}

	public void setHqmusicurl(String hqmusicurl) {
		this.hqmusicurl = hqmusicurl;
	}
}
