// Stand-in for the Umeng push service's UmengBaseIntentService (a host service no registry
// serves), the service that receives push messages: each start hands its intent, whose "body"
// extra holds the message's JSON, to onMessage. A run gives it a message with deliver(), which
// starts the service class set through PushAgent.setPushIntentServiceClass.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengBaseIntentService extends Service {

	/** Starts the app's push message service with the message's JSON as its "body". */
	public static void deliver(Context context, String messageJson) {
		Class<? extends UmengBaseIntentService> clazz = PushAgent.getInstance(context).getPushIntentServiceClass();
		context.startService(new Intent(context, clazz).putExtra("body", messageJson));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			onMessage(this, intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	protected void onMessage(Context context, Intent intent) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
