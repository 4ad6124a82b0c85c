// Stand-in for xUtils3's org.xutils.HttpManager (no registry serves xUtils). post() sends the
// request with okhttp3 off the main thread and calls the callback on the main thread, as xUtils
// does: a multipart form for the body's files, or, when a save path is set, a download into that
// file with progress (the result is the File); otherwise the result is the response text.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class HttpManager {

	private final OkHttpClient client = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public <T> void post(final RequestParams params, final Callback.CommonCallback<T> callback) {
		RequestBody body;
		if (params.getFileParams().isEmpty()) {
			body = RequestBody.create(null, new byte[0]);
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
				File file = entry.getValue();
				multipart.addFormDataPart(entry.getKey(), file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file));
			}
			body = multipart.build();
		}
		final Request request = new Request.Builder().url(params.getUri()).post(body).build();
		if (callback instanceof Callback.ProgressCallback) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					((Callback.ProgressCallback<T>) callback).onWaiting();
					((Callback.ProgressCallback<T>) callback).onStarted();
				}
			});
		}
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliverError(callback, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					ResponseBody responseBody = response.body();
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code() + " " + response.message());
					}
					Object result;
					if (params.getSaveFilePath() == null) {
						result = responseBody.string();
					} else {
						result = save(responseBody, new File(params.getSaveFilePath()), callback);
					}
					deliverSuccess(callback, (T) result);
				} catch (IOException e) {
					deliverError(callback, e);
				} finally {
					response.close();
				}
			}
		});
	}

	private <T> File save(ResponseBody responseBody, File file, Callback.CommonCallback<T> callback)
			throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		final long total = responseBody.contentLength();
		InputStream in = responseBody.byteStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				if (callback instanceof Callback.ProgressCallback) {
					final Callback.ProgressCallback<T> progress = (Callback.ProgressCallback<T>) callback;
					final long loaded = current;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							progress.onLoading(total, loaded, true);
						}
					});
				}
			}
		} finally {
			out.close();
		}
		return file;
	}

	private <T> void deliverSuccess(final Callback.CommonCallback<T> callback, final T result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onSuccess(result);
				} catch (Throwable ex) {
					// xUtils reports an exception thrown by onSuccess as an error "on callback".
					callback.onError(ex, true);
				}
				callback.onFinished();
			}
		});
	}

	private <T> void deliverError(final Callback.CommonCallback<T> callback, final Throwable ex) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(ex, false);
				callback.onFinished();
			}
		});
	}
}
