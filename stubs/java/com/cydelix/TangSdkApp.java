// Stand-in for the conference SDK's application hook com.cydelix.TangSdkApp (the conference SDK is
// a host service no registry serves): it keeps the application context the SDK was started with.
package com.cydelix;

import android.content.Context;

public class TangSdkApp {

	private static Context appContext;

	public static void initSdk(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
