// Stand-in for the Umeng analytics service's MobclickAgent (a host service no registry serves):
// it would report page and session times to Umeng's servers; here the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
