/*
 * Hosts a Cordova web view in a fragment. It loads a page with stored cookies, shows title,
 * progress and back/close controls, and hands attachments to the system download manager. Setup
 * follows the lifecycle: onAttach keeps the activity, onCreate the cookie manager and cache
 * directory, onCreateView the views, and onViewCreated the Cordova clients and settings; load()
 * then loads the URL or shows the retry view. The view client routes link taps, sends the login
 * page to LoginActivity and keeps the first page's cookies. Each finished page gets a script whose
 * local_obj calls reach UiHandler, which switches the heading on the main thread.
 */
package cn.mirero.app.gw.common.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.common.util.TimeUtil;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.util.NetworkUtil;
import cn.mirero.app.gw.view.util.NotifyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;

/**
 * Provide a simple browser
 */
public class OaBrowserFragment extends Fragment implements View.OnClickListener {

	// debug
	private static final String TAG = "OaBrowserFragment";

	/**
	 * The host activity, taken in onCreate; dialogs, toasts, cookie sync and the network check all
	 * use it, so none of them work before onCreate.
	 */
	private Context context = null;

	// content activity
	private Activity contentActivity = null;

	// UI events posted to the handler

	public static final int UI_SHOW_WONDLOAD_NOTIFY = 0;
	public static final int UI_SHOW_WONDLOAD_ERROR = 1;
	public static final int UI_CHANGE_SINGLE_HEADING_MODE = 2;
	public static final int UI_CHANGE_SUB_HEADING = 3;

	// views
	private WebView webView = null;

	/**
	 * Retry view that checkNetWork shows instead of the web view when there is no network; tapping
	 * it runs the check and the load again.
	 */
	private View resetView = null;

	private TextView tvClose = null;

	/**
	 * Shown on page start and by the network check, hidden on page finish or error, and faded in
	 * and out by onProgressChanged.
	 */
	private ProgressBar mProgressBar = null;
	
	private ImageView imageBack = null;
	
	private ImageView imageShare = null;
	
	// single title mode
	private TextView singleTitle = null;

	// due title mode
	private View dueTitleContainer = null;
	private TextView dueTitleMain = null;
	private TextView dueTitleCounterpart = null;

	// data
	private String appCacheDir = null;

	/**
	 * True while the chrome client shows a full-screen custom view; onPause reads it to leave full
	 * screen.
	 */
	private boolean isFullScreen = false;

	private String url = null;

	/**
	 * When not null, it replaces every page title the chrome client receives.
	 */
	private String titlename;

	/**
	 * Cookies pushed into the cookie manager for the URL before each load; replaced once by the
	 * cookies of the first finished page.
	 */
	private BrowserCookie browserCookie = null;

	/**
	 * Set by the first onPageFinished, so browserCookie is replaced only once per fragment.
	 */
	private boolean isCookieUpdate = false;

	// cookie manager
	private CookieManager mgr = null;
	/**
	 * Cookie string of the last finished page, sent as the Cookie header of attachment downloads;
	 * a page without cookies leaves the previous value.
	 */
	private String currentCookie = null;
	
	public static String browserDownloadFile;

	/**
	 * ShowPicPlugin opens the picture viewer only while this is true and clears it when it opens
	 * one; ShowPicActivity sets it back when it closes.
	 */
	public static boolean isOpen = true;
	
	public Activity getContenttActivity() {
		return contentActivity;
	}

	public void setContenttActivity(Activity contenttActivity) {
		this.contentActivity = contenttActivity;
	}

	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	public String getLoadUrl() {
		return url;
	}

	public void setLoadUrl(String homeUrl) {
		this.url = homeUrl;
	}

	public BrowserCookie getBrowserCookie() {
		return this.browserCookie;
	}

	public void setBrowserCookie(BrowserCookie browserCookie) {
		this.browserCookie = browserCookie;
	}

