/*
 * Drives the login screen. initialize starts and binds CommunicationService and fills in the last
 * account, preferring the store's record over the saved preferences. signup checks the input,
 * network and binding, saves the account, and calls startLogin, which shows progress, arms a
 * timeout and asks the service to log in on a background thread. The service reply, the timeout
 * and a failed start all end in onLoginResult, which handles only the first of them. That method
 * opens the main screen on success or shows a reason and refocuses the password field on failure.
 * Subclasses can override the success and failure steps and the generic failure text.
 */
package com.mirero.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;
import com.mirero.ecloud.manager.IMManager;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.ILoginCallback;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.LoginScreen;

/**
 * 企信登录界面的控制器：显示上次登录的账号（保存了密码时连同密码），登录时检查输入，
 * 保存账号，启动并通过 CommunicationService 登录；成功后打开主界面并关闭登录界面，
 * 失败时提示原因。
 */
public class LoginController {

	/** 等待登录应答的最长时间 */
	private static final long LOGIN_TIMEOUT = 35 * 1000L;

	protected Context context;
	private LoginScreen screen;
	protected ECloudApp app;
	/**
	 * Set in onServiceConnected and cleared on disconnect or destroy; signup refuses to log in
	 * while it is null.
	 */
	protected ICommunicationService iCommunicationService;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True from startLogin until the first result, so repeated taps and late results are ignored.
	 */
	protected boolean isLogining = false;
	/** 登录失败（非账号、密码、禁用）时的提示 */
	protected int failText = R.string.login_fail;

	public LoginController(Context context, LoginScreen screen) {
		this.context = context;
		this.screen = screen;
		this.app = ECloudApp.i();
	}

