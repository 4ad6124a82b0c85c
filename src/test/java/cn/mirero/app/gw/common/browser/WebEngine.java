package cn.mirero.app.gw.common.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowWebView;

import cn.mirero.app.gw.App;
import cn.mirero.app.gw.Host;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.GestureWebView;

/**
 * The web engine under the app's browser, played for a test (Robolectric's WebView loads no pages):
 * it fetches the page the browser asked for from the stand-in backend with the cookies the browser
 * set, calls the fragment's clients as the engine does (onPageStarted, onReceivedTitle,
 * onPageFinished, shouldOverrideUrlLoading), runs what the page's scripts do (cordova.js's bridge
 * start and polls, the call of local_obj after the page is loaded) and calls the page's plug-ins
 * through Cordova's plug-in manager, reading their results from the bridge as cordova.js does.
 */
public final class WebEngine {

	/** A plug-in result as cordova.js receives it. */
	public static final class Reply {
		/** Cordova's PluginResult.Status ordinal: 1 OK, 7 INVALID_ACTION, 9 ERROR... */
		public final int status;
		public final boolean ok, keep;
		/** A string result, the JSON text of an object or array, "t"/"f", a number, or null. */
		public final String message;

		Reply(int status, boolean ok, boolean keep, String message) {
			this.status = status;
			this.ok = ok;
			this.keep = keep;
			this.message = message;
		}

		@Override
		public String toString() {
			return (ok ? "S" : "F") + status + " " + message;
		}
	}

	public final BrowserActivity activity;
	public final GestureWebView view;
	/** The last page fetched. */
	public String url, html;
	public int httpStatus;

	private int secret = -1;
	private int callbacks;
	private final List<String[]> replies = new ArrayList<>();
	private HandlerThread bridge;

	/**
	 * From the app's start: logs in, taps the first notice of the office home's list and loads the
	 * page that the browser opens for it.
	 */
	public static WebEngine openNotice() throws Exception {
		return new WebEngine(tapNotice(App.login())).load();
	}

	/** Taps the first notice of the office home's list; the browser that opens for it. */
	public static BrowserActivity tapNotice(OfficeFragmentActivity office) throws Exception {
		ViewGroup notices = (ViewGroup) office.findViewById(R.id.index_home_notice_list);
		Host.waitFor(() -> notices.getChildCount() > 0, 10000);
		notices.getChildAt(0).performClick();
		return App.waitFor(BrowserActivity.class, 5000);
	}

	public WebEngine(BrowserActivity activity) {
		this.activity = activity;
		this.view = (GestureWebView) activity.findViewById(R.id.browser);
	}

	private WebViewClient client() {
		return shadowOf(view).getWebViewClient();
	}

	private WebChromeClient chrome() {
		return shadowOf(view).getWebChromeClient();
	}

	/** Loads what the browser last asked the web view to load. */
	public WebEngine load() throws Exception {
		return load(shadowOf(view).getLastLoadedUrl());
	}

