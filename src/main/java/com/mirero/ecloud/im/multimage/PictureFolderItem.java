/*
 * Holds one media-store image (its id, file path and selected flag) as a Serializable value.
 */
package com.mirero.ecloud.im.multimage;

import java.io.Serializable;

/**
 * 相册里的一张图片：媒体库 id、文件路径和是否选中。
 */
public class PictureFolderItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private long imageid;
	private String filePath;
	/**
	 * Set to false when a tick over the limit is undone; GalleryActivity also keeps its own
	 * selection list.
	 */
	private boolean selected;

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
