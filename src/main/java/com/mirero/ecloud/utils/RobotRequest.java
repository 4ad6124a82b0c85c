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
import java.net.URLEncoder;

/**
 * 机器人语音提问
 * Sends a recorded voice question to the robot server at R.string.robot_voice_url, which answers
 * with the recognized text of the question.
 */
public final class RobotRequest {

	private RobotRequest() {
	}

	/**
	 * The query of a voice question: the asking user, the audio format and the file's size.
	 */
	public static String CreateVoiceParms(String userid, File file) {
		try {
			return "userid=" + URLEncoder.encode(userid, "UTF-8") + "&format=amr&length=" + file.length();
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Posts the voice file with params and returns the recognized text, null when the server does
	 * not accept it.
	 */
	public static String post(String params, File file, Context context) throws IOException {
		URL url = new URL(context.getResources().getString(R.string.robot_voice_url) + "?" + params);
		HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
		InputStream in = null;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "audio/amr");
			conn.setFixedLengthStreamingMode(file.length());
			OutputStream out = conn.getOutputStream();
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream reply = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			while ((len = reply.read(buffer)) != -1) {
				text.write(buffer, 0, len);
			}
			reply.close();
			return text.toString("UTF-8").trim();
		} finally {
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}
}
