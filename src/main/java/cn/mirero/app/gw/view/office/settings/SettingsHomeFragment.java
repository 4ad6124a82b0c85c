/*
 * Builds the settings home screen, where each row click arrives in onClick and is routed to a
 * sibling screen through SettingFragmentActivity.switchFragment(index), to an update check, to a
 * logout broadcast or to the auto-login toggle. checkUpdate posts a request whose reply comes back
 * to onResponse or onErrorResponse, and both first hide the loading indicator. A reply that asks
 * for an update stores the package URL in dialogUtilsT, so the dialog's sure button can later pass
 * it to apkUtils.downLoad. The auto-login state lives in spAotuLogin; onResume reloads it into
 * isLogin and the toggle, and each toggle click writes it back together with spAotuLogout and the
 * login editor.
 */
package cn.mirero.app.gw.view.office.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.util.DialogUtilsT;
import cn.mirero.app.gw.common.util.UpdateAPKUtils;
import cn.mirero.app.gw.login.LogoutActivity;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.group.CheckUpdateBean;
import cn.mirero.app.gw.view.framework.office.BaseFragment;
import cn.mirero.app.gw.view.util.DeviceUtil;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 设置主页面
 */
public class SettingsHomeFragment extends BaseFragment implements Response.Listener<CheckUpdateBean>,
		Response.ErrorListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * Owning activity, cast in initialized; onClick uses it to switch to the other settings
	 * screens by index.
	 */
	private SettingFragmentActivity mFragmentActivity;
	private TextView mVersion;
	/**
	 * Created in initialized; only the update dialog's sure branch uses it, to download the URL
	 * kept in dialogUtilsT.
	 */
	private UpdateAPKUtils apkUtils;
	private final int FLAG_NEED_UPDATE = 1;
	private OaApplication app;
	/**
	 * Editor on app.spLogin, created in findViews; setLoginPwd commits the password and last user
	 * through it, so findViews must have run first.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * When true, initialized clears the preferences file named after the stored user id.
	 */
	private boolean clearPattern = false;
	private String userIdStr;
	/**
	 * Mirror of the stored autoLogin flag: getAutoLogin loads it on each resume and every toggle
	 * click flips it.
	 */
	private boolean isLogin = false;
	/**
	 * Set only in onResponse, with this fragment passed as listener, so the sure and cancel ids
	 * reach onClick only after an update reply created it.
	 */
	private DialogUtilsT dialogUtilsT;
	private ToggleButton tb_auto_login;
	
	@Override
	protected int layoutId() {
		return R.layout.fragment_settings;
	}

	@Override
	protected void findViews(View contentView) {
		app = OaApplication.getInstance();
		editor = app.spLogin.edit();
		// Passing this makes the header's clicks arrive in onClick, where head_back_iv triggers
		// the activity's back handling.
		setHeadView(contentView, R.string.setup_common_title, this);
		View ll = contentView.findViewById(R.id.ll_message_notice);
		ll.setOnClickListener(this);
		ll = contentView.findViewById(R.id.ll_clear_cache);
		ll.setOnClickListener(this);
		ll = contentView.findViewById(R.id.ll_check_update);
		ll.setOnClickListener(this);
		ll = contentView.findViewById(R.id.ll_feedback);
		ll.setOnClickListener(this);
		ll = contentView.findViewById(R.id.ll_more_lanager);
		ll.setOnClickListener(this);
		ll = contentView.findViewById(R.id.ll_ctx_setting);
		ll.setOnClickListener(this);
		ll = contentView.findViewById(R.id.ll_gesture_passwrod);
		ll.setOnClickListener(this);
		View out = contentView.findViewById(R.id.tv_logout);
		out.setOnClickListener(this);
		// Uses a click listener rather than onCheckedChanged, so onClick sets the checked state
		// itself from isLogin.
		tb_auto_login=(ToggleButton)contentView.findViewById(R.id.tb_auto_login);
		tb_auto_login.setOnClickListener(this);
		mVersion = (TextView) contentView.findViewById(R.id.tv_version);
	}

	@Override
	protected void initialized() {
		mFragmentActivity = (SettingFragmentActivity) getActivity();
		// Null when no user id is stored.
		userIdStr = OaApplication.getInstance().spLogin
				.getString("userId", null);
		if(clearPattern){
			// Per-user preferences live in a file named after the user id.
			SharedPreferences spUser = getActivity().getSharedPreferences(userIdStr, Context.MODE_PRIVATE);
			spUser.edit().clear().commit();
		}
		initVersion();
		// 检查版本升级
		apkUtils = new UpdateAPKUtils(getActivity(), OaApplication.getInstance(), false); // 普通检查更新
	}

	/**
	 * Shows the installed package's versionName; if the package lookup fails, the label keeps its
	 * layout text.
	 */
	private void initVersion() {
		try {
			PackageManager packageManager = getActivity().getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
			mVersion.setText(getString(R.string.setup_version, packInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Screen indexes used below: 1 notices, 4 clear cache, 5 gesture password, 3 feedback, 2
		// the more row.
		int id = view.getId();
		if (id == R.id.head_back_iv) {
			((SettingFragmentActivity) getActivity()).onBackPressed();
		} else if (id == R.id.ll_message_notice) {
			// 消息通知
			mFragmentActivity.switchFragment(1);
		} else if (id == R.id.ll_clear_cache) {
			// 清除缓存
			mFragmentActivity.switchFragment(4);
		} else if (id == R.id.ll_check_update) {
			// 检测更新
			checkUpdate();
		} else if (id == R.id.ll_gesture_passwrod) {
			// 手势密码
            mFragmentActivity.switchFragment(5);
		} else if (id == R.id.ll_feedback) {
			// Switches first, then records the feedback visit through SystemLog.
			mFragmentActivity.switchFragment(3);
			// 意见反馈
			SystemLog.addLog().setModel("意见反馈").setAppCode("b32b63a0358d44a8b72966a26a39d9a4").setActionUrl("wdappoa://feedback").commit(getActivity());
		} else if (id == R.id.ll_more_lanager) {
			mFragmentActivity.switchFragment(2);
		} else if (id == R.id.ll_ctx_setting) {
			OaApplication.getInstance().getIMmanager().openIMSetting(getActivity());
		}else if(id == R.id.sure){
			// The dialog is closed before the download starts, using the URL stored in onResponse.
			dialogUtilsT.dismissDialog();
			apkUtils.downLoad(dialogUtilsT.getUrl());
		}else if(id == R.id.cancel){
			if(dialogUtilsT.isShowDialog()){
				dialogUtilsT.dismissDialog();
			}
		}else if(id==R.id.tv_logout){
			// Logout is only requested by broadcast; this branch itself changes no stored state.
			getActivity().sendBroadcast(new Intent("cn.mirero.app.gw.notice_logout"));
		}else if (id==R.id.tb_auto_login) {
			// Flips isLogin and writes the new value everywhere; e.g. from false, the toggle
			// becomes checked and both autoLogin and autoLogout are committed as true.
			if (isLogin) {
				isLogin=false;
				tb_auto_login.setChecked(false);
				setAutoLogin(isLogin);
				setLoginPwd(isLogin);//保存密码
			}else{
				isLogin=true;
				tb_auto_login.setChecked(true);
				setAutoLogin(isLogin);
				setLoginPwd(isLogin);
			}
			
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Copies lastuser_password from the login_info file into spLogin as User_Pwd, with the user id
	 * as lastuser; the same values are written whatever isLogin is, and the gesture password is
	 * then removed.
	 */
	private void setLoginPwd(boolean isLogin) {
		SharedPreferences sp = getActivity().getSharedPreferences(
				"login_info", Context.MODE_PRIVATE);
		String userName = OaApplication.getInstance().spLogin.getString(
				"userId", "");
		String passWord = sp.getString("lastuser_password", "");
		editor.putString("User_Pwd", passWord); // 用户密码
		editor.putString("lastuser", userName);
		editor.commit();
		// 取消手势密码
		OAGlobal.getInstance().removeGesturePwd(getActivity());
	}
	//设置自动登录
	private void setAutoLogin(boolean isAotuLogin) {
		String userStr = OaApplication.getInstance().spLogin.getString("userId", "");
		SharedPreferences.Editor editor = OaApplication.getInstance().spAotuLogin.edit();
		editor.putString("lastuser", userStr);
		editor.putBoolean("autoLogin", isAotuLogin);
		editor.commit();
		//设置自动登出
		SharedPreferences.Editor logoutEditor=OaApplication.getInstance().spAotuLogout.edit();
		logoutEditor.putBoolean("autoLogout", isAotuLogin);
		logoutEditor.commit();
	}
	//获取是否自动登录
	private void getAutoLogin(){
		// A missing key reads as false, so a fresh install shows the toggle unchecked.
		boolean isAotuLogin = OaApplication.getInstance().spAotuLogin.getBoolean("autoLogin", false);
		isLogin = isAotuLogin;
		if (isAotuLogin) {
			tb_auto_login.setChecked(true);
		}else{
			tb_auto_login.setChecked(false);
		}
	}
	// 检测更新接口
	private void checkUpdate() {
		// Shown here and hidden by onResponse, onErrorResponse or onDestroyView.
		loading.show();
		OaRequestParams param = new OaRequestParams(getActivity());
		param.addParam("appversion", DeviceUtil.getInstance(getActivity()).getVersionName());// 当前版本
		param.addParam("devtype", 1);
		param.addParam("release", 2);
		param.addParam("appname", "ctx");
		// This fragment is both success and error listener for the POST.
		OaRequest<CheckUpdateBean> oaRequest = new OaRequest<CheckUpdateBean>(
				Request.Method.POST, param,
				OARequestConst.Update.CHECK_UPDATE_URL, this, this,
				CheckUpdateBean.class, getActivity());
		operator.request(oaRequest);
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		NotifyUtil.getInstance(getActivity()).showToast( R.string.tips_load_time_out);
	}

	@Override
	public void onResponse(CheckUpdateBean checkUpdateBean) {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		if (checkUpdateBean != null) {
			if (checkUpdateBean.getStatus() == 0) {
				if (checkUpdateBean.getIfupdate()==1) {// 更新
					// Matching is case-insensitive, so a URL ending in App.APK also opens the
					// dialog.
					if (checkUpdateBean.getUrl().toLowerCase().contains(".apk")) {
						dialogUtilsT=alertDialog(getString(R.string.version_update_new_package), getString(R.string.version_update),
								getString(R.string.version_cancel), this);
						dialogUtilsT.setUrl(checkUpdateBean.getUrl());
						dialogUtilsT.showDiaLog();						
					} else {
						NotifyUtil.getInstance(getActivity()).showToast(getString(R.string.version_error_url_try_again));
					}
				}else{ // 不更新
					NotifyUtil.getInstance(getActivity()).showToast( R.string.version_is_newest);
				}
			}else if(checkUpdateBean.getStatus() == -99){
				//停止自动登录
				SharedPreferences.Editor logoutEditor=OaApplication.getInstance().spAotuLogout.edit();
				logoutEditor.putBoolean("autoLogout", false);
				logoutEditor.commit();
				//跳到登出界面
				Intent it=new Intent(getActivity(),LogoutActivity.class);
				it.putExtra("flag", 5);
				// NEW_TASK allows the start even outside an activity task.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			} else {
				NotifyUtil.getInstance(getActivity()).showToast(checkUpdateBean.getMsg());
			}
		} else {
			NotifyUtil.getInstance(getActivity()).showToast( R.string.tips_load_time_out);
		}
	}

	// ------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 重写此方法判断回退按键
		// Only the back key is consumed, and it goes to the activity's onBackPressed.
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((SettingFragmentActivity) getActivity()).onBackPressed();
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onDestroyView() {
		// Hides the loading indicator so it does not outlive the destroyed view.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes to mGestureDetector, whose result tells the caller whether it was
		// consumed.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Toasts a hint on a rightward fling longer than 200 px with horizontal speed above 50; it
	 * returns false so the fling is never consumed.
	 */
	class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		// 作为手势监听的内部类,监听onFling事件
		private final int mMaxDistance = 200;
		private final int mMinDistance = 20;
		private final int mMaxVelocity = 50;
		private final int mMinVelocity = 0;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 右滑距离和速度都超过阈值时才提示
			if (e2.getX() - e1.getX() > mMaxDistance
					&& Math.abs(velocityX) > mMaxVelocity) {
				// E.g. start x 100 and end x 350 give 250 > 200; with velocityX 800 the hint
				// shows.
				ToastUtils.toastShow(SettingsHomeFragment.this.getActivity(), "右滑动关闭页面");
			}
			return false;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.tb_chat_notice) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume keeps the toggle matching the stored flag after other screens
		// change it.
		getAutoLogin();
	}

	
}
