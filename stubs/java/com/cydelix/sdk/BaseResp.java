// Stand-in for the conference SDK's answer to a call (the conference SDK is a host service no
// registry serves): whether it succeeded, and the error code and message when it did not.
package com.cydelix.sdk;

public class BaseResp<T> {

	private final boolean result;
	private final int errorCode;
	private final String errorMessage;

	public BaseResp(boolean result, int errorCode, String errorMessage) {
		this.result = result;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public boolean getResult() {
		return result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
