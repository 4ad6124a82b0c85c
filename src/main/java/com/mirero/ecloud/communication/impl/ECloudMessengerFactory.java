/*
 * Looks up the IM server address and the newest client version over HTTP, and keeps them in one
 * process-wide instance. A caller runs initService off the main thread, and the getters hold the
 * parsed server address only after it returns true. The version and upgrade URL are stored in the
 * same step, and are empty strings when the reply lacks them.
 */
package com.mirero.ecloud.communication.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mirero.ecloud.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * 查询 IM 服务器的地址与最新版本。
 * 查询地址取偏好（R.string.packagename 文件）中的 im_directory_url，没有时取字符串资源 im_directory_url。
 * 对该地址 GET，应答为 key=value 文本：serviceip、serviceport、version（形如 3.01.000）、upgradeurl。
 */
public class ECloudMessengerFactory {

	private static final String TAG = "ECloudMessengerFactory";
	/**
	 * Used for both connecting and reading, in milliseconds, so a directory server that stops
	 * answering makes the query fail instead of blocking without end.
	 */
	private static final int TIMEOUT = 15000;

	private static ECloudMessengerFactory instance;

	/**
	 * These stay null or 0 until the first successful initService, and a failed call leaves
	 * earlier values in place.
	 */
	private String serviceip;
	private int serviceport;
	private String upgradeVer;
	private String upgradeUrl;

	public static synchronized ECloudMessengerFactory getInstance() {
		if (instance == null) {
			instance = new ECloudMessengerFactory();
		}
		return instance;
	}

	/**
	 * 阻塞查询，不可在主线程调用。
	 *
	 * @return 得到了服务器地址为 true
	 */
	public boolean initService(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
		String address = prefs.getString("im_directory_url",
				context.getResources().getString(R.string.im_directory_url));
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, address + " answered " + connection.getResponseCode());
				return false;
			}
			Properties properties = new Properties();
			InputStream in = connection.getInputStream();
			try {
				properties.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
			String ip = properties.getProperty("serviceip", "").trim();
			// A non-numeric port throws NumberFormatException, which the catch below turns into
			// false. A missing key gives 0, which the check then rejects.
			int port = Integer.parseInt(properties.getProperty("serviceport", "0").trim());
			if (ip.length() == 0 || port <= 0) {
				Log.w(TAG, address + " gave no server address");
				return false;
			}
			// The fields are written only after both checks pass, so a rejected reply never
			// overwrites earlier values.
			serviceip = ip;
			serviceport = port;
			upgradeVer = properties.getProperty("version", "").trim();
			upgradeUrl = properties.getProperty("upgradeurl", "").trim();
			return true;
		} catch (Exception e) {
			Log.w(TAG, "query " + address + " failed: " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public String getServiceip() {
		return serviceip;
	}

	public int getServiceport() {
		return serviceport;
	}

	public String getUpgradeVer() {
		return upgradeVer;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}
}
