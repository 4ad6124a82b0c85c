/*
 * Holds the reply to a conference file upload: a numeric status and the server's result text.
 */
package com.mirero.ecloud.model;

/**
 * 会议文件上传结果的应答.
 */
public class ConfFileResp {

	private int status;
	private String result;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
