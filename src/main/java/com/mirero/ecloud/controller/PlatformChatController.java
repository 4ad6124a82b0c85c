/*
 * Runs one user's conversation with one platform account, identified by pid. init loads the title,
 * binds CommunicationService and starts a PlatformMessageSender, so it must run before sending or
 * destroying. sendTextMessage saves an outgoing message locally and queues it. The sender thread
 * sends it once the service is connected, adds it to the screen and updates the conversation list
 * row. Incoming notices arrive on platformCallback, which loads the stored row and pushes it to
 * the screen. destroy unregisters, stops the sender and unbinds.
 */
package com.mirero.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.model.ChatAttachment;
import com.mirero.ecloud.ec.model.PlatformChat;
import com.mirero.ecloud.ec.model.TextMessage;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IPlatformMessageCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.ui.PlatformChatScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PlatformChatController {
	private int pid;
	private int userid;
	private Context mContext;
	private PlatFormDao platformDAO;
	private ChatDAO chatDAO;
	private PlatformChatScreen screen;

	private ICommunicationService iCommunicationService;
	private PlatformChatServiceConnection mPlatformServiceConnection;
	private PlatformMessageSender messageSender;

	public PlatformChatController(Context mContext, PlatformChatScreen screen) {
		this.mContext = mContext;
		this.screen = screen;
		this.platformDAO = PlatFormDao.getInstance();
		this.chatDAO = ChatDAO.getInstance();
	}

	public void init(int pid, int userid) {
		this.pid = pid;
		this.userid = userid;
		String title = platformDAO.getTitleByID(pid);
		screen.setTitle(title);
		Intent i = new Intent(mContext, CommunicationService.class);
		mPlatformServiceConnection = new PlatformChatServiceConnection();
		mContext.bindService(i, mPlatformServiceConnection, Context.BIND_AUTO_CREATE);
		messageSender = new PlatformMessageSender();
		messageSender.start();
	}

	public List<PlatformChat> loadChatDate() {
		return platformDAO.getPlatformChat(pid, userid);
	}
	
	/**
	 * Platform messages share one conversation row under a fixed chat id, which is updated if it
	 * exists and created otherwise. Creating it parses fromuser as an integer, and this works for
	 * outgoing messages because fromuser is String.valueOf(pid).
	 */
	private void updateConversation(TextMessage message){
		boolean isExist = chatDAO.existChat("0000000000000000000", userid);
		if(isExist){
			chatDAO.updateChat(message.getContent(), message.getCreatetime(), "0000000000000000000", 0,userid);
		}else{
			ChatModel chat = new ChatModel();
			chat.setChatid("0000000000000000000");
			chat.setChattime(message.getCreatetime());
			chat.setChattype(1);
			chat.setSubject(mContext.getResources().getString(R.string.org_header_name));
			chat.setContent(message.getContent());
			chat.setGrouptype(0);
			chat.setSelfid(userid);  
			chat.setCreatorid(Integer.valueOf(message.getFromuser()));
			chat.setContenttype(0);
			chatDAO.saveChat(chat);
		}
		platformDAO.updateUnReadCount(pid, userid);
	}

	/**
	 * 发送聊天内容
	 */
	public void sendTextMessage(String content) {
		TextMessage message = new TextMessage();
		message.setContent(content);
		message.setContenttype("text");
		message.setCreatetime((int) (System.currentTimeMillis() / 1000L));
		message.setFromuser(String.valueOf(pid));
		message.setTouser(String.valueOf(pid));
		message.setFromOrTo(2);
		long result = platformDAO.savePlatformChat(message, userid);
		if (result > 0) {
			messageSender.notifySendMessage(message);
		}
	}

	/**
	 * 删除消息
	 */
	public void deleteMessage(PlatformChat model) {
		// The database row is deleted first. Only "news" messages have attachment files, and those
		// still present on disk are removed.
		platformDAO.deleteMessage(model.getId());
		if(model.getMsgType().equals("news")){
			ArrayList<ChatAttachment> chatAttachs = model.getChatAttachs();
			for(ChatAttachment attachment : chatAttachs){
				File file = new File(attachment.getAttachpath());
				if(file.exists()){
					file.delete();
				}
			}
		}
	}

	/**
	 * Holds outgoing messages until the service is bound and sends them one at a time in queue
	 * order. queue is both the lock and the wait target for every method here and for the service
	 * connection.
	 */
	private class PlatformMessageSender extends Thread {
		private boolean isRunning = true;
		private Vector<TextMessage> queue = new Vector<TextMessage>();
		private TextMessage message;

		public PlatformMessageSender() {
		}

		@Override
		public void run() {
			while (isRunning) {
				synchronized (queue) {
					// Waits while there is nothing to send or no service yet. A message queued
					// before binding stays queued until onServiceConnected wakes the thread.
					if (queue.isEmpty() || iCommunicationService == null) {
						if (isRunning) {
							try {
								queue.wait();
							} catch (InterruptedException e) {
								return;
							}
						} else {
							return;
						}
					}
					// After a wake, one message is sent if both conditions hold. A non-empty queue
					// without a service loops back to wait. A wake on an empty queue ends the
					// thread, which is how stopSendMessage stops it.
					if (!queue.isEmpty() && iCommunicationService != null) {
						message = queue.remove(0);
						try {
							// The remote call runs while the queue lock is held, so
							// notifySendMessage blocks until it returns. A RemoteException drops
							// that message, and the screen and conversation are not updated.
							iCommunicationService.sendPlatformRes(message.getContent(), pid);
							PlatformChat model = new PlatformChat();
							model.setChattime(message.getCreatetime());
							model.setContent(message.getContent());
							model.setFromToflag(2);
							model.setMsgType(message.getContenttype());
							model.setNewflag(1);
							model.setPid(pid);
							model.setStatus(0);
							model.setUserid(userid);
							// The screen gets a model built from the sent message, with outgoing
							// flag 2, not a row read back from the database.
							screen.notifyDataChanged(model);
							updateConversation(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else if (queue.isEmpty()) {
						isRunning = false;
						return;
					}
				}
			}
		}

		public void notifySendMessage(TextMessage model) {
			synchronized (queue) {
				queue.add(model);
				queue.notifyAll();
			}
		}

		public void stopSendMessage() {
			synchronized (queue) {
				isRunning = false;
				queue.notifyAll();
			}
		}

		public boolean isRunning() {
			return isRunning;
		}

	}

	/**
	 * Unregistering comes first so no notice arrives after the sender stops. The sender is
	 * stopped and the service unbound even if unregistering fails.
	 */
	public void destroy() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterPlatformMessage(platformCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			messageSender.stopSendMessage();
			mContext.unbindService(mPlatformServiceConnection);
		}
	}

	private final class PlatformChatServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Messages queued before binding were waiting for this, so the sender is woken
				// here.
				iCommunicationService = ICommunicationService.Stub.asInterface(service);
				synchronized (messageSender.queue) {
					// Only a waiting message wakes the sender: woken on an empty queue, it ends.
					if (!messageSender.queue.isEmpty()) {
						messageSender.queue.notifyAll();
					}
				}
				iCommunicationService.registerPlatformMessage(platformCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterPlatformMessage(platformCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private IPlatformMessageCallback.Stub platformCallback = new IPlatformMessageCallback.Stub() {

		@Override
		public void onPlatformMessageRsp(int result) throws RemoteException {

		}

		@Override
		public void onPlatformMessageNotice(String msgid, long id) throws RemoteException {
			// Notices without a positive row id are ignored. Otherwise the row is loaded by id,
			// the unread count is updated and the screen is told, all on the binder thread that
			// delivers the notice.
			if(id > 0){
				PlatformChat model = platformDAO.getLatestPlatformChatContent(id, userid);
				platformDAO.updateUnReadCount(pid, userid);
				screen.notifyDataChanged(model);
			}
		}
	};

	public interface PlatformSendListener {
		public void sendComplete();
	}

}
