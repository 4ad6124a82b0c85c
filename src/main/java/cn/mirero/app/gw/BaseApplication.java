/*
 * Keeps the user's OA session alive in the background and holds app-wide helpers. onCreate sets up
 * the IMManager and the time-out preferences. dealLogin clears the stored login time, writes an
 * RSA-encrypted copy of the saved password, then runs AsyncLogin, which sends the saved
 * credentials and device data to the login service off the main thread. A successful result stamps
 * START_TIME and, on the first success, sets mIsLogin and starts a Timer whose ticks call
 * checkIsTimeOut, which logs in again once the stamp is thirty minutes old. cancelAutoLogin stops
 * that cycle, and a list of meeting activities lets them be finished together.
 */
package cn.mirero.app.gw;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.mirero.app.gw.meeting.business.Login;
import cn.mirero.app.gw.meeting.util.RSAEncrypt;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.net.util.NetworkUtil;
import cn.mirero.app.gw.view.framework.home.LoadingActivity;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;
import cn.mirero.app.gw.view.util.ToastUtil;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.Result;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BaseApplication extends ECloudApp {

	public static final String INTENT_ACTION_LOGOUT = "com.wandaOa.app.LOGOUT";
	private static final String START_TIME = "startTime";
	/**
	 * Age of the START_TIME stamp, 1,800,000 ms, at which checkIsTimeOut starts a new login.
	 */
	private static final long TIMEOUT_TIME = 30 * 60 * 1000; // 30分钟超时
	private static final String TIME_OUT_CHECK = "timeOutCheck";
	/**
	 * Static, so it is filled from getLocalMacAddress by the first AsyncLogin run that finds it
	 * empty and then reused by later runs in the same process.
	 */
	protected static String mDeviceID = "";
	protected static String mGeTuiAppId = "";
	protected static String mGeTuiClientId = "";
	/**
	 * Not final: getLocalMacAddress replaces it with the second path when the first yields
	 * nothing, so later calls start from that path.
	 */
	protected static String MAC_ADDRESS = "sys/class/net/wlan0/address";
	private boolean mCameraIsCanUse = true;
	private TimerTask mTimerTask, mWanXinTimerTask;
	private Timer mTimer, mWanXinTimer;
	/**
	 * Both the first delay and the period of the timer in autoLogin, so the first check runs
	 * thirty minutes after scheduling.
	 */
	private static final long AUTO_LOGIN_TIME = 30 * 60 * 1000; // 30分钟
	/**
	 * Set only by AsyncLogin.onPostExecute after a non-empty result and cleared by
	 * cancelAutoLogin; each timer tick checks it, so clearing it makes pending ticks do nothing.
	 */
	private boolean mIsLogin = false;
	private boolean mIsIMVisiable = true;
	protected SharedPreferences mSpTimeOut;
	protected ProgressiveDialog mProgressDialog;
	protected AsyncLogin mAsyncLogin;
	private IMManager mIMmanager;
	private SharedPreferences mSpAppLogin;
	private BaseApplication mInstance;
	private static final String TAG = "OfficeBaseActivity";


	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// 连接万信服务
		mIMmanager = IMManager.getInstance();
		mIMmanager.initIMManager(this, OfficeFragmentActivity.class,
				LoadingActivity.class);
		// Must be set here because checkIsTimeOut, clearCache and AsyncLogin use it without a null
		// check.
		mSpTimeOut = getSharedPreferences(TIME_OUT_CHECK, Activity.MODE_PRIVATE);
	}

	/**
	 * 自动登录,30分钟自动登录一次
	 */
	private void autoLogin() {
		// Runs only after a successful login. An existing timer and task are reused; if no task
		// exists and the network is down, a toast is shown and nothing is scheduled, so no
		// periodic check runs until autoLogin is called again.
		if(mIsLogin){
			if (mTimer == null) {
				mTimer = new Timer();
			}
			if (mTimerTask == null) {
				if (!NetworkUtil.isNetworkAvaliable(this)) {
					ToastUtils.toastShow(this, R.string.network_error);
					return;
				}
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						if(mIsLogin){
							checkIsTimeOut();
						}
					}
				};
			}
			// The task re-checks mIsLogin on every tick, so cancelAutoLogin stops re-logins even
			// for a tick already queued.
			mTimer.schedule(mTimerTask, AUTO_LOGIN_TIME, AUTO_LOGIN_TIME);
		}
	}

	public void checkIsTimeOut() {
		// A stamp of 0, after clearCache or before any login, means nothing happens. Example:
		// stamp 1,000,000 and now 2,800,000 gives 1,800,000 ms, which meets TIMEOUT_TIME and calls
		// dealLogin.
		long loginTime = mSpTimeOut.getLong(START_TIME, 0);
		long currenttime = System.currentTimeMillis();
		if (loginTime > 0 && (currenttime - loginTime) >= TIMEOUT_TIME) {
			dealLogin();
		}
	}
	/**
	 * 开始登录
	 */
	public void dealLogin() {
		// Without a network nothing runs and the stamp is kept, so a later tick tries again. Order
		// matters: the stamp is cleared so the next one comes only from a successful AsyncLogin,
		// and initRSAPwd must commit before the AsyncLogin constructor reads rsa_user_pwd.
		if (NetworkUtil.isNetworkAvaliable(this)) {
			// 清除缓存
			clearCache();
			// 加密密码
			initRSAPwd();
			mAsyncLogin = new AsyncLogin();
			mAsyncLogin.execute();
		}
	}

	public void dealIMLogin() {
		// Uses the same saved user and password as AsyncLogin, with the user id lower-cased. Codes
		// 0 and 100 count as success; any other code shows its Result.ResultMessage text for 4000
		// ms.
		if (mIsIMVisiable) {
			mSpAppLogin = OaApplication.getInstance().spAppLogin;
			String userId = mSpAppLogin.getString("lastuser", "").trim();
			String password = mSpAppLogin.getString("User_Pwd", "").trim();
			if (!(TextUtils.isEmpty(userId)) && !(TextUtils.isEmpty(password))) {
				userId = userId.toLowerCase();
				int resultCode = mIMmanager.imLogin(userId, password, true);
				if (100 == resultCode || resultCode == 0) {
				} else {
					ToastUtil
							.showToast(mInstance, Result.ResultMessage
									.get(resultCode), 4000);
				}
			}
		}
	}
	
	public void dealIMLogout() {
		if (mIsIMVisiable) {
			// Also sets im_is_login to false in the shared login preferences.
			mIMmanager.imLogout("", true);
			OaApplication.getInstance().spAppLogin.edit()
			.putBoolean("im_is_login", false).commit();
		}
	}

	/**
	 * The constructor runs on the calling thread and reads the saved values at once, which is why
	 * dealLogin creates it only after initRSAPwd.
	 */
	private class AsyncLogin extends AsyncTask<String, Integer, JSONObject> {
		private SharedPreferences spAppLogin;
		private String mUserName, mUserPwd, mRSAPwd, mVersion;
		private PackageInfo mPackInfo;

		public AsyncLogin() {
			spAppLogin = OaApplication.getInstance().spAppLogin;
			mUserName = spAppLogin.getString("lastuser", "");
			mUserPwd = spAppLogin.getString("User_Pwd", "");
			mRSAPwd = spAppLogin.getString("rsa_user_pwd", "");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Device id and version are resolved on the background thread; a missing package is
			// printed and leaves mVersion null.
			if (TextUtils.isEmpty(mDeviceID)) {
				mDeviceID = getLocalMacAddress();
			}
			try {
				mPackInfo = getPackageManager().getPackageInfo(getPackageName(),
						0);
				mVersion = mPackInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Returns null without any request if the user name or plain password is empty;
			// onPostExecute then does nothing.
			if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mUserPwd)) {
				return null;
			}
			
			// Sends both the encrypted and plain password, login type 1, the device id,
			// mGeTuiAppId, mGeTuiClientId, an empty string, device model, OS release and app
			// version.
			return Login.clientLogin("http://app.oa-office.example/mobileOffice_if_v1_2/", mUserName, mRSAPwd,
					mUserPwd, 1,
					mDeviceID, mGeTuiAppId, mGeTuiClientId, "", Build.MODEL,
					Build.VERSION.RELEASE, mVersion);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null or empty result counts as failure: no stamp is written and the login state is
			// unchanged.
			if (result == null || TextUtils.isEmpty(result.toString())) {
				return;
			}
			mSpTimeOut.edit().putLong(START_TIME, System.currentTimeMillis())
			.commit();
			// Only the first success starts the timer; later re-logins from the timer just refresh
			// the stamp, which restarts the thirty-minute window.
			if (!mIsLogin) {
				mIsLogin = true;
				autoLogin();
			}
			
		}


	}
	
	/**
	 * 密码加密
	 */
	private void initRSAPwd() {
		// An empty password stores an empty encrypted value. Otherwise the UTF-8 bytes are
		// encrypted with the public key from assets, Base64-encoded, then URL-encoded; any failure
		// is only logged and leaves the previous rsa_user_pwd in place.
		SharedPreferences mSpAppLogin = OaApplication.getInstance().spAppLogin;
		String password = mSpAppLogin.getString("User_Pwd", "");
		try {
			if (TextUtils.isEmpty(password)) {
				mSpAppLogin.edit()
						.putString("rsa_user_pwd", "").commit();
			} else {
				RSAEncrypt rsaEncrypt = new RSAEncrypt();
				rsaEncrypt.loadPublicKey(getResources().getAssets()
						.open("java_rsa_public_key.pem"));
				// 密码加密
				byte[] cipher = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(),
						password.getBytes("utf-8"));
				String rsaPwd = java.net.URLEncoder.encode(
						(new BASE64Encoder()).encode(cipher), "utf8");
				mSpAppLogin.edit()
						.putString("rsa_user_pwd", rsaPwd).commit();
			}
		} catch (Exception e) {
			Log.i(TAG, e.getMessage() + "");
		}

	}

	/**
	 * Tries the first path, then the second if the first is absent or gave no bytes. Returns the
	 * trimmed text, or empty when neither yields bytes; an exception is swallowed and whatever was
	 * read before it is returned trimmed.
	 */
	private String getLocalMacAddress() {
		String Mac = "";
		try {
			// 判断有没有这个文件
			if (new File(MAC_ADDRESS).exists()) {
				FileInputStream fis = new FileInputStream(MAC_ADDRESS);
				// A single read of at most 8192 bytes.
				byte[] buffer = new byte[8192];
				int byteCount = fis.read(buffer);
				fis.close();
				if (byteCount > 0)
					Mac = new String(buffer, 0, byteCount, "utf-8");
			}
			if (Mac == null || Mac.length() == 0) {
				MAC_ADDRESS = "sys/class/net/eth0/address";
				FileInputStream fileInputStream = new FileInputStream(
						MAC_ADDRESS);
				byte[] buffer_name = new byte[8192];
				int byteCount_name = fileInputStream.read(buffer_name);
				fileInputStream.close();
				if (byteCount_name > 0)
					Mac = new String(buffer_name, 0, byteCount_name, "utf-8");
			}
			if (Mac.length() == 0 || Mac == null)
				return "";
		} catch (Exception io) {
		}
		return Mac.trim();
	}
	
	/**
	 * 记录是否需要再次登录(忘记手势密码后为 true)
	 */
	public static void setAgainLogin(boolean againLogin) {
		OaApplication.getInstance().spAotuAgainLogin.edit()
				.putBoolean(Const.AUTO_AGAINLOGIN, againLogin).commit();
	}

	/**
	 * 清除保存的登录密码，下次需要输入密码登录
	 */
	public static void clearLoginPwd() {
		OaApplication.getInstance().spLogin.edit()
				.putString(Const.USER_PWD, "")
				.putString(Const.LASTUSER_PASSWORD, "").commit();
		OaApplication.getInstance().spAppLogin.edit()
				.putString(Const.USER_PWD, "").commit();
	}

	public boolean getLoginState(){
		return mIsLogin;
	}

	// 每次登录时清除登录时间记录
	public void clearCache() {
		// Clears the whole time-out store, so checkIsTimeOut sees 0 until the next successful
		// login writes START_TIME.
		mSpTimeOut.edit().clear().commit();
	}
	
	
	// 当需要中止自动登录服务时调用此方法
	public void cancelAutoLogin() {
		// A cancelled Timer cannot be scheduled again, so both are nulled and autoLogin builds new
		// ones; clearing mIsLogin lets the next successful login start the timer again.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;		
		}
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mIsLogin = false;
	}
	
	public void autoLoginWanXinService(){
		getIMmanager();
	}

	public boolean ismCameraIsCanUse() {
		return mCameraIsCanUse;
	}

	public void setmCameraIsCanUse(boolean mCameraIsCanUse) {
		this.mCameraIsCanUse = mCameraIsCanUse;
	}

	// 获取万信管理类
	public IMManager getIMmanager() {
		return mIMmanager;
	}
	

	// 增加会议页面以及finish掉会议所有页面的方法
	/**
	 * 会议的全部activity
	 */
	private ArrayList<Activity> mMeetingActivitys = new ArrayList<Activity>();
	/**
	 * 添加会议页面
	 * 
	 * @param act
	 */
	public void addMeetingActivity(Activity act) {
		// Duplicates are allowed; removeMeetingActivity drops one occurrence per call.
		mMeetingActivitys.add(act);
	}

	/**
	 * 移除会议页面
	 * 
	 * @param act
	 */
	public void removeMeetingActivity(Activity act) {
		mMeetingActivitys.remove(act);
	}

	/**
	 * 结束所有会议页面
	 */
	public void finishMeetingAll() {
		if (mMeetingActivitys.size() == 0) {
			return;
		}
		// Skips null and already finishing activities, then empties the list; finish does not
		// destroy at once, so remove calls that come afterwards find nothing left.
		for (Iterator<Activity> it = mMeetingActivitys.iterator(); it.hasNext();) {
			Activity act = it.next();
			if (act != null && !act.isFinishing()) {
				act.finish();
			}
		}
		mMeetingActivitys.clear();
	}
}
