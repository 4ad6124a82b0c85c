/*
 * Static helpers, never instantiated, for checking connectivity and validating web addresses.
 */
package cn.mirero.app.gw.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvaliable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null and counts as offline; a network that exists but
		// is not yet connected also returns false.
		return info != null && info.isConnected();
	}

	/**
	 * 是否是合法的 http/https 地址
	 */
	public static boolean isLegalUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			URL u = new URL(url.trim());
			String protocol = u.getProtocol();
			return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
					&& !TextUtils.isEmpty(u.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}
}
