/*
 * Static wrappers over android.util.Log for the info, debug, warning and error levels, each
 * passing the tag through unchanged; the private constructor keeps the class from being
 * instantiated.
 */
package cn.mirero.app.gw.common.util;

import android.util.Log;

/**
 * 日志工具类：按 tag 输出到 android.util.Log，空消息输出为 "null"。
 */
public class LogUtil {

	private LogUtil() {
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
