// Stand-in for the WeChat app's SDK factory (the WeChat app is a host program; no registry serves
// this old SDK). The API it makes has no WeChat app to hand requests to: it takes each request the
// app sends and keeps the last one, with the app id it was sent under, so that a run can see what
// was sent (getLastReq, getLastAppId).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private static SendMessageToWX.Req lastReq;
	private static String lastAppId;

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				synchronized (WXAPIFactory.class) {
					lastReq = req;
					lastAppId = registeredAppId;
				}
				return true;
			}
		};
	}

	public static synchronized SendMessageToWX.Req getLastReq() {
		return lastReq;
	}

	public static synchronized String getLastAppId() {
		return lastAppId;
	}
}
