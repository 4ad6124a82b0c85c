/*
 * A plain bean with getter and setter pairs; nothing is computed, and unset fields read 0 or null.
 * The member id and the user code are kept as two separate fields, and nothing here checks that
 * they match.
 */
package com.mirero.ecloud.model;

/**
 * 会议文件: token, name, size and update time; dwMbrId and userCode tell whose file it is.
 */
public class CfileInfo {

	private String fileToken;
	private String fileName;
	/**
	 * An int, the same as dwUpdateTime; both are stored exactly as given.
	 */
	private int fileSize;
	private int dwUpdateTime;
	private int dwMbrId;
	private String userCode;

	public String getFileToken() {
		return fileToken;
	}

	public void setFileToken(String fileToken) {
		this.fileToken = fileToken;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDwUpdateTime() {
		return dwUpdateTime;
	}

	public void setDwUpdateTime(int dwUpdateTime) {
		this.dwUpdateTime = dwUpdateTime;
	}

	public int getDwMbrId() {
		return dwMbrId;
	}

	public void setDwMbrId(int dwMbrId) {
		this.dwMbrId = dwMbrId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
