/*
 * Holds one local video's file path, fixed at construction, and a selected flag that the list
 * screen reads.
 */
package com.mirero.ecloud.im.video;

/**
 * 本地视频：文件路径和是否选中。
 */
public class VideoInfoItem {

	private String filePath;
	private boolean selected;

	public VideoInfoItem(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
