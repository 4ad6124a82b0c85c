/*
 * Serializable group of pictures sharing one upload time, bound as one row of the message image
 * list.
 */
package com.mirero.ecloud.im.msgcfa;

import com.mirero.ecloud.im.multimage.PictureFolderItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageMessageModel implements Serializable {
	private Long uploadtime;
	private ArrayList<PictureFolderItem> images = new ArrayList<PictureFolderItem>();

	public List<PictureFolderItem> getImages() {
		return images;
	}

	/**
	 * Appends instead of replacing, so calling it twice doubles the entries.
	 */
	public void setImages(List<PictureFolderItem> values) {
		this.images.addAll(values);
	}

	public Long getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(Long value) {
		this.uploadtime = value;
	}
}
