/*
 * Singleton over the application context whose one public call wipes WebView databases, cache
 * directories and all cookies.
 */
package cn.mirero.app.gw.view.util;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.File;

/**
 * 清除 WebView 的缓存和 Cookie(换用户登录、清理缓存时调用)
 */
public class WebViewUtil {

	private static WebViewUtil instance;

	private Context context;

	private WebViewUtil(Context context) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	public static synchronized WebViewUtil getInstance(Context context) {
		if (instance == null) {
			instance = new WebViewUtil(context);
		}
		return instance;
	}

	public void clearWebViewCache() {
		// 清除 WebView 数据库
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		// 浏览器页面缓存目录(与 OaBrowserFragment 的 appCacheDir 相同)
		deleteFile(context.getDir("cache", Context.MODE_PRIVATE));
		// WebView 自己的缓存目录
		deleteFile(new File(context.getCacheDir(), "webviewCache"));
		deleteFile(new File(context.getCacheDir(), "org.chromium.android_webview"));
		// 上一个用户的 Cookie
		CookieManager cookieManager = CookieManager.getInstance();
		// Removal runs without a completion callback. flush then persists the cookie store.
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
	}

	/**
	 * 先删除子文件，再删除目录下的空目录；目录本身保留
	 */
	private void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			// The recursive call empties each child first, so the following delete, which only
			// succeeds on files and empty directories, can remove it. The directory passed in is
			// kept, and a directory made by getDir is only emptied.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
					f.delete();
				}
			}
		}
	}
}
