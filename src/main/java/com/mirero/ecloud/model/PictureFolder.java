package com.mirero.ecloud.model;

/**
 * 相册: bucket name, number of images and the id of the cover image.
 */
public class PictureFolder {

	private String name;
	private int count;
	private long imageid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}
}
