/*
 * Hosts the OA web browser: an OaBrowserFragment in R.id.container loads the URL from the
 * launching Intent with a cookie string built from the saved login preferences. The activity also
 * serves as CordovaInterface for plug-ins in the page, sending activity results back to the
 * plug-in that asked and lending them a thread pool. Three weakly referenced handlers let plug-ins
 * and a delayed message act on the UI: title bar show, hide and back, window dimming, and hiding
 * the close button. Leaving from the home page writes the page's requestTs and signature cookies
 * back to spLogin.
 */
package cn.mirero.app.gw.common.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.AssertUtil;
import cn.mirero.app.gw.view.framework.BaseActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * OA浏览器Activity；页面里的 Cordova 插件以它为宿主（CordovaInterface）
 */
public class BrowserActivity extends BaseActivity implements CordovaInterface {

	public static final int COOKIE_TYPE_DEFAULT = 0;
	public static final int COOKIE_TYPE_UPDATE = 1;

	public static final String SP_BROWSER_FILE_NAME = "browser_file";
	public static final String SP_KEY_COOKIE = "cookie";

	public static final String TAG = "BrowserActivity";

	public static final String EXTRA_CURRENT_RUL = "current_url";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_COOKIE_UPDATE_TYPE = "cookie_update";
	public static final String TITLE_NAME = "titlename";

	private Context context = null;
	/**
	 * Acquired in onResume and released in onPause.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private OaBrowserFragment browserFragment = null;
	/**
	 * Receives only the delayed message posted by showCloseBtn.
	 */
	private TimeHandler handler = new TimeHandler(this);

	/**
	 * 插件（WDNaviPlugin）控制标题栏：what 为 2 且 obj 为页面的 WebView 时回到上一页，
	 * 1 隐藏标题栏，0 显示标题栏
	 */
	public Handler titleBarHandler = new TitleBarHandler(this);

	/**
	 * 插件（WDRecordingPlugin）的弹出窗口打开（what 为 1）时页面变暗，关闭（0）时恢复
	 */
	public Handler popWinHandler = new PopWinHandler(this);

