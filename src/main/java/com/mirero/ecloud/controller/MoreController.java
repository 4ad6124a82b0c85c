/*
 * Drives the settings screen's calls to the background CommunicationService. Construction binds
 * the service and registers a receiver for download-step broadcasts, and the connection registers
 * mCallback once bound. setSync sends a sync-mode edit, and a TimeoutThread waits up to 35 s for
 * the callback result before SettingHandler closes the dialog and updates the screen or shows a
 * toast. refreshContacts shows a dialog that closes on a step-0 broadcast or after a 3 s timer.
 * destroy undoes the registration, binding, timer and receiver.
 */
package com.mirero.ecloud.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.mirero.ecloud.R;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IEditUserCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.MoreScreen;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MoreController {
	/**
	 * Type code passed to editUserInfo so the service knows the value is the sync setting.
	 */
	private final static int SYNC_TYPE = 12;
	private String syncValue;
	private ProgressDialog progressDialog;
	private SettingHandler settingHandler;
	private TimeoutThread timeoutThread;
	private ICommunicationService iCommunicationService;
	private Timer mTimer;
	private boolean isRefreshingContacts = false;
	private MoreScreen screen;
	private Context context;
	private ChatDAO chatDAO;


	/**
	 * Binding and receiver registration happen here, so destroy must be called to release both.
	 */
	public MoreController(Context context, MoreScreen screen) {
		this.screen = screen;
		this.context = context;
		chatDAO = ChatDAO.getInstance();
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);

		IntentFilter intentfilter = new IntentFilter("com.mirero.ecloud.im.download.step");
		context.registerReceiver(downloadStepBroadCast, intentfilter);
	}
	/**
	 * 设置同步模式
	 * 
	 * @param syncValue
	 */
	public void setSync(String syncValue) {
		this.syncValue = syncValue;
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.settingSyncMsg), false, false);
		// A new handler and timeout thread are made per call. The callback always notifies the
		// most recent timeoutThread.
		settingHandler = new SettingHandler(progressDialog, context, screen);
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
		// With no service connected, no request is sent. The timeout thread then waits the full 35
		// s and reports failure, which shows the failure toast.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.editUserInfo(SYNC_TYPE, syncValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Cancels any earlier timer so only one pending what-211 message is scheduled, and it fires
	 * 3000 ms later.
	 */
	private void setTimerTask() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 211;
				doActionHandler.sendMessage(msg);
			}
		}, 3000);
	}
	
	//更新联系人
	public void refreshContacts(){
		try {
			isRefreshingContacts = true;
			progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.refreshing_contact), false, false);
			// Before the service connects, the dialog is shown and closed at once and nothing is
			// requested.
			if (iCommunicationService == null) {
				progressDialog.dismiss();
				isRefreshingContacts = false;
				return;
			}
			iCommunicationService.refreshContacts();
			setTimerTask();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void destroy(){
		try {
			// The broad catch also covers the service never having connected, when the field is
			// still null.
			iCommunicationService.unregisterUserSetting(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		context.unregisterReceiver(downloadStepBroadCast);
		context.unbindService(mServiceConnection);
		iCommunicationService = null;
		mServiceConnection = null;
	}

	/**
	 * Runs on a binder thread. It maps result 0 to 0 and every other result to 1, which
	 * SettingHandler treats as failure.
	 */
	private IEditUserCallback.Stub mCallback = new IEditUserCallback.Stub() {
		
		@Override
		public void onSuccess(int result, int type, String msg) throws RemoteException {
			if (result == 0) {
				timeoutThread.notifySetting(0);
			} else {
				timeoutThread.notifySetting(1);
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Waits up to 35 s for one result, and an empty vector means failure (1). If notifySetting
	 * runs before run() takes the lock, the queued value is delivered without waiting.
	 */
	private class TimeoutThread extends Thread {
		private Vector<Integer> notifier = new Vector<Integer>();

		@Override
		public void run() {
			synchronized (notifier) {
				try {
					if (notifier.isEmpty())
						notifier.wait(35000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// An interrupt also lands here, and it counts as failure when nothing was queued.
				if (notifier.isEmpty()) {
					settingHandler.sendEmptyMessage(1);
				} else {
					int result = notifier.remove(0);
					settingHandler.sendEmptyMessage(result);
				}
			}
		}

		public void notifySetting(int result) {
			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}

	/**
	 * what 0 means the service accepted the setting, and only then is the screen updated. Any
	 * other value shows a failure toast. The dialog is closed either way.
	 */
	public static class SettingHandler extends Handler {
		private ProgressDialog progressDialog;
		private Context context;
		private MoreScreen screen;

		public SettingHandler(ProgressDialog progressDialog, Context context, MoreScreen screen) {
			this.progressDialog = progressDialog;
			this.context = context;
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			int result = msg.what;
			if (result == 0) {
				screen.setMessageSyncMode(result);
			} else {
				Toast.makeText(context, "同步消息设置失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Handler doActionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgId = msg.what;
			switch (msgId) {
			// Fired by the 3 s timer, this closes the dialog even if no step-0 broadcast has
			// arrived yet.
			case 211:
				progressDialog.dismiss();
				Toast.makeText(context, context.getResources().getString(R.string.refreshing_contact_downloading), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private BroadcastReceiver downloadStepBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action.equals("com.mirero.ecloud.im.download.step")) {
				int step;
				// Broadcasts are ignored unless a refresh is in progress. A missing "step" extra
				// defaults to 0 and so also closes the dialog.
				if (isRefreshingContacts) {
					step = intent.getIntExtra("step", 0);
					if (step == 0) {
						progressDialog.dismiss();
						isRefreshingContacts = false;
					}
				}
			}
		}
	};

}
