/*
 * Progress and result callbacks for a transfer, plus startUpload with a url and separate upload
 * success and failure.
 */
package com.mirero.ecloud.ui;

public interface MmtfScreen extends Screen {
	public void onTransferred(long number, long size);

	public void onSuccess();

	public void onFail();

	public void startUpload(String url);

	public void onUploadSuccess();

	public void onUploadFail();
}
