/*
 * Implements every xUtils ProgressCallback method as a no-op, so an upload or download caller can
 * subclass it and override only the callbacks it needs, such as onLoading or onSuccess.
 */
package com.mirero.ecloud.im.fileupload;

import org.xutils.common.Callback;

/**
 * xUtils 上传/下载回调的适配类：各回调默认不做处理，使用者只覆盖关心的回调
 */
public class MyProgressCallBack<ResultType> implements Callback.ProgressCallback<ResultType> {

	@Override
	public void onWaiting() {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
	}

	@Override
	public void onSuccess(ResultType result) {
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
	}

	@Override
	public void onFinished() {
	}
}
