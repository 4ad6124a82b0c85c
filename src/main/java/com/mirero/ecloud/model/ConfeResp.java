package com.mirero.ecloud.model;

/**
 * 会议中间件的应答: status 0 means success, result is the server's message.
 */
public class ConfeResp {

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
