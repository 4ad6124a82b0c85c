// Stand-in for the Umeng push service's PushAgent (a host service no registry serves). enable()
// registers this device: it gives it a device token (kept in the app's preferences, so it stays
// the same across starts) and calls back with it on the main thread. The message service class
// set here is the one UmengBaseIntentService.deliver starts with a message.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

	static final String PREFS = "umeng_push_stand_in";
	static final String KEY_DEVICE_TOKEN = "device_token";

	private static PushAgent instance;

	private final Context context;
	private Class<? extends UmengBaseIntentService> pushIntentServiceClass;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void enable(final IUmengRegisterCallback callback) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(KEY_DEVICE_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_DEVICE_TOKEN, token).commit();
		}
		final String registrationId = token;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onRegistered(registrationId);
				}
			});
		}
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
		pushIntentServiceClass = clazz;
	}

	Class<? extends UmengBaseIntentService> getPushIntentServiceClass() {
		return pushIntentServiceClass;
	}

	/** Umeng counts the app's starts here; nothing to do without its servers. */
	public void onAppStart() {
	}
}
