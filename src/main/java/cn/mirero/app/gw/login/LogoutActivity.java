package cn.mirero.app.gw.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.home.HomeActivity;
import cn.mirero.app.gw.view.framework.widget.BaseDialog;
import cn.mirero.app.gw.view.framework.widget.ChooseDialog;
import cn.mirero.app.gw.view.framework.widget.TipDialog;

/**
 * Exists only to host the logout dialog chosen by the launching intent. The dialog and its context
 * are held in static fields and released in onDestroy.
 */
public class LogoutActivity extends Activity {
	private static Context mContext;
	private static Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_logout);
		mContext = this;
		notifyOffLineStatus(this);
	}

	/**
	 * Shows the logout dialog chosen by the "flag" intent extra:
	 * 0 is the IM logout, 1 is the OA logout, 3 the forgotten gesture, 5 the expired login.
	 *
	 * @param act
	 *            the activity whose intent carries the flag
	 */
	public static void notifyOffLineStatus(final Activity act) {
		// A missing flag means 0, the IM dialog. 3 and 5 tell why with the same one-button dialog.
		int flag = act.getIntent().getIntExtra("flag", 0);
		if (0 == flag || 3 == flag || 5 == flag) {
			mDialog = new TipDialog.Builder(act)
					.setContent(0 == flag ? R.string.im_login_try : 3 == flag ? R.string.logout_gesture_forgot : R.string.logout_login_expired)
					.setTitle(R.string.dialog_title_tip)
					.setPositiveBtn(R.string.dialog_confirm, new BaseDialog.BaseDialogClickListener.OnActiconListener() {
						@Override
						public void onClick() {
							// The user cache is cleared before the gesture check decides between
							// home and login.
							OaApplication.getInstance().clearUserCache(act);

							// toggle to a new pass of Gesture Password verify View as main View instead of Login view
							OAGlobal wOAGlobal = OAGlobal.getInstance();
							if (wOAGlobal.getAvailableGesturePwd(mContext)) {
								act.startActivity(HomeActivity.buildIntent(act));
							} else {
								act.startActivity(LoginActivity.buildIntent(act));
							}

							// The logout broadcast goes out only after all activities have been
							// asked to finish.
							OaApplication.getInstance().finishAll();
							((Activity) mContext).finish();
							// 发送注销广播
							mContext.sendBroadcast(new Intent(
									"cn.mirero.app.gw.oa_logout"));
						}
					}).build();
			// No cancel button and not cancelable, so confirming is the only way out.
			mDialog.setCancelable(false);
			mDialog.show();
		} else if (1 == flag) {
			mDialog = new ChooseDialog.Builder(act)
					.setContent(R.string.dialog_exit)
					.setTitle(R.string.dialog_title_tip)
					.setPositiveBtn(R.string.dialog_confirm, new BaseDialog.BaseDialogClickListener.OnActiconListener() {
						@Override
						public void onClick() {
							OaApplication.getInstance().clearUserCache(act);

							// toggle to a new pass of Gesture Password verify View as main View instead of Login view
							OAGlobal wOAGlobal = OAGlobal.getInstance();
							if (wOAGlobal.getAvailableGesturePwd(mContext)) {
								act.startActivity(HomeActivity.buildIntent(act));
							} else {
								act.startActivity(LoginActivity.buildIntent(act));
							}

							OaApplication.getInstance().finishAll();
							act.finish();
							// 发送注销广播
							act.sendBroadcast(new Intent(
									"cn.mirero.app.gw.oa_logout"));
						}
					})
					.setNegativeBtn(R.string.dialog_cancel, new BaseDialog.BaseDialogClickListener.OnCancelListener() {
						@Override
						public void onClick() {
							act.finish();
						}
					}).build();
			// Back or an outside touch closes the activity, the same as the cancel button.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					act.finish();
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Dismissing here keeps a shown dialog from outliving its activity's window. Clearing the
	 * field drops the static reference.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		mContext = null;
	}

}
