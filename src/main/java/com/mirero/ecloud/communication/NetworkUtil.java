/*
 * Sorts the active network, read through the app context's ConnectivityManager, into one of three
 * strings.
 */
package com.mirero.ecloud.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirero.ecloud.ECloudApp;

/**
 * 当前网络类型，调用方按字符串比较。
 */
public class NetworkUtil {

	/**
	 * @return "wifi"、"mobile"（含其他已连接的非 WiFi 网络）或 "none"（无连接）
	 */
	public static String isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) ECloudApp.i()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and the absence of an active network both lead to "none".
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that exists but is still connecting also counts as "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return "mobile";
	}
}
