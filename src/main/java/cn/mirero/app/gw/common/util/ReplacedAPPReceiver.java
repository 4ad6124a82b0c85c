/*
 * Handles a package broadcast by taking the package name from the intent's data URI and, only when
 * it equals this app's package, clearing every entry in the application's advert SharedPreferences
 * with a synchronous commit.
 */
package cn.mirero.app.gw.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.mirero.app.gw.OaApplication;

/**
 *
 * 监听程序被"重装"时，做出的响应 
 *
 */
public class ReplacedAPPReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		clearAdvertCache(packageName);
	}

	private void clearAdvertCache(String packageName) {
		if (packageName.equals("cn.mirero.app.gw")) {
			//清除广告位的总内容
			LogUtil.i("ReplacedAPPReceiver", "clear advert cache");
			OaApplication.getInstance().spAdvert.edit().clear().commit();

		}
	}
}