	/**
	 * Loads a page: fetches it with the cookies the browser holds for it (a redirect is followed as
	 * a new navigation), then tells the browser as the engine does and starts the page's cordova.js.
	 */
	public WebEngine load(String pageUrl) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(pageUrl).openConnection();
		c.setInstanceFollowRedirects(false);
		String cookie = CookieManager.getInstance().getCookie(pageUrl);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		httpStatus = c.getResponseCode();
		String disposition = c.getHeaderField("Content-Disposition");
		if (disposition != null && disposition.startsWith("attachment")) {
			// a download: the browser's download listener gets it, the page stays
			shadowOf(view).getDownloadListener().onDownloadStart(pageUrl, view.getSettings().getUserAgentString(),
					disposition, c.getContentType(), c.getContentLengthLong());
			c.disconnect();
			Host.waitFor(() -> true, 0);
			return this;
		}
		if (httpStatus / 100 == 3) {
			// each address of a redirect starts loading in turn
			String location = new URL(new URL(pageUrl), c.getHeaderField("Location")).toString();
			c.disconnect();
			client().onPageStarted(view, pageUrl, null);
			Host.waitFor(() -> true, 0);
			return activity.isFinishing() ? this : load(location);
		}
		InputStream in = httpStatus < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(out);
			in.close();
		}
		url = pageUrl;
		html = out.toString(StandardCharsets.UTF_8);
		shadowOf(view).pushEntryToHistory(pageUrl);
		client().onPageStarted(view, pageUrl, null);
		Host.waitFor(() -> true, 0);
		if (activity.isFinishing()) {
			return this;
		}
		chrome().onProgressChanged(view, 100);
		Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html);
		chrome().onReceivedTitle(view, title.find() ? title.group(1) : pageUrl);
		client().onPageFinished(view, pageUrl);
		runLoadedScript();
		// cordova.js: the bridge secret, polling for results
		URL u = new URL(pageUrl);
		secret = Integer.parseInt(prompt(u.getProtocol() + "://" + u.getHost(), "", "gap_init:0"));
		replies.clear();
		Host.waitFor(() -> true, 0);
		return this;
	}

	/** The page's script that the browser runs when a page is loaded: the second title, if any. */
	private void runLoadedScript() throws Exception {
		String js = shadowOf(view).getLastLoadedUrl();
		if (js == null || !js.startsWith("javascript:") || !js.contains("secondtitle")) {
			return;
		}
		Matcher m = Pattern.compile("<secondtitle>(.*?)</secondtitle>", Pattern.DOTALL).matcher(html);
		if (m.find()) {
			callJs("local_obj", "showSubHeading", m.group(1));
		} else {
			callJs("local_obj", "showHeading");
		}
	}

	/**
	 * Calls a method of an object the browser gave the page (addJavascriptInterface) as the
	 * engine does: only methods marked @JavascriptInterface are seen by the page. Returns false when
	 * the page sees no such method (the script fails).
	 */
	private boolean callJs(String object, String method, Object... args) throws Exception {
		Object o = shadowOf(view).getJavascriptInterface(object);
		if (o == null) {
			return false;
		}
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length
					&& m.isAnnotationPresent(JavascriptInterface.class)) {
				m.setAccessible(true);
				m.invoke(o, args);
				Host.waitFor(() -> true, 0);
				return true;
			}
		}
		return false;
	}

	/** The user taps a link on the page: the browser decides, else the engine loads it. */
	public WebEngine tap(String link) throws Exception {
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
		String before = shadowOf(view).getLastLoadedUrl();
		boolean handled = client().shouldOverrideUrlLoading(view, link);
		Host.waitFor(() -> true, 0);
		String now = shadowOf(view).getLastLoadedUrl();
		if (!handled) {
			return load(link);
		}
		if (now != null && !now.equals(before) && now.startsWith("http")) {
			return load(now);
		}
		return this;
	}

	/**
	 * The page asks for the device's location (navigator.geolocation): the engine asks the browser
	 * for its origin. Returns the answers (allowed or not) the browser has given so far.
	 */
	public List<Boolean> askLocation() throws Exception {
		List<Boolean> answers = new ArrayList<>();
		URL u = new URL(url);
		chrome().onGeolocationPermissionsShowPrompt(u.getProtocol() + "://" + u.getHost(),
				(origin, allow, retain) -> answers.add(allow));
		Host.waitFor(() -> true, 0);
		return answers;
	}

	/**
	 * The request that the browser sent to another app of the device (the camera) for a result;
	 * the test plays that app and answers with {@link #answer}.
	 */
	public Intent sentOut() {
		shadowOf(activity.getApplication()).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** The other app's answer to a request of the browser. */
	public void answer(Intent request, int resultCode, Intent data) throws Exception {
		shadowOf(activity).receiveResult(request, resultCode, data);
		Host.waitFor(() -> true, 0);
	}

	/** An activity that the browser started for a result has finished: App hands its result back. */
	public void result(Activity finished) throws Exception {
		App.front();
		Host.waitFor(() -> true, 0);
	}

	private String prompt(String origin, String message, String defaultValue) {
		JsPromptResult r = new JsPromptResult(res -> {
		});
		chrome().onJsPrompt(view, origin, message, defaultValue, r);
		return r.getStringResult();
	}

	/**
	 * Calls an action of a plug-in as the page's script does: through the plug-in manager with the
	 * service name of res/xml/config.xml, a new callback id and the JSON arguments. Returns the id.
	 */
	public String exec(String service, String action, String args) throws Exception {
		String id = service + (++callbacks);
		view.pluginManager.exec(service, action, id, args);
		Host.waitFor(() -> true, 0);
		return id;
	}

	/**
	 * Calls an action of a plug-in as {@link #exec} does, but on the engine's JavaBridge thread,
	 * where the engine runs the calls of cordova.js's bridge object (_cordovaNative.exec).
	 */
	public String execOnBridge(String service, String action, String args) throws Exception {
		if (bridge == null) {
			bridge = new HandlerThread("JavaBridge");
			bridge.start();
		}
		String id = service + (++callbacks);
		CountDownLatch done = new CountDownLatch(1);
		new Handler(bridge.getLooper()).post(() -> {
			view.pluginManager.exec(service, action, id, args);
			done.countDown();
		});
		done.await(5, TimeUnit.SECONDS);
		Host.waitFor(() -> true, 0);
		return id;
	}

	/** The results the page has received for a callback so far (cordova.js polls the bridge). */
	public List<Reply> replies(String callbackId) {
		poll();
		List<Reply> list = new ArrayList<>();
		for (String[] r : replies) {
			if (r[0].equals(callbackId)) {
				list.add(parse(r[1]));
			}
		}
		return list;
	}

	/** The first result of a callback, waiting for it up to the time given; null if none came. */
	public Reply reply(String callbackId, long millis) throws Exception {
		Host.waitFor(() -> !replies(callbackId).isEmpty(), millis);
		List<Reply> list = replies(callbackId);
		return list.isEmpty() ? null : list.get(0);
	}

	public Reply reply(String callbackId) throws Exception {
		return reply(callbackId, 0);
	}

	private void poll() {
		if (secret < 0) {
			return;
		}
		String s;
		while ((s = prompt(url, "", "gap_poll:" + secret)) != null && s.length() > 0) {
			int i = 0;
			while (i < s.length() && s.charAt(i) != '*') {
				int sp = s.indexOf(' ', i);
				int len = Integer.parseInt(s.substring(i, sp));
				String msg = s.substring(sp + 1, sp + 1 + len);
				i = sp + 1 + len;
				if (msg.charAt(0) == 'S' || msg.charAt(0) == 'F') {
					int a = msg.indexOf(' ');
					int b = msg.indexOf(' ', a + 1);
					replies.add(new String[] { msg.substring(a + 1, b), msg.substring(0, a) + " " + msg.substring(b + 1) });
				}
			}
		}
	}

	/** "S01 payload": success, keep callback, status, then the encoded message. */
	private static Reply parse(String m) {
		int sp = m.indexOf(' ');
		int status = Integer.parseInt(m.substring(2, sp));
		String p = m.substring(sp + 1);
		String message;
		if (p.isEmpty() || p.equals("N")) {
			message = null;
		} else if (p.charAt(0) == 's' || p.charAt(0) == 'n') {
			message = p.substring(1);
		} else {
			message = p;
		}
		return new Reply(status, m.charAt(0) == 'S', m.charAt(1) == '1', message);
	}
}
