/*
 * Drives the gesture-pattern change screen. A drawn pattern moves through a three-step counter in
 * num: first it is checked against the stored pattern for the current user, then a new pattern is
 * taken, and it must be drawn again before LocusPassWordView saves it. The user id read in
 * findViews keys both the pattern store and the cached portrait path. initialized registers a
 * broadcast receiver and asks the IM manager for the portrait path; the file named in the reply is
 * decoded, cropped and rounded into the avatar view. Cancel, the back key and a confirmed save all
 * leave through goBack, which picks the exit from the hosting activity.
 */
package cn.mirero.app.gw.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.BaseApplication;
import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.BaseFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.office.settings.SettingFragmentActivity;
import cn.mirero.app.gw.view.util.BitmapUtil;
import cn.mirero.app.gw.view.util.ToastUtil;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Name: GesturePwdFragment Description: 手势密码界面主
 * 
 */
public class GesturePwdFragment extends BaseFragment implements
		KeyDownListener {
	private String password, pwd1;
	private LocusPassWordView lpwv;
	private TextView shoushiType, type;
	private TextView mLost_Gesture_PassWord;// 忘记手势密码
	private TextView mCancel;
	private View rootView;
	private View view;
	private boolean needverify = true;// 是否需要验证
	private Fragment fragment;
	private FragmentTransaction transaction;
	/**
	 * Key under which the pattern is read and saved; findViews overwrites this default with the
	 * logged-in user id.
	 */
	private String SPName = "admin";
	/**
	 * Step counter for the drawing flow: 0 verifies the old pattern, 1 takes the new one, 2
	 * confirms it; findViews starts at 1 when no pattern is stored.
	 */
	private int num = 0;// 前后设置的次数判断

	/** 用户头像 */
	private ImageView mUserAvatar;
	/** 默认头像 */
	private RelativeLayout mAvatarView;
	private ImageLoader mImageLoader;
	
	private Bundle bundle;
	private Context mContext;
	private String userIdStr;
	
	
	@Override
	protected int layoutId() {
		return R.layout.fragment_setpassword;
	}

	@Override
	protected void findViews(View rootView) {
		num = 0;
		// Inside OfficeFragmentActivity the shared head fragment is hidden, so the pattern screen
		// shows without it.
		if (getActivity() instanceof OfficeFragmentActivity) {
			fragmentManager.beginTransaction().hide(headFragment)
                    .commit();
            transaction = getFragmentManager().beginTransaction();

        }
		view = rootView;
		lpwv = (LocusPassWordView) rootView.findViewById(R.id.mLocusPassWordView);
		shoushiType = (TextView) rootView.findViewById(R.id.shoushi_hint);
		mLost_Gesture_PassWord = (TextView) rootView
				.findViewById(R.id.shoushi_type);
		mCancel = (TextView) rootView.findViewById(R.id.pwd_finish);
		mUserAvatar = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
		mAvatarView = (RelativeLayout) rootView.findViewById(R.id.default_icon_layout);
		
		// Read before the listeners are attached, because SPName and userIdStr key the pattern
		// store and the portrait cache used by every later step.
		userIdStr = OaApplication.getInstance().spLogin.getString("userId",
				"");
		SPName = userIdStr;
		
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() { // 手势回调

					@Override
					public void onComplete(String mPassword) {
						password = mPassword;
						// Step 0: the drawing must match the saved pattern before a new one may be
						// chosen; on a mismatch num stays 0, so the user simply redraws.
						if (num == 0) {
							if (lpwv.getPassword(SPName).equals(password)) {
								updateHimtText(1, "请输入新密码");
								lpwv.clearPassword();
								num = 1;
							} else {
								updateHimtText(0, "与原有图案不一致，请重新绘制");
								lpwv.clearPassword();
							}
						} else if (num == 1) {
							// Step 1: the first drawing of the new pattern is only held in pwd1,
							// not saved, and num moves to 2 for confirmation.
							pwd1 = password;
							lpwv.clearPassword();
							needverify = false;
							num = 2;
							updateHimtText(1, "请再次输入密码");
						} else if (num == 2) {
							// Step 2: only a drawing equal to pwd1 is saved. On a mismatch num
							// drops back to 1, so the next drawing becomes a fresh pwd1. Example:
							// drawing A, then B, returns to step 1, and A must be drawn twice
							// more.
							if (pwd1.equals(password)) {
								lpwv.clearPassword();
								lpwv.resetPassWord(SPName, SPName, password,
										true, true);
								ToastUtil.showToast(getActivity(), "密码修改成功,请记住密码");
								// After saving, autoLogin is turned off for the current user,
								// autoLogout is set true, and then the screen closes.
								setAutoLogin();
								SharedPreferences.Editor editor = OaApplication.getInstance().spAotuLogout.edit();
								editor.putBoolean("autoLogout", true);
								editor.commit();
								goBack();
							} else {
								updateHimtText(0, "两次不一致，请重新输入");
								lpwv.clearPassword();
								needverify = false;
								num = 1;
							}
						}

					}
				});
		mCancel.setOnClickListener(new View.OnClickListener() {// 退出

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						goBack();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		mLost_Gesture_PassWord.setOnClickListener(new View.OnClickListener() {// 忘记

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// Forgetting the pattern saves an empty one and removes it through
						// OAGlobal. It also sets autoLogout false, marks that login is needed
						// again and clears the stored login password. It then opens LogoutActivity
						// with flag 3 so the user signs in again.
						lpwv.resetPassWord(SPName, SPName, "",
								true, true);
						OAGlobal.getInstance().removeGesturePwd(getActivity());
						SharedPreferences.Editor editor = OaApplication.getInstance().spAotuLogout.edit();
						editor.putBoolean("autoLogout", false);
						editor.commit();
						BaseApplication.setAgainLogin(true);
						BaseApplication.clearLoginPwd();
						Intent it = new Intent(v.getContext(),LogoutActivity.class);
						it.putExtra("flag", 3);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		// 判断是否设置过手势密码
		if (lpwv.isPasswordEmpty(SPName)) {
			// With no stored pattern there is nothing to verify, so step 0 is skipped and the
			// forget link is hidden.
			needverify = false;
			num = 1;
			updateHimtText(1, "请输入新密码");
			mLost_Gesture_PassWord.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initialized() {
		mImageLoader = ((OaApplication) getActivity()
				.getApplication()).imageLoader;
		initPortrait();
	}
	
	/**
	 * Registered on the activity; onDestroyView unregisters the same receiver.
	 */
	private void initBroadcastReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mirero.ecloud.im.getportrait");
		getActivity().registerReceiver(broadcastReceiver, filter);
	}
	
	private void initPortrait() {
		initBroadcastReciver();
		// The path arrives later through broadcastReceiver, so the receiver is registered before
		// the request is made.
		OaApplication.getInstance().getIMmanager().getPortraitPath();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast can arrive after the fragment has left its activity; returning early
			// avoids touching views then.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			
			if (intent.getAction().equals("com.mirero.ecloud.im.getportrait")) {
				String imageUrl = intent.getStringExtra("image");
				// The path is cached per user under "iconUrl" plus the user id before the image is
				// shown.
				OaApplication.getInstance().spOAPortrait.edit().putString("iconUrl" + userIdStr, imageUrl).commit();
				getPortrait(imageUrl);
			}
		}
	};
	
	/**
	 * Treats imageUrl as a local file path; the avatar replaces the default icon only when the
	 * rounded bitmap is non-null, otherwise the default stays visible.
	 */
	private void getPortrait(String imageUrl) {
		Bitmap loadedImage = NBSBitmapFactoryInstrumentation.decodeFile(imageUrl);
        Bitmap cropedBitmap = BitmapUtil.cropBitmap(loadedImage);
        Bitmap roundCornerBitmap = BitmapUtil.getRoundedCornerBitmap(cropedBitmap);
        if (roundCornerBitmap != null) {
        	mUserAvatar.setImageBitmap(roundCornerBitmap);
        	mUserAvatar.setVisibility(View.VISIBLE);
        	mAvatarView.setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void setTitleFragment(HeadFragment headFragment,
			View.OnClickListener l) {
	}

	/**
	 * Type 0 colours the hint with text_hint for errors and type 1 colours it white for prompts;
	 * any other value changes only the text.
	 */
	private void updateHimtText(int type, String text) {
		if (type == 0) {
			shoushiType.setTextColor(view.getContext().getResources()
					.getColor(R.color.text_hint));
		}
		if (type == 1) {
			shoushiType.setTextColor(view.getContext().getResources()
					.getColor(R.color.White));
		}
		shoushiType.setText(text);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// 4 is KeyEvent.KEYCODE_BACK; only back is consumed, and any other key returns false so it
		// is handled elsewhere.
		if (keyCode == 4) {
			goBack();
			isKeyDown = true;
		}
		return isKeyDown;
	}

	/**
	 * Hosts other than these two activities get no action.
	 */
	private void goBack() {
		if (getActivity() instanceof OfficeFragmentActivity) {
			super.viewToBack();

		} else if (getActivity() instanceof SettingFragmentActivity) {
			((SettingFragmentActivity) getActivity()).onBackPressed();
		}
	}
	
	@Override
	public void onDestroyView() {
		if (broadcastReceiver != null) {
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		super.onDestroyView();
	}
	
	/**
	 * Records the current user id as lastuser and turns autoLogin off in the auto-login
	 * preferences.
	 */
	private void  setAutoLogin(){
		String userStr = OaApplication.getInstance().spLogin.getString("userId",
				"");
		SharedPreferences.Editor editor;
		editor = OaApplication.getInstance().spAotuLogin.edit();
		editor.putString("lastuser", userStr);
		editor.putBoolean("autoLogin", false);
		editor.commit();		
	}
}
