/*
 * Each call to upload starts its own thread, so the listener is called on that thread, not on the
 * caller's. The thread streams the file as the body of a POST, calling onTransferred after each
 * 4096-byte chunk, then reads the whole reply; onError ends the upload on a missing file, a
 * non-200 answer or any IOException.
 */
package com.mirero.ecloud.utils;

import android.content.Context;

import com.mirero.ecloud.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 头像上传
 * Uploads the user's portrait file to R.string.albumupload_url (?userid=&time=&rc=, rc being the
 * CRC8 of user id and time) on a thread of its own, reporting progress in percent and the server's
 * answer to the listener.
 */
public class AlbumUpLoad {

	public interface UploadListener {
		void onSuccess(String resultMsg);

		void onTransferred(int num);

		void onError();

		void onCancel();
	}

	private final UploadListener listener;
	private final Context context;

	public AlbumUpLoad(UploadListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	/**
	 * The three query values are appended as given, without URL encoding.
	 */
	public void upload(final String userid, final String time, final String crc, final String localFile) {
		new Thread("AlbumUpLoad") {
			@Override
			public void run() {
				File file = new File(localFile);
				// A missing file is reported before any connection is opened.
				if (!file.exists()) {
					listener.onError();
					return;
				}
				HttpURLConnection conn = null;
				InputStream in = null;
				try {
					URL url = new URL(context.getResources().getString(R.string.albumupload_url) + "?userid=" + userid
							+ "&time=" + time + "&rc=" + crc);
					conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "image/jpeg");
					// The body streams without being buffered whole, and the length is fixed up
					// front; a file that changes size while sending makes the write or close fail,
					// which ends in onError.
					conn.setFixedLengthStreamingMode(file.length());
					OutputStream out = conn.getOutputStream();
					in = new FileInputStream(file);
					byte[] buffer = new byte[4096];
					long sent = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						sent += len;
						// A 10000-byte file reports 40 after the first chunk (4096 * 100 / 10000);
						// Math.max keeps the division defined if the length reads 0.
						listener.onTransferred((int) (sent * 100 / Math.max(1, file.length())));
					}
					out.close();
					// The request completes here, after the body is closed, so the status code
					// reflects the whole upload.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.onError();
						return;
					}
					InputStream reply = conn.getInputStream();
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					while ((len = reply.read(buffer)) != -1) {
						text.write(buffer, 0, len);
					}
					reply.close();
					// The reply is decoded as UTF-8 whatever charset the server declares.
					listener.onSuccess(text.toString("UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
					listener.onError();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
