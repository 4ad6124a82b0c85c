package com.mirero.ecloud.utils;

import android.content.Context;

import com.mirero.ecloud.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 飞机大联动图片上传
 * Client of the flight-photo upload server at R.string.mmtf_url. Every reply is a JSON object with
 * a "code" ("10000" success for token, offset and upload; the verification answers "000" when the
 * flight's pictures are accepted):
 * POST {url}/token with the image's JSON gives "token"; GET {url}/offset?token= gives "offset", the
 * bytes the server already holds; POST {url}/upload?token=&offset= takes the file's bytes from the
 * offset on; POST {url}/verify with the flight's JSON checks the uploaded set.
 */
public class MmtfHttpUtil {

	public interface MmtfUploadListener {
		void onTransferred(long total, long pos);

		void onUploadSuccess();

		void onUploadFail();
	}

	private static final int TIMEOUT = 15000;
	private final MmtfUploadListener listener;

	public MmtfHttpUtil(MmtfUploadListener listener) {
		this.listener = listener;
	}

	/**
	 * A new upload token for the image described by json, "" when the server gives none.
	 */
	public String getToken(String json, Context context) {
		try {
			JSONObject reply = new JSONObject(request(context, "/token", "POST", json.getBytes("UTF-8")));
			if ("10000".equals(reply.optString("code"))) {
				return reply.optString("token", "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The number of bytes the server holds for token, -1 when it cannot tell.
	 */
	public int getoffset(Context context, String token) {
		try {
			JSONObject reply = new JSONObject(request(context, "/offset?token=" + URLEncoder.encode(token, "UTF-8"),
					"GET", null));
			if ("10000".equals(reply.optString("code"))) {
				return reply.optInt("offset", -1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Sends length bytes of the file at path from offset on and returns the server's code ("" when
	 * the transfer failed). Progress goes to the listener as (total, sent).
	 */
	public String upload(Context context, long length, String token, String path, int offset) {
		HttpURLConnection conn = null;
		RandomAccessFile file = null;
		try {
			URL url = new URL(context.getResources().getString(R.string.mmtf_url) + "/upload?token="
					+ URLEncoder.encode(token, "UTF-8") + "&offset=" + offset);
			conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(length);
			file = new RandomAccessFile(path, "r");
			file.seek(offset);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			long sent = 0;
			int len;
			while (sent < length && (len = file.read(buffer, 0, (int) Math.min(buffer.length, length - sent))) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				listener.onTransferred(length, sent);
			}
			out.flush();
			out.close();
			String code = new JSONObject(readAll(conn.getInputStream())).optString("code", "");
			if ("10000".equals(code)) {
				listener.onUploadSuccess();
			} else {
				listener.onUploadFail();
			}
			return code;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		listener.onUploadFail();
		return "";
	}

	/**
	 * Asks the server to check the flight's uploaded pictures; returns its code, "" when there is
	 * no answer.
	 */
	public String verifyimages(String json, Context context) {
		try {
			return new JSONObject(request(context, "/verify", "POST", json.getBytes("UTF-8"))).optString("code", "");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	private String request(Context context, String path, String method, byte[] body) throws IOException {
		URL url = new URL(context.getResources().getString(R.string.mmtf_url) + path);
		HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
