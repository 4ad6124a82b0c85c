// Stand-in for the Umeng push service's UmengRegistrar (a host service no registry serves): the
// device token PushAgent.enable gave this device, or "" before registration.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
				.getString(PushAgent.KEY_DEVICE_TOKEN, "");
	}
}
