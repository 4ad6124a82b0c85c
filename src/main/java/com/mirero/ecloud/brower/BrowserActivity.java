/*
 * Hosts an OaBrowserFragment in a full-screen activity and hands it the URL and title taken from
 * the launch intent on each start. When the app's browser preference flag is set, WebView
 * databases and the fragment's cache directory are wiped first. The back key goes through the
 * fragment: it leaves full-screen, then steps back in history, then closes. Results from the file
 * chooser are delivered to a static upload callback. A partial wake lock is held between onResume
 * and onPause.
 */
package com.mirero.ecloud.brower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.Toast;

import cn.mirero.app.gw.common.browser.OaBrowserFragment;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BrowserActivity extends BaseActivity {
	public static final String TAG = "BrowserActivity";
    /**
     * Read in onStart together with TITLE_NAME; only this extra is removed after reading.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CURRENT_RUL = "current_url";
    public static final String EXTRA_COOKIE_UPDATE_TYPE = "cookie_update";
    public static final int COOKIE_TYPE_DEFAULT = 0;
    public static final int COOKIE_TYPE_UPDATE = 1;
    /**
     * onStart does not use this name: it reads the clear-cache flag from
     * Const.SP_BROWSER_FILE_NAME, which is a different file.
     */
    public static final String SP_BROWSER_FILE_NAME="browser_file";
    public static final String SP_KEY_COOKIE = "cookie";
    public static final String TITLE_NAME = "titlename";

	private Context context = null;
	/**
	 * Created in initAttr, acquired in onResume and released in onPause, so it is held only while
	 * the activity is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private OaBrowserFragment browserFragment = null;
	/**
	 * Built with the activity on the thread that creates it; it holds the activity only weakly.
	 */
	private TimeHandler handler = new TimeHandler(this);
    public static final int FILECHOOSER_RESULTCODE = 1;//请求码
	/**
	 * Pending upload callback; onActivityResult delivers one result to it and then sets it to
	 * null.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	/**
	 * Path checked only when the chooser returns with no intent; that file is taken as a camera
	 * capture.
	 */
	public static String mCameraFilePath=null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {

            if(requestCode == FILECHOOSER_RESULTCODE){
				if(mUploadMessage == null){
					return;
				}
				// The first choice is the media-store path of the picked item, resolved from the
				// intent.
				Uri result = afterChosePic(intent);
				// The camera file counts only when nothing was resolved, no intent came back and
				// the result is OK; a cancelled capture returns RESULT_CANCELED, so the callback
				// receives null.
				if(result==null &&  intent == null && resultCode == Activity.RESULT_OK){
					File cameraFile=new File(mCameraFilePath);
					if(cameraFile.exists()) {
						result=Uri.fromFile(cameraFile);
						// 通知图库更新
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					}
				}
				// Null is delivered too. Clearing the callback afterwards makes a later return
				// with no pending callback stop at the null check.
				mUploadMessage.onReceiveValue(result);
				mUploadMessage=null;
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

	/**
	 * Resolves the picked content URI to its media-store file path. Returns null when the cursor
	 * is null or when any exception is caught, for example a null intent. The path is turned into
	 * a file-scheme URI.
	 */
	private Uri afterChosePic(Intent data) {
    	Uri  mUri = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			if (cursor == null) {
				Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
				mUri = null;
			} else {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// The result of moveToFirst is not checked; with no rows, getString throws and the
				// catch leaves mUri null.
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				mUri = Uri.fromFile(new File(path));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return mUri;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAttr();
		// The framework requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_browser);

		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// rather than added a second time; its activity reference is set again in both branches.
		if (savedInstanceState == null) {
			browserFragment = new OaBrowserFragment();
			browserFragment.setContenttActivity(this);
			getSupportFragmentManager().beginTransaction().add(R.id.container, browserFragment).commit();
		} else {
			browserFragment = (OaBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			browserFragment.setContenttActivity(this);
		}
	}

	/**
	 * Uses browserFragment, so it works only after onCreate. Errors while deleting the databases
	 * are swallowed, so the cache directory is still removed.
	 */
	public void clearWebViewCache(){
		try{
            deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		}catch (Exception e){
			e.printStackTrace();
		}
		//WebView 缓存文件
        File appCacheDir = new File(browserFragment.getAppCachePath());
		Log.e(TAG,"appCacheDir path="+appCacheDir.getAbsolutePath());

		if(appCacheDir.exists()){
            deleteFile(appCacheDir);
		}
	}
	//递归删除 文件夹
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
			Log.e(TAG,"delete file no exists " + file.getAbsolutePath());
		}
	}

	private void initAttr() {
		context = this;
		// The partial lock keeps the CPU running; ACQUIRE_CAUSES_WAKEUP also turns the screen on
		// when the lock is acquired.
		wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Lock");
	}

	@Override
	protected void onStart() {
		super.onStart();
		//如果用户设置手动清除缓存
        SharedPreferences sp =this.getSharedPreferences(Const.SP_BROWSER_FILE_NAME, Context.MODE_PRIVATE);
		if(sp.getBoolean(Const.SP_BROWSER_KEY_CLEAR_CACHE_BOOL,false)){
			clearWebViewCache();
			// The flag is reset to false with a synchronous commit, so the wipe happens once each
			// time the flag is set to true.
			sp.edit().putBoolean(Const.SP_BROWSER_KEY_CLEAR_CACHE_BOOL, false).commit();
		}

		Intent it = getIntent();
		String url = it.getStringExtra(EXTRA_URL);
        String titlename=it.getStringExtra(TITLE_NAME);
		// Removing the URL extra means a later onStart, for example after returning from another
		// screen, finds null and does not reload; the title extra stays in the intent.
		it.removeExtra(EXTRA_URL);
		if(url != null ){
			String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "longforOa" + File.separator+"browserLog";
			// 错误日志保存文件
			File saveFile = new File(savePath + File.separator + "log.txt");
			// Makes sure the log file and its parent directories exist on external storage before
			// the page loads.
			if(!saveFile.exists()) {
				saveFile.getParentFile().mkdirs();
				try {
					saveFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			PrintWriter pw = null;
			if(pw != null)
				pw.close();
			browserFragment.setLoadUrl(url);
            browserFragment.setTitlename(titlename);
			browserFragment.load();
		}
	}

    private void updateCookie(OaBrowserFragment.BrowserCookie cookie){
        HashMap<String, String> cookieMap = cookie.toMapValue();
        String signature = cookieMap.get(Const.SIGNATURE);
        String requestTs = cookieMap.get(Const.REQUEST_TS);
    }

	@Override
	public void onPause() {
		super.onPause();
		// Matches the acquire in onResume; releasing a reference-counted lock more times than it
		// was acquired throws.
		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		// With reference counting on, each acquire needs one matching release.
		wakeLock.setReferenceCounted(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	@Deprecated
	private void showCloseBtn(){
		browserFragment.showCloseBtn();
		handler.sendEmptyMessageDelayed(0, 5000);
	}
	
	@Deprecated
	private void hideCloseBtn(){
		browserFragment.hideCloseBtn();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always reported as handled; other keys are passed to the superclass.
		boolean haChildHandle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (browserFragment.isFullScreen()) {
				browserFragment.hideCustomView();
			} else if(!browserFragment.isHomePage()){
				browserFragment.goBackHistory();
			}
			else{
				finishSelf();
			}
		} else {
			haChildHandle = super.onKeyDown(keyCode, event);
		}
		return haChildHandle;
	}

	void finishSelf() {
		// The cookie is updated only if it exists, has a string value and the fragment reports a
		// cookie update; finish runs in every case.
		OaBrowserFragment.BrowserCookie cookie = browserFragment.getBrowserCookie();
		if(cookie!=null && cookie.toStringVlaue()!=null)
			if(browserFragment.isCookieUpdate())
				updateCookie(browserFragment.getBrowserCookie());
		finish();
	}

	/**
	 * Holds the activity weakly so a pending delayed message does not keep a finished activity
	 * alive; the message is ignored once the activity has been collected.
	 */
	private static class TimeHandler extends Handler{
		private WeakReference<BrowserActivity> mWref = null;
		
		public TimeHandler(BrowserActivity activity){
			mWref = new WeakReference<BrowserActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BrowserActivity activity = mWref.get();
			if(activity != null){
				activity.hideCloseBtn();	
			}
		}
		
	}

}
