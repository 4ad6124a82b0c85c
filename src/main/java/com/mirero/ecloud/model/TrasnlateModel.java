package com.mirero.ecloud.model;

/**
 * 翻译接口的应答: status 0 means success, result is the translated text.
 */
public class TrasnlateModel {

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

	@Override
	public String toString() {
		return result;
	}
}