	// Cordova: the plug-in that waits for activity results, and the pool plug-ins run work on
	private CordovaPlugin activityResultCallback = null;
	/**
	 * Cached pool: threads are created on demand and idle ones reused for plug-in work.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OaApplication.getInstance().addActivity(BrowserActivity.this);

		initAttr();
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_browser);

		// On a fresh start a new fragment is added; after recreation the restored fragment is
		// looked up instead and linked to this new activity instance.
		if (savedInstanceState == null) {

			browserFragment = new OaBrowserFragment();
			browserFragment.setContenttActivity(this);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, browserFragment).commit();
		} else {
			browserFragment = (OaBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			browserFragment.setContenttActivity(this);
		}
	}

	public void clearWebViewCache() {

		// A failure deleting the WebView databases is printed and the cache directory is still
		// removed.
		try {
			// 清除sqlite
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 网页缓存目录
		File appCacheDir = new File(browserFragment.getAppCachePath());
		Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * Depth-first: children go before their directory because File.delete fails on a non-empty
	 * directory.
	 */
	public void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}

	private void initAttr() {
		context = this;
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Lock");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The clear_cache flag is one-shot: after the cache is cleared it is reset so later starts
		// keep the cache.
		SharedPreferences sp = getSharedPreferences("browser",
				Context.MODE_PRIVATE);
		boolean isClearCache = sp.getBoolean("clear_cache", false);
		if (isClearCache) {
			clearWebViewCache();
			sp.edit().putBoolean("clear_cache", false).commit();
		}

		// 加载URL
		Intent it = getIntent();
		String url = it.getStringExtra(EXTRA_URL);
		String titlename = it.getStringExtra(TITLE_NAME);

		// Removing the URL extra means onStart after returning from another screen does not reload
		// the page.
		it.removeExtra(EXTRA_URL);
		if (url != null) {

			// Rebuilt from spLogin on every load, so it carries values stored by updateCookie on
			// an earlier exit.
			String strCookie = getCookieString();
			OaBrowserFragment.BrowserCookie cookie = new OaBrowserFragment.BrowserCookie(
					strCookie);

			HashMap<String, String> mapCookies = cookie.toMapValue();
			for (String key : mapCookies.keySet()) {
				String value = mapCookies.get(key);
			}

			browserFragment.setLoadUrl(url);
			browserFragment.setTitlename(titlename);
			browserFragment.setBrowserCookie(cookie);
			browserFragment.load();

		}
	}

	@Override
	protected boolean IsShowLogin() {
		return false;
	}

	/**
	 * requestTs is URL-decoded and stripped of double quotes and outer spaces, e.g. %2212345%22 is
	 * saved as 12345. Both values are stored only when both are non-empty and decoding worked, so
	 * a partial pair never replaces the saved one.
	 */
	private void updateCookie(OaBrowserFragment.BrowserCookie cookie) {
		AssertUtil.assertNotNull(cookie);

		HashMap<String, String> cookieMap = cookie.toMapValue();
		String signature = cookieMap.get("signature");
		String requestTs = cookieMap.get("requestTs");

		OaApplication app = (OaApplication) getApplication();

		SharedPreferences.Editor editor = app.spLogin.edit();

		if (requestTs != null && signature != null && !requestTs.equals("")
				&& !signature.equals("")) {
			try {
				requestTs = java.net.URLDecoder.decode(requestTs, "UTF-8")
						.replace("\"", "").trim();
			} catch (UnsupportedEncodingException e) {
				requestTs = null;
				e.printStackTrace();
			}

			if (requestTs != null) {
				editor.putString("requestTs", requestTs);
				editor.putString("signature", signature);
			}
		}
		editor.commit();
	}

	/**
	 * Builds name=value; pairs from spLogin in a fixed order, URL-encoding each value as UTF-8 and
	 * skipping absent keys. Some values appear under two names: appVersion as appVerion and
	 * appVersion, deviceId as devid and deviceId. The trailing semicolon is cut, e.g.
	 * userId=u1;vid=v2; becomes userId=u1;vid=v2, and with no saved keys the result is empty.
	 */
	private String getCookieString() {
		StringBuffer sb = new StringBuffer();
		OaApplication app = (OaApplication) getApplication();

		String authNum = app.spLogin.getString("AuthUser_AuthNum", null);
		if (authNum != null) {
			try {
				sb.append("AuthUser_AuthNum="
						+ java.net.URLEncoder.encode(authNum, "UTF-8") + ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String userId = app.spLogin.getString("userId", null);
		if (userId != null) {
			try {
				sb.append("userId="
						+ java.net.URLEncoder.encode(userId, "UTF-8") + ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String vid = app.spLogin.getString("vid", null);
		if (vid != null) {
			try {
				sb.append("vid=" + java.net.URLEncoder.encode(vid, "UTF-8")
						+ ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String devid = app.spLogin.getString("deviceId", null);
		if (devid != null) {
			try {
				sb.append("devid=" + java.net.URLEncoder.encode(devid, "UTF-8")
						+ ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String appVerion = app.spLogin.getString("appVersion", null);
		if (appVerion != null) {
			try {
				sb.append("appVerion="
						+ java.net.URLEncoder.encode(appVerion, "UTF-8") + ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String authMac = app.spLogin.getString("AuthUser_AuthMAC", null);
		if (authMac != null) {
			try {
				sb.append("AuthUser_AuthMAC="
						+ java.net.URLEncoder.encode(authMac, "UTF-8") + ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String appVersion = app.spLogin.getString("appVersion", null);
		if (appVerion != null) {
			try {
				sb.append("appVersion="
						+ java.net.URLEncoder.encode(appVersion, "UTF-8") + ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String requestTs = app.spLogin.getString("requestTs", null);
		if (requestTs != null) {
			try {
				sb.append("requestTs="
						+ java.net.URLEncoder.encode(requestTs, "UTF-8") + ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String signature = app.spLogin.getString("signature", null);
		if (signature != null) {
			try {
				sb.append("signature="
						+ java.net.URLEncoder.encode(signature, "UTF-8") + ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String deviceId = app.spLogin.getString("deviceId", null);
		if (deviceId != null) {
			try {
				sb.append("deviceId="
						+ java.net.URLEncoder.encode(deviceId, "UTF-8") + ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String appKey = app.spLogin.getString("appKey", null);
		if (appKey != null) {
			try {
				sb.append("appKey="
						+ java.net.URLEncoder.encode(appKey, "UTF-8") + ";");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String cookie = "";
		if (sb.length() > 0)
			cookie = sb.substring(0, sb.length() - 1);

		return cookie;
	}

	@Override
	public void onPause() {

		super.onPause();

		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Acquired on each resume and released on each pause, so the lock is held only while the
		// page is in front.
		wakeLock.acquire();
		wakeLock.setReferenceCounted(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Deprecated
	private void showCloseBtn() {
		browserFragment.showCloseBtn();

		// Hides the close button again after five seconds through TimeHandler.
		handler.sendEmptyMessageDelayed(0, 5 * 1000);
	}

	@Deprecated
	private void hideCloseBtn() {
		browserFragment.hideCloseBtn();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it first leaves a full-screen custom view, else steps back in
		// page history, and only on the home page closes through finishSelf so cookies are saved.
		// Other keys get the default handling.
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (browserFragment.isFullScreen()) {
				browserFragment.hideCustomView();
			} else {
				if (!browserFragment.isHomePage()) {
					browserFragment.goBackHistory();
				} else {
					finishSelf();
				}
			}
			flag = true;

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	void finishSelf() {
		// Writes the cookie back only when the fragment reports it changed; used by the back key
		// and by the title bar handler.
		OaBrowserFragment.BrowserCookie cookie = browserFragment
				.getBrowserCookie();
		if (cookie != null) {
			String value = cookie.toStringVlaue();
			if (value != null && browserFragment.isCookieUpdate())
				updateCookie(browserFragment.getBrowserCookie());
		}

		finish();
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		// Registers the plug-in before launching so onActivityResult can route the answer to it.
		setActivityResultCallback(command);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * The plug-in stays registered after a result, so a chain of results (camera, then crop)
	 * reaches the same plug-in until another one registers.
	 */
	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Messages from plug-ins are not handled here; null is returned for every id.
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 交给请求结果的插件
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode,
					intent);
		}
	}

	/**
	 * Holds the activity weakly, so a message handled after the activity is gone neither keeps it
	 * alive nor acts.
	 */
	private static class TitleBarHandler extends Handler {

		private WeakReference<BrowserActivity> mWref = null;

		public TitleBarHandler(BrowserActivity activity) {
			mWref = new WeakReference<BrowserActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BrowserActivity activity = mWref.get();
			if (activity == null) {
				return;
			}
			View titleBar = activity.findViewById(R.id.browser_title_bar);
			// The back case needs the page's WebView in obj; a what of 2 without it matches no
			// branch and does nothing.
			if (msg.what == 2 && msg.obj instanceof WebView) {
				// 上一页；已是第一页时关闭浏览器，同标题栏的返回键
				WebView webView = (WebView) msg.obj;
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					activity.finishSelf();
				}
			} else if (msg.what == 1 && titleBar != null) {
				titleBar.setVisibility(View.GONE);
			} else if (msg.what == 0 && titleBar != null) {
				titleBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private static class PopWinHandler extends Handler {

		private WeakReference<BrowserActivity> mWref = null;

		public PopWinHandler(BrowserActivity activity) {
			mWref = new WeakReference<BrowserActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BrowserActivity activity = mWref.get();
			if (activity != null) {
				WindowManager.LayoutParams params = activity.getWindow()
						.getAttributes();
				// Any what other than 1 restores full opacity: 1 gives alpha 0.5, while 0 or 3
				// give 1.0.
				params.alpha = msg.what == 1 ? 0.5f : 1.0f;
				activity.getWindow().setAttributes(params);
			}
		}
	}

	/**
	 * Ignores the message contents: each message hides the close button while the activity is
	 * still alive.
	 */
	private static class TimeHandler extends Handler {

		private WeakReference<BrowserActivity> mWref = null;

		public TimeHandler(BrowserActivity activity) {
			mWref = new WeakReference<BrowserActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			BrowserActivity activity = mWref.get();
			if (activity != null) {
				activity.hideCloseBtn();
			}
		}
	}
}
