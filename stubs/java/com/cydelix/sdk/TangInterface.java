// Stand-in for the conference SDK's entry class (the conference SDK is a host service no registry
// serves). There is no conference service to join: joinConference takes the request, keeps it
// (getLastJoinRequest, so that a run can see what was asked), marks the conference as created and
// answers success through the callback on the main thread; exitConference ends it; uploadLogs
// answers success.
package com.cydelix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TangInterface {

	public enum Environment {
		ONLINE,
		BETA
	}

	public enum MeetingMinimze {
		YES
	}

	private static ConferenceReq lastJoinRequest;
	private static boolean conferenceCreated;

	/** Picks the SDK's servers; there are none to pick here. */
	public static void initEnvironment(Environment env) {
	}

	/** Sets whether the SDK's meeting screen offers a minimise button; there is no meeting screen here. */
	public static void showMinimzeFucBtn(MeetingMinimze minimize) {
	}

	public static synchronized boolean isConferenceCreated() {
		return conferenceCreated;
	}

	public static synchronized void exitConference() {
		conferenceCreated = false;
	}

	public static void joinConference(Context context, ConferenceReq req, TangCallback<String> callback) {
		synchronized (TangInterface.class) {
			lastJoinRequest = req;
			conferenceCreated = true;
		}
		answer(callback);
	}

	public static void uploadLogs(String userId, String description, TangCallback<String> callback) {
		answer(callback);
	}

	public static synchronized ConferenceReq getLastJoinRequest() {
		return lastJoinRequest;
	}

	private static void answer(final TangCallback<String> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCallback(new BaseResp<String>(true, 0, ""));
			}
		});
	}
}
