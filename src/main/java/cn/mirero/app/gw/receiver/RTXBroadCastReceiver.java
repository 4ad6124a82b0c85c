/*
 * Converts kick and logout broadcasts into a LogoutActivity launch while the user is logged in,
 * deferring a kick that arrives with the app in the background until the next activity-change
 * broadcast in the foreground.
 */
package cn.mirero.app.gw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.login.LogoutActivity;

public class RTXBroadCastReceiver extends BroadcastReceiver {

	/**
	 * Static so a pending kick outlives the receiver instance between broadcasts; cleared whenever
	 * the user is logged out or a logout is started.
	 */
	private static boolean mIsHick = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean loginStatus = OaApplication.getInstance().spLogin.getBoolean("isLogin", false);
		if (!loginStatus) {
			mIsHick = false;
		} else {
			boolean flag = OaApplication.getInstance().isApplicationBroughtToBackground();
			if (flag) {
				if (!TextUtils.isEmpty(action) && action.equals("com.mirero.ecloud.im.kick")) {
					mIsHick = true;
				}
			} else {
				if (!TextUtils.isEmpty(action) && action.equals("cn.mirero.app.gw.activity_changed")) {
					if (mIsHick) {
						mIsHick = false;
						Intent it = new Intent(context, LogoutActivity.class);
						// Starting an activity from a receiver context requires
						// FLAG_ACTIVITY_NEW_TASK.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}
				} else if (!TextUtils.isEmpty(action) && action.equals("com.mirero.ecloud.im.kick")) {
					mIsHick = false;
					Intent it = new Intent(context, LogoutActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				} else if (!TextUtils.isEmpty(action) && action.equals("cn.mirero.app.gw.notice_logout")) {
					// A notice logout is ignored while a background kick is pending; otherwise
					// autoLogout is stored as false and LogoutActivity gets flag 1.
					if (!mIsHick) {
						mIsHick = false;
						SharedPreferences.Editor editor = OaApplication.getInstance().spAotuLogout.edit();
						editor.putBoolean("autoLogout", false);
						editor.commit();
						Intent it = new Intent(context, LogoutActivity.class);
						it.putExtra("flag", 1);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}
				}
			}
		}
	}
}
