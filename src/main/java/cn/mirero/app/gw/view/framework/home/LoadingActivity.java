/*
 * Launch screen that picks a route from the incoming intent. The chat deep link leads to login or
 * to the office screen, and a push extra goes straight to HomeActivity with a message to dispatch.
 * Any other intent shows the splash layout. On that path it clears the login flag and schedules a
 * timer task 2 seconds out. It also requests an ID through RequestVid and sends two GET requests
 * whose responses may download the advert image and the day or night home background, stored
 * through shared preference editors. The task then opens AdvertActivity while a stored advert end
 * time lies in the future, otherwise HomeActivity.
 */
package cn.mirero.app.gw.view.framework.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.home.AdvertBean;
import cn.mirero.app.gw.net.bean.home.HomeBackgroudBean;
import cn.mirero.app.gw.push.PullService;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.util.DeviceUtil;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {
	private static final String TAG = "LoadingActivity";
	/**
	 * Timer runs the task on its own background thread, not the main thread.
	 */
	private Timer timer = new Timer();
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// app is set only in the splash branch, the only branch that schedules this task, so
			// it is non-null here.
			if (app.spAdvert.contains("advert_endtime")) {
				// Example: a stored end time of 5000 with a current time of 4000 opens
				// AdvertActivity; a current time of 6000 opens HomeActivity.
				if (app.spAdvert.getLong("advert_endtime", 0) > System
						.currentTimeMillis()) {// 广告未结束
					Intent intent = new Intent(LoadingActivity.this, AdvertActivity.class);
					startActivity(intent);
					finish();
				} else {// 广告已结束，进入首页
					Intent intent = new Intent(LoadingActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				Intent intent = new Intent(LoadingActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};
	/**
	 * 1 for day, 0 for night; read again in the background response callback to choose the cache
	 * key.
	 */
	private int dayType;
	private SharedPreferences.Editor homeEditor;
	private SharedPreferences.Editor advertEditor;
	private OaApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lauchHomeView();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending task, so leaving within 2 seconds starts neither AdvertActivity nor
		// HomeActivity.
		timer.cancel();
		super.onDestroy();
	}

	public void lauchHomeView() {
		String uri = getIntent().getDataString();
		boolean isOALogin = OaApplication.getInstance().spLogin.getBoolean("isLogin", false);
		OaApplication.getInstance().spAppLogin.getBoolean("im_is_login", false);

		// Only this exact URI takes the chat route. A push-service message goes to the home; any
		// other URI, or none, shows the splash screen.
		if (!TextUtils.isEmpty(uri) && ("wandaappoa://chatView").equals(uri)) {
			// A logged-out user goes to LoginActivity first, with FLAG_ACTIVITY_CLEAR_TOP.
			if(!isOALogin) {
				Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				OaApplication.getInstance().finishMeetingAll();
				OaApplication.getInstance().finishAll();
				Intent intent = new Intent(LoadingActivity.this, OfficeFragmentActivity.class);
				intent.putExtra("Index", "IndexConversationFragment");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} else if (getIntent().hasExtra("uMen_url")) { // 推送服务的消息：由首页分发，登录后打开其网页
			PullService.PushMessageItemBean msg = new PullService.PushMessageItemBean();
			// The uMen_url extra is appended to the prefix as is, with no encoding.
			msg.setUrl("wdappoa://officehome?url=" + getIntent().getStringExtra("uMen_url"));
			startActivity(new Intent(this, HomeActivity.class).putExtra("isLauchedByNotification", true)
					.putExtra("dispatchMessage", msg));
			finish();
		} else {
			setContentView(R.layout.activity_loading);
			app = OaApplication.getInstance();
			// Each splash start sets isLogin to false, so the deep-link branch above sees a
			// logged-out user until something sets it again.
			app.spLogin.edit().putBoolean("isLogin", false).commit();
			// Delay is 2000 ms, so the splash shows for about two seconds while the requests run.
			timer.schedule(task, 2000);
			// The editors are created before the requests whose callbacks write through them.
			advertEditor = app.spAdvert.edit();
			homeEditor = app.spHome.edit();
			
			RequestVid.getInstance(this, app).getVID();
			
			requestAdvert();
			
			requestHomeBackground();
		}
	}

	private void requestHomeBackground() {
		
		DeviceUtil util = DeviceUtil.getInstance(this);
		// Example: hour 6 through 17 gives day (1); hour 18 or 5 gives night (0).
		int hours = util.getHourForDay();
		if(hours >= 6 && hours  < 18) {//白天
			dayType = 1;
		} else {
			dayType = 0;
		}
		OaRequestParams params = getReuqestParams();
		params.addParam("type", dayType); // 1.白天    0.夜晚
		params.addParam("appname", "ctx");
		
		// The URL is the base address, a "?", then the parameter string.
		String url = new StringBuilder(OARequestConst.Advert.HOME_BACKGROUND_URL).append("?").append(params.toString()).toString();
		OaRequest<HomeBackgroudBean> homeRequest = new OaRequest<HomeBackgroudBean>(
				Method.GET, null, url,
				new Response.Listener<HomeBackgroudBean>() {

					@Override
					public void onResponse(HomeBackgroudBean response) {

						// A null response changes nothing, so any cached background stays.
						if (response != null) {
							String cacheName = null;
							String cacheKey = null;
							if (dayType == 0) {// 夜间
								cacheName = app.spHome.getString(
										"homeNightPage",
										null);
								cacheKey = "homeNightPage";
							} else {// 白天
								cacheName = app.spHome.getString(
										"homeDayPage",
										null);
								cacheKey = "homeDayPage";
							}

							if (cacheName != null) {// 有缓存
								// The cached value is the local path HomeDownload saved, named by
								// the text after the URL's last "/". A download starts only when the
								// server URL names another file. If nothing is cached, it starts
								// whenever a URL is present.
								if (response.getBackgroundurl() != null && !cacheName.endsWith("/" + response.getBackgroundurl().substring(response.getBackgroundurl().lastIndexOf("/") + 1))) {
									// Example: a cached path ending in /night_2.png and a URL
									// ending in /night_3.png differ, so the new file is downloaded
									// under cacheKey; an identical file name skips the download.
									HomeDownload hd = new HomeDownload(LoadingActivity.this,
											response.getBackgroundurl(),
											cacheKey, homeEditor);
									hd.download();
								}
							} else {// 无缓存，下载图片 
								if(response.getBackgroundurl() != null){
									HomeDownload hd = new HomeDownload(LoadingActivity.this,
											response.getBackgroundurl(),
											cacheKey, homeEditor);
									hd.download();
								}
								
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						/**
						 * TODO 错误处理
						 */
					}
				}, HomeBackgroudBean.class);
		app.getRequestOperator().request(homeRequest);

	}

	private void requestAdvert() {
		String url = new StringBuilder(OARequestConst.Advert.ADVERT_URL).append("?").append(getReuqestParams().toString()).toString();
		
		OaRequest<AdvertBean> oaRequest = new OaRequest<AdvertBean>(Method.GET,
				null, url, new Response.Listener<AdvertBean>() {

					@Override
					public void onResponse(AdvertBean advertBean) {

						if (advertBean != null) {
							// The "" default means a first run with no stored URL downloads any
							// non-empty image URL; after that, a download starts only when the URL
							// changes.
							if (!app.spAdvert.getString("advert_image_url", "").equals(advertBean.getAdvertimageurl())) {
								AdvertDownload ad = new AdvertDownload(LoadingActivity.this,
										advertBean.getAdvertimageurl(),
										advertBean, advertEditor);
								ad.download();
							}
						} else {
							// A null advert clears every advert preference, including
							// advert_endtime, so the next launch's timer goes to HomeActivity.
							advertEditor.clear().commit();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "request advert error: " + error.getMessage());
					}
				}, AdvertBean.class);

		app.getRequestOperator().request(oaRequest);

	}

	private OaRequestParams getReuqestParams() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Screen size in pixels, sent as width*height, for example 1080*1920.
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		OaRequestParams params = new OaRequestParams();

		params.addParam("resolution",
				new StringBuilder().append(width).append("*").append(height).toString()); // 1024*768
		params.addParam("appname", "ctx");
		return params;
	}

	/**
	 * Deletes a file, or a directory depth-first: its children first, recursing into
	 * subdirectories, then the directory itself. The results of the individual delete() calls are
	 * ignored, and true is returned on every path that does not throw.
	 */
	public boolean deletefile(String delpath) throws Exception {
		try {

			File file = new File(delpath);
			// 当且仅当此抽象路径名表示的文件存在且 是一个目录时，返回 true
			if (!file.isDirectory()) {
				file.delete();
			} else if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(delpath + File.separator + filelist[i]);
					if (!delfile.isDirectory()) {
						delfile.delete();
					} else if (delfile.isDirectory()) {
						deletefile(delpath + File.separator + filelist[i]);
					}
				}
				file.delete();
				return true;
			}

		} catch (FileNotFoundException e) {
			System.out.println("deletefile() Exception:" + e.getMessage());
		}
		return true;
	}
}