	/**
	 * 启动并绑定服务，填入上次登录的账号
	 */
	public void initialize() {
		Intent i = new Intent(context, CommunicationService.class);
		// The service is started as well as bound, so it keeps running after onDestroy unbinds it.
		context.startService(i);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);

		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		String name = sp.getString(CommunicationService.LASTUSER, "");
		boolean isSave = sp.getBoolean("savepwd", false);
		OrganizationDAO dao = OrganizationDAO.getInstance();
		// The store may not exist yet. In that case only the preferences supply the name and save
		// flag.
		if (dao != null) {
			LoginInfo last = new LoginInfo();
			dao.loadLastLoginInfo(last);
			// A non-empty login name from the store overrides both the preference name and the
			// preference save flag.
			if (!TextUtils.isEmpty(last.getLoginName())) {
				name = last.getLoginName();
				isSave = last.getSaveFlag() == 1;
			}
		}
		screen.setUsername(name);
		screen.setSavePassword(isSave);
		// The password is restored only when the save flag is set, and it is always read from the
		// preferences.
		if (isSave) {
			screen.setPassword(sp.getString(CommunicationService.LASTUSER_PASSWORD, ""));
		}
		if (TextUtils.isEmpty(name)) {
			screen.setUserNameEditFocus();
		} else {
			screen.setPasswordEditFocus();
		}
	}

	/**
	 * 登录按钮
	 */
	public void signup() {
		if (isLogining) {
			return;
		}
		// The name is trimmed and lower-cased before checks and storage, so " Zhang " is saved and
		// sent as "zhang".
		final String name = screen.getUsername().trim().toLowerCase();
		final String pwd = screen.getPassword();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(context, R.string.login_input_username, Toast.LENGTH_SHORT).show();
			screen.setUserNameEditFocus();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(context, R.string.login_input_password, Toast.LENGTH_SHORT).show();
			screen.setPasswordEditFocus();
			return;
		}
		// The utility returns the string "none" when no network is available, and login stops here
		// with a toast.
		if (NetworkUtil.isNetworkAvailable().equals("none")) {
			Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			return;
		}
		// A local copy keeps the null check valid even if a disconnect clears the field before the
		// background thread uses it.
		final ICommunicationService service = iCommunicationService;
		if (service == null) {
			Toast.makeText(context, R.string.relogin_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// 服务重连时用 login_info 里的账号重新登录；登录成功后服务把账号写入 ecloud_login
		context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
				.putString(CommunicationService.LASTUSER, name)
				.putString(CommunicationService.LASTUSER_PASSWORD, pwd)
				.putBoolean("savepwd", screen.isSavePassword()).commit();
		context.getSharedPreferences(context.getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE).edit().putBoolean("invaliduser", false).commit();
		app.getLoginInfo().setLoginName(name);
		app.getLoginInfo().setLoginPassword(pwd);
		app.getLoginInfo().setSaveFlag(screen.isSavePassword() ? 1 : 0);
		app.setLogout(false);

		startLogin(service, name, pwd, R.string.logining);
	}

	/**
	 * 显示进度并开始等待应答；在后台取服务器地址并保存（服务登录时读取），再请求服务登录
	 */
	protected void startLogin(final ICommunicationService service, final String name, final String pwd, int progressText) {
		isLogining = true;
		// The dialog cannot be canceled by the user, so it closes only through onLoginResult or
		// onDestroy.
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(progressText), true, false);
		// If no result arrives within 35 seconds, timeoutRunnable reports -1.
		handler.postDelayed(timeoutRunnable, LOGIN_TIMEOUT);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ECloudMessengerFactory messengerFactory = ECloudMessengerFactory.getInstance();
				// The server address and upgrade info are stored only when initService succeeds;
				// otherwise the service reads whatever was stored before.
				if (messengerFactory.initService(context)) {
					SharedPreferences.Editor editor = context.getSharedPreferences(
							context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE).edit();
					editor.putString("serviceip", messengerFactory.getServiceip());
					editor.putInt("serviceport", messengerFactory.getServiceport());
					editor.putString("version", messengerFactory.getUpgradeVer());
					editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
					editor.commit();
				}
				boolean started = false;
				try {
					// A false return or a RemoteException means the request never started, so -1
					// is posted to the main thread right away.
					started = service.login(name, pwd);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (!started) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onLoginResult(-1);
						}
					});
				}
			}
		}).start();
	}

	public void onDestroy() {
		// The pending timeout is removed so it cannot fire after the screen is gone.
		handler.removeCallbacks(timeoutRunnable);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterLoginCallback(mLoginCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		context.unbindService(mServiceConnection);
		iCommunicationService = null;
	}

	/**
	 * 0 成功；3 用户不存在，4 密码错误，12 账号被禁用，其他为连接失败
	 */
	protected void onLoginResult(int result) {
		// Only the first of the reply, the timeout and a start failure is handled. For example, a
		// reply of 4 that arrives after the timeout has fired is ignored.
		if (!isLogining) {
			return;
		}
		isLogining = false;
		// The timeout is removed once a result is handled, so it cannot report a second failure.
		handler.removeCallbacks(timeoutRunnable);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (result == 0) {
			onLoginSuccess();
			return;
		}
		int msg;
		// The code maps to a message: 3 gives user not found, 4 gives wrong password, 12 gives the
		// disabled-account notice, and every other code, including -1, gives failText.
		if (result == 3) {
			msg = R.string.login_user_not_exist;
		} else if (result == 4) {
			msg = R.string.login_password_error;
		} else if (result == 12) {
			msg = R.string.forbidden_notify_title;
		} else {
			msg = failText;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		onLoginFail();
	}

	/** 登录成功：打开主界面，关闭登录界面 */
	protected void onLoginSuccess() {
		Class<? extends Activity> main = IMManager.getInstance().getMainFragment();
		// The main screen opens only when IMManager supplies a class and the context is an
		// Activity that is not already finishing.
		if (main != null && context instanceof Activity && !((Activity) context).isFinishing()) {
			context.startActivity(new Intent(context, main));
			((Activity) context).finish();
		}
	}

	/** 登录失败：回到密码输入 */
	protected void onLoginFail() {
		screen.setPasswordEditFocus();
	}

	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			onLoginResult(-1);
		}
	};

	private ILoginCallback.Stub mLoginCallback = new ILoginCallback.Stub() {
		@Override
		public void onLogin(final int result) throws RemoteException {
			// The binder reply is posted to the main handler, so onLoginResult and the isLogining
			// flag are only touched on the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					onLoginResult(result);
				}
			});
		}
	};

	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// The login callback is registered on every connection, so replies after a
				// reconnect still reach this controller.
				iCommunicationService.registerLoginCallback(mLoginCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
