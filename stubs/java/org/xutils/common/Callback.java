// Stand-in for xUtils3's org.xutils.common.Callback (no registry serves xUtils): the callback
// types that the app's uploads and downloads implement.
package org.xutils.common;

public interface Callback {

	interface CommonCallback<ResultType> extends Callback {

		void onSuccess(ResultType result);

		void onError(Throwable ex, boolean isOnCallback);

		void onCancelled(CancelledException cex);

		void onFinished();
	}

	interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {

		void onWaiting();

		void onStarted();

		void onLoading(long total, long current, boolean isDownloading);
	}

	class CancelledException extends RuntimeException {
	}
}
