package com.mirero.ecloud.model;

/**
 * 选择的图片: path of the file and the kind of grid cell (0 image, otherwise the add button).
 */
public class ImageModel {

	private String path;
	private int itemtype;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}
}