	/**
	 * True when the web view has no back history, that is, the first page is showing; needs
	 * onCreateView to have run.
	 */
	public boolean isHomePage() {
		return !webView.canGoBack();
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * Leaves full-screen video through the chrome client; when no custom view is showing,
	 * onHideCustomView only clears isFullScreen.
	 */
	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	/**
	 * Call only after onCreateView, as the network check touches the retry view and the web view.
	 */
	public void load() {
		checkNetWork();
	}

	public String getAppCachePath() {
		return appCacheDir;
	}

	// helper
	private void updateCookies(String host) {
		// Without a cookie object nothing is written; with one, each pair is set for the given URL
		// and then synced, so the following load sends them.
		if (browserCookie != null) {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			this.browserCookie.updateCookies(host, cookieManager);
			CookieSyncManager.getInstance().sync();
		}
	}

	// back view control
	@Deprecated
	public void showCloseBtn() {
		// Also called from onClick after going back in history.
		tvClose.setVisibility(View.VISIBLE);
	}

	@Deprecated
	public void hideCloseBtn() {
		tvClose.setVisibility(View.INVISIBLE);
	}

	public void goBackHistory() {
		webView.goBack();
	}

	/**
	 * Created with the fragment, so it runs on the thread that builds it; messages posted from the
	 * JavaScript bridge are handled there.
	 */
	private UiHandler handler = new UiHandler(this);

	/**
	 * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive; a
	 * message arriving after it is collected is dropped. For error, notify and sub-heading
	 * messages, msg.obj must hold the text, as toString is called on it.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<OaBrowserFragment> mWref = null;

		public UiHandler(OaBrowserFragment activity) {
			mWref = new WeakReference<OaBrowserFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OaBrowserFragment activity = mWref.get();
			if (activity != null) {
				switch (msg.what) {
				case UI_SHOW_WONDLOAD_ERROR:
					activity.showDownloadError(msg.obj.toString());
					break;
				case UI_SHOW_WONDLOAD_NOTIFY:
					activity.showDownloadAppDialog(msg.obj.toString());
					break;
				case UI_CHANGE_SINGLE_HEADING_MODE:
					activity.showSingleHeading();
					break;
				case UI_CHANGE_SUB_HEADING:
					activity.showSubHeading(msg.obj.toString());
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * One-button alert showing the message; the button only closes the dialog.
	 */
	private void showDownloadError(String message) {
		NotifyUtil.getInstance(context).showAlertDialog(message, "知道了",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NotifyUtil.getInstance(context).dismissDialog();
					}
				});

	}

	/**
	 * Offers an app store search for the file name when no app can open the file; the give-up
	 * button gets no listener.
	 */
	private void showDownloadAppDialog(final String fileName) {
		NotifyUtil.getInstance(context).showConfirmDialog(
				"没有发现能够打开文件\"" + fileName + "\"的应用,是否到应用市场下载", "去下载", "放弃",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The file name is appended unencoded as the search text.
						Uri uri = Uri.parse("market://search?q=" + fileName);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						NotifyUtil.getInstance(context).dismissDialog();
					}
				}, null);
	}

	// download listener
	private DownloadListener downloadListener = new DownloadListener() {

		// Each download is enqueued in the system DownloadManager with the last page's cookie, so
		// it is fetched with the page's session; files go to the app's external files directory
		// under oa_documents. Below API 9 the callback does nothing.
		@SuppressLint("NewApi") @Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			if (Build.VERSION.SDK_INT>=9){
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.addRequestHeader("Cookie", currentCookie);
				request.setVisibleInDownloadsUi(true);
				request.setNotificationVisibility(1);
				request.setAllowedNetworkTypes(3);
				request.allowScanningByMediaScanner();

				// The parsed name is used both for the notification title and for the saved file.
				String fileName = parseFileName(contentDisposition);
				request.setTitle("下载附件:"+fileName);
				request.setDestinationInExternalFilesDir(context, "oa_documents", fileName);
				
				DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
				manager.enqueue(request);
				NotifyUtil.getInstance(context).showToast("开始下载附件...");
			}
		}

		// Takes the text after "filename" plus one character, URL-decodes it as UTF-8, keeps what
		// lies between the first and last double quote, then drops any path. Example: attachment;
		// filename="a%20b.doc" yields "a%20b.doc" with its quotes, decodes to "a b.doc", and ends
		// as a b.doc. A name that is empty, "." or ".." after this becomes file_ plus the current
		// time in milliseconds.
		private String parseFileName(String contentDisposition) {
			String fileName = null;
			String urlFileName;
			// The +9 skips the eight letters of filename and the = after them; when the header is
			// null or nothing follows, a time-based name is used.
			if (contentDisposition != null && contentDisposition.indexOf("filename") + 9 < contentDisposition
					.length()) {
				urlFileName = contentDisposition.substring(contentDisposition
						.indexOf("filename") + 9);
			} else {
				urlFileName = "file_" + System.currentTimeMillis();
			}
			try {
				// If decoding fails, fileName stays null and the check below supplies a time-based
				// name.
				fileName = URLDecoder.decode(urlFileName, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (fileName == null) {
				fileName = "file_" + String.valueOf(System.currentTimeMillis());
			}
			// Keeps only the text between the first and last quote, dropping the quotes and
			// anything after the closing one.
			if (fileName.contains("\"")) {
				fileName = fileName.substring(fileName.indexOf("\"") + 1,
						fileName.lastIndexOf("\""));
			}
			// Keeps only the part after the last / or \, so ../x.doc becomes x.doc.
			fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'),
					fileName.lastIndexOf('\\')) + 1);
			// Also catches names that the path strip leaves empty, such as input ending in a
			// slash.
			if (fileName.trim().length() == 0 || fileName.equals(".")
					|| fileName.equals("..")) {
				fileName = "file_" + String.valueOf(System.currentTimeMillis());
			}
			return fileName;
		}
	};

	/**
	 * Wraps the intent in a system chooser whose title names the file.
	 */
	private Intent createChroose(Intent intent, String fileName) {
		String text = "选择打开文件" + fileName + "的应用";
		Intent chooser = Intent.createChooser(intent, text);
		return chooser;
	}

	/**
	 * Builds a view intent for a local path; the path is prefixed with file: as it is, without
	 * encoding.
	 */
	private Intent obtainDealIntent(String filePath, String mimeType) {
		Uri uri = Uri.parse("file:" + filePath);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(uri, mimeType);
		return it;
	}

	/**
	 * True as soon as one resolving activity is not the excluded one (class name containing both
	 * listed markers); an empty list or only excluded matches give false.
	 */
	private boolean checkDealIntent(Intent it) {
		boolean canDeal = false;
		List<ResolveInfo> resolveInfoList = context.getPackageManager()
				.queryIntentActivities(it, 0x20);
		if (resolveInfoList.size() == 0) {
			canDeal = false;
		} else {
			for (ResolveInfo info : resolveInfoList) {
				if (!(info.activityInfo.name.contains("tencent") && info.activityInfo.name
						.contains("JumpActivity"))) {
					return true;
				}
			}
		}
		return canDeal;
	}

	/**
	 * The suffix match is case-sensitive, so report.DOCX and unlisted types such as .png give
	 * null; .docx shares the .doc type, and likewise .xlsx and .pptx.
	 */
	private String getMimeType(String fileName) {
		String mimeType = null;
		if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
			mimeType = "application/msword";
		} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
			mimeType = "application/vnd.ms-excel";
		} else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
			mimeType = "application/vnd.ms-powerpoint";
		} else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
			mimeType = "image/jpg";
		} else if (fileName.endsWith(".pdf")) {
			mimeType = "application/pdf";
		}
		return mimeType;
	}

	/**
	 * URL of the last started page that was not the login page; LoginActivity receives it as
	 * current_url.
	 */
	private String currentUrl = null;

	// set web view client (a Cordova one, so that the page's plug-ins work; made in initWebView)
	private CordovaWebViewClient viewClient = null;

	/**
	 * Cordova's client keeps plug-in and whitelist handling; the overrides add link routing,
	 * logging, the login redirect and cookie capture.
	 */
	private CordovaWebViewClient createViewClient(CordovaInterface cordova, CordovaWebView view) {
		return new IceCreamCordovaWebViewClient(cordova, view) {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A missing URL or view blocks the navigation.
			if(url ==  null || view == null){
				return true;
			}
			// The hit test tells a tapped plain link from other navigation: UNKNOWN_TYPE returns
			// false so the web view loads the URL itself, a tapped anchor is handled here and
			// returns true, and any other type also returns false.
			WebView.HitTestResult hitResult = view.getHitTestResult();
			if (hitResult != null) {
				int type = hitResult.getType();
				boolean shouldOverride = false;
				if (type == WebView.HitTestResult.UNKNOWN_TYPE)
					shouldOverride = false;
				else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
					shouldOverride = true;
					// Lower-cased so TEL: or MAILTO: match too; the prefix test has no colon, so
					// any scheme starting with tel, mailto or sms goes to another app.
					String str = url.toLowerCase(Locale.CHINA);
					if(str.startsWith("tel") || str.startsWith("mailto") || str.startsWith("sms")){
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						// Without an app for the intent, only a toast is shown.
						if(isActionAppExist(getActivity(),it)){
							getActivity().startActivity(it);
						}else{
							NotifyUtil.getInstance(getActivity()).showToast("手机没有安装处理该操作的应用");
						}
					}else{
						// Other anchors load in this same web view.
						view.loadUrl(url);
					}
				}
				return shouldOverride;
			} else {
				// Same routing when there is no hit test result; here every URL counts as handled.
				String str = url.toLowerCase(Locale.CHINA);
				if(str.startsWith("tel") || str.startsWith("mailto") || str.startsWith("sms")){
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					if(isActionAppExist(getActivity(),it)){
						getActivity().startActivity(it);
					}else{
						NotifyUtil.getInstance(getActivity()).showToast("手机没有安装处理该操作的应用");
					}
				}else{
					view.loadUrl(url);
				}
				return true;
			}
		}
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		// Clears both titles, appends the URL's cookie names to a log file under external storage,
		// and checks for the login page. Any exception is swallowed, so a failure skips the
		// remaining steps, including recording currentUrl and showing the progress bar.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			singleTitle.setText("");
			dueTitleMain.setText("");
			
			try{
				if(!TextUtils.isEmpty(url)){
					String errorLogPath = 
							Environment.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator + "WandaOa"
								+ File.separator + "browserLog";
					File errorLogFile = new File(errorLogPath + File.separator + "log.txt");
					if (!errorLogFile.exists()) {
						// Creates the folders on first use; a failed createNewFile is only
						// printed, and the stream below may still create the file.
						errorLogFile.getParentFile().mkdirs();
						try {
							errorLogFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					PrintWriter errorLogWriter = null;
					try {
						FileOutputStream errorLogStream = new FileOutputStream(
								errorLogFile, true);
						errorLogWriter = new PrintWriter(
								errorLogStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
					CookieSyncManager.createInstance(context);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					BrowserCookie bCookie = new BrowserCookie(
							cookieManager.getCookie(url));
					HashMap<String, String> mapCookies = bCookie.toMapValue();
					// Compared, after trimming, with the configured login URL. Reaching it closes
					// the log, opens LoginActivity with type 3 and current_url, and finishes the
					// host. currentUrl has not been updated yet, so it still names the page before
					// the login page.
					if(OARequestConst.Browser.LOGIN_URL.equals(url.trim())){
						if (mapCookies != null && errorLogWriter != null)
							for (String key : mapCookies.keySet()) {
								errorLogWriter.println(key);
							}
						if (errorLogWriter != null)
							errorLogWriter.close();
						Intent login = new Intent(context, LoginActivity.class);
						login.putExtra("type", "3");
						login.putExtra("current_url", currentUrl);
						context.startActivity(login);

						// Finishing the host ends this fragment too, hence the return.
						contentActivity.finish();
						
						return;
					}
					
					if (mapCookies != null && errorLogWriter != null)
						for (String key : mapCookies.keySet()) {
							errorLogWriter.println(key);
						}
					
					// Each other page adds its cookie names plus a line with the current time.
					if (errorLogWriter != null) {
						errorLogWriter.println("访问结束时间："+TimeUtil.getCurrentTime());
						errorLogWriter.close();
					}
					
					currentUrl = url;
					mProgressBar.setVisibility(View.VISIBLE);
				}
				
			}catch(Exception e){
				
			}
			
		}

		// Hides the progress bar, keeps the page's cookie string for downloads and injects the
		// heading script. On the first finished page only, it also replaces browserCookie with
		// that page's cookies.
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
			
			// mgr is the CookieManager taken in onCreate.
			String cookie = mgr.getCookie(url);
			if(cookie != null)
				currentCookie = cookie;
			
			// If the page has no secondtitle element, the script calls local_obj.showHeading();
			// otherwise it calls showSubHeading() with the first element's inner HTML. Both calls
			// post to UiHandler.
			view.loadUrl("javascript:if(document.getElementsByTagName('secondtitle').length == 0){"
					+ "window.local_obj.showHeading()} else {window.local_obj.showSubHeading("
					+ "document.getElementsByTagName('secondtitle')[0].innerHTML)};");

			if (!isCookieUpdate) {
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				BrowserCookie bCookie = new BrowserCookie(
						cookieManager.getCookie(url));
				HashMap<String, String> mapCookies = bCookie.toMapValue();
				if (mapCookies != null)
					for (String key : mapCookies.keySet()) {
						String requestTs = URLDecoder.decode(mapCookies.get(key));
						if (key.equals("requestTs")) {
							requestTs = requestTs.replace("\"", "").trim();
						}
						if (key.equals("requestTs")) {
						} else if (key.equals("signature")) {
						}
					}
				// From here on, checkNetWork pushes these cookies before every load.
				browserCookie = new BrowserCookie(
						cookieManager.getCookie(url));
				isCookieUpdate = true;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mProgressBar.setVisibility(View.GONE);
		}

		// Any certificate error cancels the load instead of going on.
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}


	};
	}

	// create web chrome client (a Cordova one, made in initWebView)
	private CordovaChromeClient chromeClient = null;

	/**
	 * Cordova's chrome client with overrides for progress, title, geolocation, storage quota and
	 * full-screen video; the custom view and its callback are kept in this instance.
	 */
	private CordovaChromeClient createChromeClient(CordovaInterface cordova, CordovaWebView view) {
		return new CordovaChromeClient(cordova, view) {
		private View myView = null;
		private CustomViewCallback myCallback = null;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress above 50 is shown as 100, and once the bar is at 100, later values above 50
			// are ignored until a value of 50 or less arrives. Example: 30 shows the bar at 30; a
			// following 90 sets 100 and, being at least 80, fades the bar out. Had 60 come first
			// instead, the bar would sit at 100, a later 90 would be ignored, and onPageFinished
			// would hide it.
			if (mProgressBar == null || (mTempProgress == 100 && newProgress > 50)) {
				return;
			}
			mTempProgress = newProgress > 50 ? 100 : newProgress;
			if (mProgressBar.getVisibility() == View.GONE) {
				showProgressView();
			}
			mProgressBar.setProgress(mTempProgress);
			if (newProgress >= 80) {
				if (mProgressBar.getVisibility() == View.VISIBLE) {
					dismissProgressView();
				}
			}
			
		}

		// getTitlename() wins over the page title when set; both heading views get the same text.
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			singleTitle.setText(getTitlename() != null ? getTitlename() : title);
			dueTitleMain.setText(getTitlename() != null ? getTitlename() : title);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// the user decides whether the page's origin may read the location
			new AlertDialog.Builder(contentActivity)
					.setMessage(contentActivity.getString(R.string.browser_geolocation_prompt, origin))
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The third argument false means the choice is not retained, so the
							// origin is asked again next time.
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					}).show();
		}

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimate, for example a 10 MB quota for 5 MB estimated, with no
			// upper bound.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Likewise twice the space needed, without a cap.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		// Shows a page's full-screen view by hiding the web view's grandparent container and
		// adding the view to that container's parent. If a callback is already held, that one is
		// told its view is hidden and is cleared, and the new view is not shown.
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			isFullScreen = true;
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			contentActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Relies on the layout nesting: the web view's parent's parent is the container hidden
			// here, and its parent takes the view; the weight of 17 applies only if that root is a
			// LinearLayout.
			ViewGroup parent = (ViewGroup) webView.getParent().getParent();
			parent.setVisibility(View.GONE);
			ViewGroup root = (ViewGroup) parent.getParent();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT,17f);
			root.addView(view, params);

			this.myView = view;
			this.myCallback = callback;
			chromeClient = this;

		}

		// Undoes onShowCustomView: tells the page its view is hidden, clears the full-screen flag,
		// removes the view and shows the web view's container again; without a showing view it
		// only clears isFullScreen.
		@Override
		public void onHideCustomView() {
			isFullScreen = false;
			if (this.myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				contentActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				
				if (this.myView != null && this.myView.getParent() != null) {
					ViewGroup parent = (ViewGroup) this.myView.getParent();

					parent.removeView(this.myView);
					if (webView.getParent().getParent() != null) {
						ViewGroup myViewParent = (ViewGroup) webView
								.getParent().getParent();
						myViewParent.setVisibility(View.VISIBLE);
					}
				}
				this.myView = null;
			}
		}

		// Last value the bar was set to by onProgressChanged; 100 means the bar has been filled.
		private int mTempProgress = 0;

	};
	}

	/*
	 * Cookie Object
	 */
	public static class BrowserCookie {
		/**
		 * String and map forms of the cookies; the constructors build one from the other, and
		 * updateToMap or updateToStr rebuilds one after the other changes.
		 */
		private String value;
		private HashMap<String, String> mapValue;

		BrowserCookie(String value) {
			this.value = value;
			this.mapValue = convertToMap();
		}

		/**
		 * Splits on ; and then on =, keeping only parts with exactly one =, so c=d=e is dropped.
		 * Spaces are not trimmed: a=1; b=2 gives the keys a and " b". A null string gives a null
		 * map, an empty string an empty map.
		 */
		private HashMap<String, String> convertToMap() {
			HashMap<String, String> map = null;
			if (value == null) {
				return null;
			} else {
				String[] values = value.split(";");
				String str;

				map = new HashMap<String, String>();
				for (int i = 0; i < values.length; i++) {
					str = values[i];
					String[] keyValue = str.split("=");
					if (keyValue.length == 2) {
						map.put(keyValue[0], keyValue[1]);
					}
				}
			}
			return map;
		}

		/**
		 * Builds the string form from a map; values are URL-encoded there, so the string can
		 * differ from the raw map values.
		 */
		BrowserCookie(HashMap<String, String> mapValue) {
			this.mapValue = mapValue;

			this.value = convertToString();
		}

		private String convertToString() {
			String value = null;
			if (mapValue != null) {
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<String, String> entry : mapValue.entrySet()) {
					// Pairs are joined in HashMap iteration order, which is not fixed. Example:
					// {a=1} gives "a=1;", trimmed to a=1; an empty map leaves the buffer empty, so
					// null is returned.
					sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
					sb.append(";");
				}
				if (sb.length() > 1)
					value = sb.substring(0, sb.length() - 1);
				return value;
			} else {
				return null;
			}
		}

		/**
		 * Writes each pair raw, not URL-encoded, for the given URL; a null map or manager does
		 * nothing.
		 */
		public void updateCookies(String host, CookieManager mgr) {
			if (mapValue == null || mgr == null) {
				return;
			}
			for (Map.Entry<String, String> entry : mapValue.entrySet()) {
				mgr.setCookie(host, entry.getKey() + "=" + entry.getValue());
			}
		}

		public String toStringVlaue() {
			return value;
		}

		public HashMap<String, String> toMapValue() {
			return mapValue;
		}

		public void updateToMap() {
			mapValue = convertToMap();
		}

		public void updateToStr() {
			value = convertToString();
		}

		@Override
		public String toString() {
			return value;
		}

	}

	/*
	 * JavaScript Local Object
	 */
	final class InJavaScriptLocalObj {

		/**
		 * Runs on a WebView thread, not the main thread, so it only posts to handler and leaves
		 * view changes to it.
		 */
		@JavascriptInterface
		public void showHeading() {
			handler.sendEmptyMessage(UI_CHANGE_SINGLE_HEADING_MODE);
		}

		/**
		 * The subtitle travels in msg.obj to showSubHeading.
		 */
		@JavascriptInterface
		public void showSubHeading(String subTitle) {
			Message msg = Message
					.obtain(handler, UI_CHANGE_SUB_HEADING, subTitle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sub-heading mode: hides the single title and shows the two-line container, with the text
	 * from the page's secondtitle element.
	 */
	private void showSubHeading(String message) {
		singleTitle.setVisibility(View.GONE);
		dueTitleContainer.setVisibility(View.VISIBLE);
		dueTitleCounterpart.setText(message);
	}

	/**
	 * Single-title mode; the sub-heading text is left as it was.
	 */
	private void showSingleHeading() {
		singleTitle.setVisibility(View.VISIBLE);
		dueTitleContainer.setVisibility(View.GONE);
	}

	// life circle
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fragment restored after recreation is attached before its onCreate reads the activity.
		contentActivity = activity;
	}

	/**
	 * Runs after onAttach has set contentActivity; appCacheDir must be ready before onViewCreated,
	 * where initWebView uses it for the app cache and database paths.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mgr = CookieManager.getInstance();
		appCacheDir = contentActivity.getApplicationContext()
				.getDir("cache", 0x0).getPath();
	}

	/**
	 * Only finds and wires the views; the web view is configured later, in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_browser, container,
				false);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		tvClose = (TextView) rootView.findViewById(R.id.tv_close_right);
		imageBack = (ImageView) rootView.findViewById(R.id.img_back);
		webView = (WebView) rootView.findViewById(R.id.browser);
		resetView = rootView.findViewById(R.id.reset_info);
		resetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNetWork();
			}
		});

		// heading info initialization
		singleTitle = (TextView) rootView.findViewById(R.id.browser_single_title);
		dueTitleContainer = rootView.findViewById(R.id.browser_due_title_container);
		dueTitleMain = (TextView) rootView.findViewById(R.id.browser_due_title_main);
		dueTitleCounterpart = (TextView) rootView.findViewById(R.id.browser_due_title_countpart);
		
		// Both buttons go to this fragment's onClick.
		tvClose.setOnClickListener(this);
		imageBack.setOnClickListener(this);

		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initWebView();
	}
	
	public void checkNetWork(){
		if (!NetworkUtil.isNetworkAvaliable(context)) {
			resetView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		} else {
			resetView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			// The test uses the trimmed URL, so a URL already starting with http keeps any
			// surrounding spaces.
			if(url != null && !url.trim().startsWith("http")){
				url = "http://"+url.trim();
			}
			updateCookies(url);
			webView.loadUrl(url);
		}
	}
	

	/**
	 * Needs the host activity to implement CordovaInterface and R.id.browser to be a
	 * CordovaWebView, or the casts throw ClassCastException. Config.init reads the activity's
	 * Cordova configuration before its plug-ins, whitelists and preferences are handed to the web
	 * view.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {

		// Cordova: the plug-ins of res/xml/config.xml run with the activity as their host
		CordovaInterface cordova = (CordovaInterface) getActivity();
		CordovaWebView cordovaWebView = (CordovaWebView) webView;
		Config.init(getActivity());
		viewClient = createViewClient(cordova, cordovaWebView);
		chromeClient = createChromeClient(cordova, cordovaWebView);
		cordovaWebView.init(cordova, viewClient, chromeClient,
				Config.getPluginEntries(), Config.getWhitelist(),
				Config.getExternalWhitelist(), Config.getPreferences());

		// optional hidden WebView method; ignored when not available
		try {
			// Invoked by reflection; on any failure, including a missing method, the empty catch
			// lets setup go on.
			Method m = WebView.class.getMethod("setFindIsUp", new Class[] { boolean.class });
			m.invoke(webView, new Object[] { Boolean.valueOf(true) });
		} catch (Throwable e) {
		}

		// JavaScript and DOM storage are on for the pages and plug-ins; the app cache and the
		// database share appCacheDir from onCreate.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setDatabasePath(appCacheDir);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		
		// Smooth transitions and hiding the on-screen zoom buttons need API 11; pinch zoom stays
		// on.
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.enableSmoothTransition();
			webSettings.setDisplayZoomControls(false);
		}

		webView.setWebViewClient(viewClient);
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(downloadListener);

		// The bridge that the heading script calls is added only from API 17; below that, the
		// script's calls find no local_obj.
		if (Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(new InJavaScriptLocalObj(),
					"local_obj");
		}
		
	}
	
	/**
	 * True when at least one activity resolves the intent; checked before starting tel, mailto and
	 * sms intents.
	 */
	private boolean isActionAppExist(Context context, Intent intent) {
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0x20);
		if (resolveInfo == null || resolveInfo.size() <= 0)
			return false;
		return true;
	}

	/**
	 * Pauses the web view and the Cordova plug-ins, and leaves full-screen video so the normal
	 * layout comes back.
	 */
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		((CordovaWebView) webView).handlePause(true);
		if (isFullScreen) {
			chromeClient.onHideCustomView();
		}
	}

	/**
	 * resumeTimers resumes JavaScript timers for every web view in the process.
	 */
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
		((CordovaWebView) webView).handleResume(true, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 通知插件（停止录音等）
		if (webView != null) {
			((CordovaWebView) webView).handleDestroy();
		}
	}

	/**
	 * Back goes one page back in history and keeps the close button visible; on the first page it
	 * closes the browser, as both close buttons do.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			if (webView.canGoBack()) {
				webView.goBack();
				showCloseBtn();
			} else {
				finishBrowser();
			}
			break;
		case R.id.tv_close_right:
			finishBrowser();
			break;
		case R.id.tv_close:
			finishBrowser();
			break;
		default:
			break;
		}
	}

	/**
	 * The host must be a BrowserActivity, or the cast throws; with no host, only an error is
	 * logged.
	 */
	private void finishBrowser() {
		if (contentActivity != null) {
			BrowserActivity browser = (BrowserActivity) contentActivity;
			browser.finishSelf();
		} else {
			Log.e("BrowserActivity", "content activity is null");
		}
	}

	/**
	 * True once the first finished page's cookies have replaced browserCookie.
	 */
	public boolean isCookieUpdate() {
		return isCookieUpdate;
	}
	
	/**
	 * Fades the bar in over 200 ms.
	 */
	protected void showProgressView() {
		AlphaAnimation anim=new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(200);
		mProgressBar.startAnimation(anim);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Keeps the bar visible while it fades out over 200 ms, then sets it to GONE when the
	 * animation ends.
	 */
	protected void dismissProgressView() {
		AlphaAnimation anim=new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
		mProgressBar.startAnimation(anim);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	
}
