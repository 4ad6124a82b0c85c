/*
 * Sends a new group name through the bound communication service and reports exactly one outcome
 * to UpdateChatScreen. initialize binds the service, and the connection registers mCallback.
 * sendUpdateSubject arms a timeout on the main looper, and whichever comes first, the server's
 * answer for this group or the timeout, goes through onResult. destroy cancels the timeout,
 * unregisters the callback and unbinds.
 */
package com.mirero.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.mirero.ecloud.R;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IUpdateChatCallback;
import com.mirero.ecloud.ui.UpdateChatScreen;

/**
 * 修改群名称：把新名称发给服务器，服务器的应答（IUpdateChatCallback）或 35 秒无应答时
 * 通知界面成功（onUpdateFinish，带新名称）或失败（onError）。
 */
public class UpdateChatController {

	/** 等待服务器应答的最长时间 */
	private static final long UPDATE_TIMEOUT = 35 * 1000L;

	private Context context;
	private UpdateChatScreen screen;
	private String groupid;
	private int userid;
	private String subject;
	private boolean isUpdating = false;
	private ICommunicationService iCommunicationService;
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateChatController(Context context, UpdateChatScreen screen) {
		this.context = context;
		this.screen = screen;
	}

	public void initialize(String groupid, int userid) {
		this.groupid = groupid;
		this.userid = userid;
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 发送新的群名称
	 */
	public void sendUpdateSubject(String subject) {
		// Kept so that the timeout can report the attempted name.
		this.subject = subject;
		if (iCommunicationService == null) {
			screen.onError(context.getResources().getString(R.string.update_group_name_fail));
			return;
		}
		// The flag is set and the timeout armed before the call, so if the call throws
		// RemoteException, the timeout still reports failure after 35 seconds.
		isUpdating = true;
		handler.postDelayed(timeoutRunnable, UPDATE_TIMEOUT);
		try {
			iCommunicationService.updateChatGroup(groupid, subject);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because the answer comes on a binder thread while the timeout runs on the main
	 * thread; isUpdating lets only the first of the two through. Example: an answer after 2 s
	 * clears the flag and cancels the timeout; if the timeout fires first at 35 s, a later answer
	 * is dropped.
	 */
	private synchronized void onResult(int result, String newSubject) {
		if (!isUpdating) {
			return;
		}
		isUpdating = false;
		handler.removeCallbacks(timeoutRunnable);
		if (result == 0) {
			screen.onUpdateFinish(newSubject);
		} else {
			screen.onError(context.getResources().getString(R.string.update_group_name_fail));
		}
	}

	public void destroy() {
		handler.removeCallbacks(timeoutRunnable);
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterUpdateChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		context.unbindService(mServiceConnection);
		// Once null, a later send reports failure instead of calling an unbound service.
		iCommunicationService = null;
	}

	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			onResult(-1, subject);
		}
	};

	private IUpdateChatCallback.Stub mCallback = new IUpdateChatCallback.Stub() {
		@Override
		public void onGroupUpdate(int result, String chatid, String newSubject) throws RemoteException {
			// Answers for other groups are ignored.
			if (groupid != null && groupid.equals(chatid)) {
				onResult(result, newSubject);
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerUpdateChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
