/*
 * Helpers that launch another installed app by package and activity class, fall back to a download
 * prompt or a market search when it is missing, and check whether a package or an action can be
 * handled. startApp relies on isAppInstalled to choose its path.
 */
package cn.mirero.app.gw.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import cn.mirero.app.gw.view.util.NotifyUtil;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class AppUtil {
	// 启动APP
	public static boolean startApp(final Context ctx, final String appName,
			final String downloadUrl, String packageName, String cls) {
		// Returns false only for a null argument; every other path returns true, even if nothing
		// was launched.
		if (packageName == null || cls == null || ctx == null
				|| appName == null) {
			return false;
		}
		if (isAppInstalled(ctx, packageName)) {
			ComponentName componetName = new ComponentName(packageName, cls);
			Intent intent = new Intent();
			intent.setComponent(componetName);
			intent.setAction(Intent.ACTION_MAIN);
			// NEW_TASK lets ctx be a non-Activity context when starting the activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} else {
			if (downloadUrl != null) {
				// This listener closes the shared NotifyUtil dialog first, then opens downloadUrl
				// with ACTION_VIEW.
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						NotifyUtil.getInstance(ctx).dismissDialog();
						Uri uri = Uri.parse(downloadUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						ctx.startActivity(it);
						NBSEventTraceEngine.onClickEventExit();
					}
				};
				NotifyUtil.getInstance(ctx).showConfirmDialog(
						"您尚未安装" + appName + "应用，请下载后使用。", "取消", "确定", null,
						listener);
			} else {
				String uriStr = "market://search?q=" + appName;
				Uri uri = Uri.parse(uriStr);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Checking resolveActivity first keeps startActivity from throwing when no app
				// handles the market URI.
				if (intent.resolveActivity(ctx.getPackageManager()) != null) {
					ctx.startActivity(intent);
				}
			}
		}
		return true;
	}

	// 判断某个应用程序是否已安装
	public static boolean isAppInstalled(Context ctx, String pck) {
		final PackageManager pm = ctx.getPackageManager();
		boolean isInstall = false;
		try {
			// Throws NameNotFoundException for an absent package, so isInstall stays false.
			pm.getPackageInfo(pck, PackageManager.GET_ACTIVITIES);
			isInstall = true;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return isInstall;
	}

	// 判断是否有程序能够处理此action，
	public static boolean isActionCanBeDealed(Context ctx, String action) {
		final PackageManager pm = ctx.getPackageManager();
		Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent,
				32);
		if (resolveInfo != null && resolveInfo.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
