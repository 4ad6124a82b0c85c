/*
 * Asks the communication service to create a group chat on a background thread, then waits up to
 * 10 seconds for a result that another caller passes in through notifyGroup. The notifier vector
 * is shared by both threads as a result queue and as the lock that the waiting thread sleeps on.
 * The outcome goes as a Message to a Handler, which dismisses the progress dialog and then either
 * opens the chat screen or shows a toast. The Handler is built in the constructor without a Looper
 * argument, so the constructor must run on a thread that has a Looper.
 */
package com.mirero.ecloud.im.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.utils.NotifyUtil;

import java.util.Vector;

public class ChatGroupThread extends Thread {
	// 用户通讯接口
	private ICommunicationService iCommunicationService;
	// 线程类型
	private int type;
	// 群聊用户
	private int[] userids;
	// 群聊名称
	private String groupName;
	// 当前activity
	private Activity activity;
	private String groupId;
	private ProgressDialog progressDialog;
	// 建群结果的通知队列
	private Vector<Integer> notifier = new Vector<Integer>();
	private NotifyUtil notifyUtil;
	// 群聊线程Handler
	private ChatGroupHandler chatGroupHandler;

	public ChatGroupThread(int type, int[] userids, String groupName,
			Activity activity, String groupId,
			ICommunicationService iCommunicationService,
			ProgressDialog progressDialog) {
		this.type = type;
		this.userids = userids;
		this.groupName = groupName;
		this.activity = activity;
		this.groupId = groupId;
		this.iCommunicationService = iCommunicationService;
		notifyUtil = new NotifyUtil(activity);
		chatGroupHandler = new ChatGroupHandler(activity);
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		try {
			// 创建群聊
			if (null != iCommunicationService) {
				// If this call throws, the exception is only printed and the thread still waits
				// for a callback or the timeout.
				iCommunicationService.createChatGroup(groupId, groupName,
						userids);
			}
			// 后台服务中断，通知界面提示，并退出dialog
			else {
				Message msg = chatGroupHandler.obtainMessage();
				msg.what = type;
				// arg1 of 0 makes the handler show the cannot-connect toast instead of opening the
				// chat.
				msg.arg1 = 0;
				chatGroupHandler.sendMessage(msg);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 等待回调接口返回的信息，最多10秒
		synchronized (notifier) {
			try {
				// This is a single timed wait with no loop. A result added before this point stays
				// queued and is read without waiting.
				if (notifier.isEmpty()) {
					notifier.wait(10000L);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg;
			// If the queue is still empty after the wait, the 10 seconds ran out or the wait was
			// interrupted; arg1 is then 1, which is nonzero, so the handler opens the chat screen
			// anyway.
			if (notifier.isEmpty()) {
				msg = chatGroupHandler.obtainMessage();
				msg.what = type;
				msg.arg1 = 1;
				chatGroupHandler.sendMessage(msg);
			} else {
				// Takes the oldest queued result; a result of 0 leads to the toast, and any other
				// value opens the chat.
				int result = notifier.remove(0);
				msg = chatGroupHandler.obtainMessage();
				msg.what = type;
				msg.arg1 = result;
				chatGroupHandler.sendMessage(msg);
			}
		}

	}

	// 接口回调，传入建群结果
	public void notifyGroup(int result) {
		synchronized (notifier) {
			notifier.add(result);
			// Wakes run if it is waiting; if run has not reached its wait yet, the value stays
			// queued and is read there.
			notifier.notify();
		}
	}

	class ChatGroupHandler extends Handler {
		private Context context;

		public ChatGroupHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the Looper of the thread that built this object; the dialog is dismissed
			// before either outcome is shown.
			progressDialog.dismiss();
			int what = msg.what;
			int result = msg.arg1;
			// 结果非0时进入群聊界面
			if (result != 0) {
				startChatActivity(groupId, "");
			} else {
				Toast.makeText(context, "无法连接服务", 0).show();
			}
		}

		/**
		 * The subject argument is not read; the subject extra comes from groupName, and chattype
		 * is always 1.
		 */
		private void startChatActivity(String chatid, String subject) {
			Intent chatActivityIntent = new Intent(context, ChatActivity.class);
			chatActivityIntent.putExtra("chatid", chatid);
			chatActivityIntent.putExtra("subject",
					groupName);
			chatActivityIntent.putExtra("chattype",
					1);
			chatActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chatActivityIntent);

		}
	}

}
