/*
 * Reads the last saved account name and password, checks the guards in order (a login already
 * running, no network, no saved name, no bound service), clears the stale session flags and hands
 * the account to the inherited startLogin. The outcome comes back through the onLoginSuccess and
 * onLoginFail overrides: the first closes the hosting activity in dialog mode, the second resets
 * the connecting flag.
 */
package com.mirero.ecloud.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;

/**
 * 重新登录：连接断开、被踢或账号被禁用后，会话列表的“重新登录”按钮和登录对话框
 * （LoginDialogActivity）用上次登录的用户名和密码（login_info）重新连接并登录企信服务器。
 * 结果由服务的登录回调送回；成功时对话框关闭，失败时提示原因。
 */
public class ReLoginController extends LoginController {

	/** true：在登录对话框中使用，登录成功后关闭对话框 */
	private boolean isDialog;

	public ReLoginController(Context context) {
		// Points the inherited failText at the re-login failure string, so failures use that
		// message.
		super(context, null);
		failText = R.string.relogin_fail;
	}

	/**
	 * login shows the failure toast while iCommunicationService is still null, so the service must
	 * be connected before a re-login can start.
	 */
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
		// The name is lowercased; a missing key gives an empty string, which is stopped by the
		// check below.
		final String name = sp.getString(CommunicationService.LASTUSER, "").toLowerCase();
		final String pwd = sp.getString(CommunicationService.LASTUSER_PASSWORD, "");
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(context, R.string.relogin_no_user, Toast.LENGTH_SHORT).show();
			return;
		}
		// Copied to a local so that the null check and the startLogin call use the same reference.
		final ICommunicationService service = iCommunicationService;
		if (service == null) {
			Toast.makeText(context, R.string.relogin_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// 重新登录清除上次的重复登录、禁用和无效用户标记
		SharedPreferences prefs = context.getSharedPreferences(
				context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
		// commit writes synchronously, so the cleared flags are stored before the login starts.
		prefs.edit().putBoolean("repeatlogin", false).putBoolean("invaliduser", false).commit();
		app.setRepeatLogin(false);
		app.setLogout(false);
		// Set to true here; within this class only onLoginFail sets it back to false.
		app.setConnecting(true);
		startLogin(service, name, pwd, R.string.relogining);
	}

	/**
	 * 退出企信（登录对话框的退出按钮）
	 */
	public void logout() {
		// The logout flag is set even when no service is bound; in that case clientExit is
		// skipped.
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
		onDestroy();
	}

	@Override
	protected void onLoginSuccess() {
		if (isDialog && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	@Override
	protected void onLoginFail() {
		// Undoes the setConnecting(true) made in login.
		app.setConnecting(false);
	}
}
