/*
 * Pairs a File with a selection flag for a file browser list; the flag starts false and the file
 * never changes.
 */
package com.mirero.ecloud.im.data;

import java.io.File;

/**
 * 文件浏览列表里的一行：一个文件或文件夹，以及是否被勾选。
 */
public class SDItem {
	private File file;
	private boolean selected;

	public SDItem(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
