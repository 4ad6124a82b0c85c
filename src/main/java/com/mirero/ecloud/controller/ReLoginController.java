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
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.ILoginCallback;

/**
 * 重新登录：连接断开、被踢或账号被禁用后，会话列表的“重新登录”按钮和登录对话框
 * （LoginDialogActivity）用上次登录的用户名和密码（login_info）重新连接并登录企信服务器。
 * 结果由服务的登录回调送回；成功时对话框关闭，失败时提示原因。
 */
public class ReLoginController {

	/** 等待登录应答的最长时间 */
	private static final long LOGIN_TIMEOUT = 35 * 1000L;

	private Context context;
	private ECloudApp app;
	/** true：在登录对话框中使用，登录成功后关闭对话框 */
	private boolean isDialog;
	private ICommunicationService iCommunicationService;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean isLogining = false;

	public ReLoginController(Context context) {
		this.context = context;
		this.app = ECloudApp.i();
	}

	public void initialize(boolean isDialog) {
		this.isDialog = isDialog;
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 用保存的账号重新登录
	 */
	public void login() {
		if (isLogining) {
			return;
		}
		if (NetworkUtil.isNetworkAvailable().equals("none")) {
			Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		final String name = sp.getString(CommunicationService.LASTUSER, "").toLowerCase();
		final String pwd = sp.getString(CommunicationService.LASTUSER_PASSWORD, "");
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(context, R.string.relogin_no_user, Toast.LENGTH_SHORT).show();
			return;
		}
		final ICommunicationService service = iCommunicationService;
		if (service == null) {
			Toast.makeText(context, R.string.relogin_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		isLogining = true;
		// 重新登录清除上次的重复登录、禁用和无效用户标记
		SharedPreferences prefs = context.getSharedPreferences(
				context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		prefs.edit().putBoolean("repeatlogin", false).putBoolean("invaliduser", false).commit();
		app.setRepeatLogin(false);
		app.setLogout(false);
		app.setConnecting(true);
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.relogining), true, false);
		handler.postDelayed(timeoutRunnable, LOGIN_TIMEOUT);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 与服务重连相同：先取服务器地址并保存，服务登录时读取它
				ECloudMessengerFactory messengerFactory = ECloudMessengerFactory.getInstance();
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

	/**
	 * 退出企信（登录对话框的退出按钮）
	 */
	public void logout() {
		app.setLogout(true);
		if (iCommunicationService != null) {
			try {
				iCommunicationService.clientExit();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void destroy() {
		handler.removeCallbacks(timeoutRunnable);
		dismissProgress();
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

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * 0 成功；3 用户不存在，4 密码错误，12 账号被禁用，其他为连接失败
	 */
	private void onLoginResult(int result) {
		if (!isLogining) {
			return;
		}
		isLogining = false;
		handler.removeCallbacks(timeoutRunnable);
		dismissProgress();
		if (result == 0) {
			if (isDialog && context instanceof Activity) {
				((Activity) context).finish();
			}
			return;
		}
		app.setConnecting(false);
		int msg;
		if (result == 3) {
			msg = R.string.login_user_not_exist;
		} else if (result == 4) {
			msg = R.string.login_password_error;
		} else if (result == 12) {
			msg = R.string.forbidden_notify_title;
		} else {
			msg = R.string.relogin_fail;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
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
			handler.post(new Runnable() {
				@Override
				public void run() {
					onLoginResult(result);
				}
			});
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerLoginCallback(mLoginCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
