/*
 * Keeps one broadcast conversation's in-memory message list, its local store and the bound
 * communication service in step. The constructor binds the service and registers a reply observer;
 * initialize must follow before any send, since it sets the sender, chat id, recipient JSON and
 * the DAO, then fills reply counts in the background. Each send builds a model with a generated
 * id, saves it, splits recipients into chunks of at most 100 that each get their own queued
 * message id, adds the model to the shared list and refreshes the screen. Service callbacks and
 * store change notifications later update send flags and reply counts on matching list entries by
 * broadcast id, and onDestory undoes the registrations.
 */
package com.mirero.ecloud.controller;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.data.BroadcastChat;
import com.mirero.ecloud.model.BroadcastContentModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.MessageContentObserver;
import com.mirero.ecloud.service.aidl.IBroadcastMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.ui.BroadcastChatScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastChatController {

	private Context context;
	BroadcastChatScreen screen;
	ArrayList<BroadcastContentModel> broadcastList;
	BroadcastDAO broadcastDAO; // 群消息日志
	private ECloudApp app;

	/**
	 * Terminal type; getMessageId masks it to two bits and places it at the top of the id's high
	 * word.
	 */
	private int TermType = 1;
	private final static int BROADCAST = 1;

	/**
	 * Static, so shared by every controller instance; its value modulo 10 becomes the sequence
	 * digit of each generated id.
	 */
	private static int msgseq = 0;

	String chatid; // 群id
	int userid; // 创建者id
	/**
	 * Recipient description as JSON: getMemberCount reads its "count", and encodeReciver reads the
	 * member.deptid and member.userid arrays.
	 */
	private String reciver;

	/**
	 * msg.obj carries a broadcast id string from either observer; the newest matching entry,
	 * searched from the end of the list, gets its reply count re-read from the store before the
	 * screen is refreshed.
	 */
	private final Handler broadcastReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String broadcastid = msg.obj.toString();
			for (int i = broadcastList.size() - 1; i >= 0; i--) {
				BroadcastContentModel model = broadcastList.get(i);
				if (model.getBroadcast_id().equals(broadcastid)) {
					int replyUsers = broadcastDAO
							.getBroadcastReplyUser(Long.valueOf(broadcastid));
					model.setReplyCount(replyUsers);
					screen.notifyChangeData();
					break;
				}
			}
		}
	};
	private BroadcastReplyObserver broadcastReplyObserver;
	private ChatServiceConnection mServiceConnection;

	private ICommunicationService iCommunicationService;
	private BroadcastReplyListener broadcastReplyListener;

	@SuppressLint("NewApi")
	public BroadcastChatController(Context context,
			BroadcastChatScreen broadcastChcatScreen,
			ArrayList<BroadcastContentModel> broadcastList) {
		this.context = context;
		this.screen = broadcastChcatScreen;
		this.broadcastList = broadcastList;
		app = ECloudApp.getAppInstance();
		Intent service = new Intent(context, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		context.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);

		// ContentObserver.onChange(boolean, Uri), which carries the changed URI, exists from API
		// 16; older devices register with the app's own message resolver, which passes the URI to
		// MessageContentObserver.
		if (Build.VERSION.SDK_INT >= 16) {
			broadcastReplyListener = new BroadcastReplyListener(broadcastReplyHandler);
			context.getContentResolver().registerContentObserver(	BroadcastChat.CONTENT_URI, true, broadcastReplyListener);
			
		} else {
			broadcastReplyObserver = new BroadcastReplyObserver(broadcastReplyHandler);
			app.getMessageContentResolver().registerContentObserver(BroadcastChat.CONTENT_URI, broadcastReplyObserver);
		}
	}

	/**
	 * Removes the observer registered by the matching constructor branch, then drops the service
	 * callback and unbinds; the service calls expect onServiceConnected to have set
	 * iCommunicationService. A RemoteException skips the unbind.
	 */
	public void onDestory() {
		if (Build.VERSION.SDK_INT >= 16) {
			context.getContentResolver().unregisterContentObserver(	broadcastReplyListener);
			
		} else {
			app.getMessageContentResolver().unregisterContentObserver(BroadcastChat.CONTENT_URI);
		}
		try {
			iCommunicationService.unregisterBroadcastMeeage(mCallback);
			context.unbindService(mServiceConnection);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any send or retry, because broadcastDAO is assigned only here.
	 */
	public void initialize(int userid, String chatid, String reciver) {
		this.userid = userid;
		this.chatid = chatid;
		this.reciver = reciver;
		broadcastDAO = BroadcastDAO.getInstance();
		loadBroadcastChat();
	}

	/**
	 * Reads reply counts off the main thread for text (type 0) and long-text (type 7) entries,
	 * then refreshes the screen on the main thread in onPostExecute.
	 */
	private void loadBroadcastChat() {
		AsyncTask<Void, Void, Integer> myasyn = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				int replyCount = 0;
				for (int i = broadcastList.size() - 1; i >= 0; i--) {
					BroadcastContentModel item = broadcastList.get(i);
					if (item.getContentType() == 0 || item.getContentType() == 7) {
						replyCount = broadcastDAO.getBroadcastReplyUser(Long
								.valueOf(item.getBroadcast_id()));
					}
					item.setReplyCount(replyCount);
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer chatid) {
				screen.notifyChangeData();
			}
		};

		// Runs on the shared thread-pool executor through the instrumented wrapper, so it may run
		// alongside other tasks.
		Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
		if (myasyn instanceof AsyncTask)
			NBSAsyncTaskInstrumentation.executeOnExecutor(myasyn, executor, new Void[0]);
		else
			myasyn.executeOnExecutor(executor, new Void[0]);

	}

	/**
	 * Returns 0 when reciver is not valid JSON or has no integer "count".
	 */
	public int getMemberCount() {
		int count = 0;
		try {
			JSONObject object = NBSJSONObjectInstrumentation.init(reciver);
			count = object.getInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Content longer than 780 bytes in the default charset goes out as a text-file attachment
	 * instead.
	 */
	public void sendTextMessage(String content) {
		if (content.getBytes().length > 780) {
			sendLongTextMessage(content);
		} else {
			// Estimates server time in milliseconds: server time scaled by 1000 plus the
			// milliseconds elapsed since the app stored its elapsed-realtime reading; dividing by
			// 1000 gives the seconds used for the id and chattime.
			long _chattime = app.getServerCurrentTime()
					* 1000L
					+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			String scrMessageId = String.valueOf(getMessageId((int) (_chattime / 1000L)));
			BroadcastContentModel model = new BroadcastContentModel();
			model.setChatid(chatid);
			model.setBroadcast_id(scrMessageId);
			model.setChattime((int) (_chattime / 1000L));
			model.setContent(content);
			// Flag 1 marks the message as pending until onMessageSent sets it to 0.
			model.setSendFlag(1);
			model.setContentType(0);
			model.setUserid(userid);
			model.setReciverCount(getMemberCount());
			model.setRecivers(reciver);
			int id = (int) broadcastDAO.saveBroadcastContent(model);
			model.set_id(id);
			// The model is in the list before the service call, so the sent callback can find it
			// by broadcast id.
			broadcastList.add(model);
			screen.notifyChangeData();
			try {
				// Each chunk's msgid is queued against the source id; with zero chunks arr.get(0)
				// throws, the exception is caught and the service send is skipped.
				String reciverObj = encodeReciver();
				JSONArray arr = NBSJSONArrayInstrumentation.init(reciverObj);
				int len = arr.length();
				if (len > 1) {
					for (int i = 0; i < len; i++) {
						JSONObject obj = (JSONObject) arr.get(i);
						long message_id = obj.getLong("msgid");
						broadcastDAO.saveBroadcastSendQueue(
								Long.valueOf(scrMessageId), message_id, userid,
								obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj):obj.toString());
					}
				} else {
					JSONObject obj = (JSONObject) arr.get(0);
					long message_id = obj.getLong("msgid");
					broadcastDAO.saveBroadcastSendQueue(
							Long.valueOf(scrMessageId), message_id, userid,
							 obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj):obj.toString());
				}
				// The service receives only the source id and the content; the per-chunk ids stay
				// in the local send queue.
				iCommunicationService.sendBroadcastMessage(userid,
						model.getChattime(), model.getContentType(), BROADCAST,
						Long.valueOf(scrMessageId), content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the text to a file named by the current millisecond under the app root, stores it as
	 * a type 7 entry with that file as attachment and queues per-chunk ids without calling the
	 * service; sendMediaMessage makes the service call for type 7.
	 */
	private void sendLongTextMessage(String message) {
		String msgName = System.currentTimeMillis() + ".txt";
		String path = FileHelper.ecloud_root + msgName;
		File file = new File(path);
		FileWriter fileWriter = null;
		BufferedWriter bWriter = null;
		try {
			fileWriter = new FileWriter(file);
			bWriter = new BufferedWriter(fileWriter);
			bWriter.write(message.toString());
			bWriter.flush();
			long _chattime = app.getServerCurrentTime() * 1000L
					+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			BroadcastContentModel model = new BroadcastContentModel();
			long scrMessageId = getMessageId((int) (_chattime / 1000L));
			model.setChatid(chatid);
			model.setBroadcast_id(String.valueOf(scrMessageId));
			model.setChattime((int) (_chattime / 1000L));
			model.setContent(message);
			model.setSendFlag(1);
			model.setContentType(7);
			model.setUserid(userid);
			model.setRecivers(reciver);
			model.setReciverCount(getMemberCount());
			model.setAttachment(path);
			model.setAttachmentName(msgName);
			// Read after the flush, so the size counts the written bytes.
			model.setAttachmentSize((int) file.length());
			int id = (int) broadcastDAO.saveBroadcastContent(model);
			model.set_id(id);
			String reciverObj = encodeReciver();
			JSONArray arr = NBSJSONArrayInstrumentation.init(reciverObj);
			int len = arr.length();
			if (len > 1) {
				for (int i = 0; i < len; i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					long message_id = obj.getLong("msgid");
					broadcastDAO.saveBroadcastSendQueue(scrMessageId,
							message_id, userid,  obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj):obj.toString());
				}
			} else {
				JSONObject obj = (JSONObject) arr.get(0);
				long message_id = obj.getLong("msgid");
				broadcastDAO.saveBroadcastSendQueue(scrMessageId, message_id,
						userid, obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj):obj.toString());
			}
			// Reached only if writing, saving and queueing all succeeded; otherwise the screen is
			// not updated.
			broadcastList.add(model);
			screen.notifyChangeData();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the FileWriter before the BufferedWriter; the buffer was already flushed
			// above.
			try {
				if (fileWriter != null)
					fileWriter.close();
				if (bWriter != null)
					bWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	public void sendMediaFile(String filePath, int fileSize, String fileName, int contentType) {
		long _chattime = app.getServerCurrentTime()
				* 1000L
				+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());

		BroadcastContentModel model = new BroadcastContentModel();

		model.setChatid(chatid);
		long scrMessageId = getMessageId((int) (_chattime / 1000L));
		model.setBroadcast_id(String.valueOf( scrMessageId));
		model.setChattime((int) (_chattime / 1000L));
		model.setContent("");
		model.setSendFlag(1);
		model.setContentType(contentType);
		model.setUserid(userid);
		model.setRecivers(reciver);
		model.setReciverCount(getMemberCount());

		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentSize(fileSize);

		int id = (int) broadcastDAO.saveBroadcastContent(model);
		model.set_id(id);
		try {
			String reciverObj = encodeReciver();
			JSONArray arr = NBSJSONArrayInstrumentation.init(reciverObj);
			int len = arr.length();
			if (len > 1) {
				for (int i = 0; i < len; i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					long message_id = obj.getLong("msgid");
					broadcastDAO.saveBroadcastSendQueue(scrMessageId,
							message_id, userid,  obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj):obj.toString());
				}
			} else {
				JSONObject obj = (JSONObject) arr.get(0);
				long message_id = obj.getLong("msgid");
				broadcastDAO.saveBroadcastSendQueue(scrMessageId, message_id,
						userid,  obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj):obj.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		broadcastList.add(model);
		screen.notifyChangeData();
	}

	/**
	 * Hands an already stored attachment message to the service. For long text (type 7) only the
	 * first 16 characters of the content are sent; any exception, including one from shorter
	 * content, is caught and nothing is sent.
	 */
	public void sendMediaMessage(final BroadcastContentModel model) {
		
		try {
			String content = model.getContent();
			if (model.getContentType() == 7) {
				content = content.substring(0, 16);
			}
			iCommunicationService.sendBroadcastFileMessage(userid, model.getChattime(),
					model.getContentType(), BROADCAST, Long.valueOf(model
							.getBroadcast_id()), content,
					model.getAttachmentName(), model.getAttachmentUrl(),
					model.getAttachmentSize());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the entry pending again with a fresh chattime, persists that time, re-sorts the list
	 * in reverse of the model's natural order and refreshes. Only plain text (type 0) is resent
	 * through the service here; other types get just the new time and flag.
	 */
	public void retrySend(final BroadcastContentModel model) {
		int contenttype = model.getContentType();
		int chattime = (int) ((app.getServerCurrentTime()
				* 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime())) / 1000L);
		model.setSendFlag(1);
		model.setChattime(chattime);
		broadcastDAO.updateSendTime(model.get_id(), chattime);
		Collections.sort(broadcastList, Collections.reverseOrder());
		screen.notifyChangeData();
		if (contenttype == 0) {
			try {
				iCommunicationService.sendBroadcastMessage(userid,
						model.getChattime(), model.getContentType(), BROADCAST,
						Long.valueOf(model.getBroadcast_id()),
						model.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registered with the service in onServiceConnected; onMessageSent clears the pending flag on
	 * the newest list entry whose id matches the reported broadcast id and does not use its userid
	 * argument.
	 */
	private IBroadcastMessageCallback.Stub mCallback = new IBroadcastMessageCallback.Stub() {

		@Override
		public void onMessageSent(int userid, final long broadcastid)
				throws RemoteException {

			int len = broadcastList.size();
			for (int i = len - 1; i >= 0; i--) {
				BroadcastContentModel item = broadcastList.get(i);
				if (item.getBroadcast_id().equals(String.valueOf(broadcastid))) {
					item.setSendFlag(0);
					screen.notifyChangeData();
					break;
				}
			}
		}

	};

	/**
	 * Converts the bound binder into the service interface and registers mCallback once connected;
	 * on disconnect it tries to unregister through the same interface.
	 */
	private final class ChatServiceConnection implements ServiceConnection {
		public ChatServiceConnection() {

		}

		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			try {
				iCommunicationService = ICommunicationService.Stub.asInterface(boundService);
				iCommunicationService.registerBroadcastMeesage(mCallback);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			try {
				iCommunicationService.unregisterBroadcastMeeage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Packs a 64-bit id: the high word holds the two-bit terminal type above the low 30 bits of
	 * userid, the low word holds (chattime - 1375100000) * 10 plus a 0 to 9 sequence digit, cut to
	 * 32 bits. Example: TermType 1, userid 5, chattime 1375100100 and seq 1 give high word
	 * 0x40000005 and low word 1001.
	 */
	private long getMessageId(int chattime) {
		TermType = TermType & 0x03;
		int tmp = TermType << 30;
		int tuserid = userid & 0x3FFFFFFF;
		// 使用种子避免短时间内生成的消息id重复
		int seq = ++msgseq % 10;
		long messageid = tuserid | tmp;

		long uTime = ((chattime - 1375100000) * 10L + seq) & 0xFFFFFFFFL;
		messageid = messageid << 32 | uTime;
		return messageid;
	}

	/**
	 * Turns reciver into a JSON array of {msgid, arr} chunks, where arr lists targets as {id,
	 * type} with type 1 for departments and 0 for users, departments first. Up to 100 targets make
	 * one chunk; more are cut into blocks of 100 plus a remainder, e.g. 250 targets give chunks 0
	 * to 99, 100 to 199 and 200 to 249. Each chunk draws its own id from getMessageId with the
	 * same chattime and the next sequence digit. A JSON error returns the chunks built so far,
	 * possibly an empty array.
	 */
	public String encodeReciver() {
		JSONArray arrs = new JSONArray();

		try {
			long _chattime = app.getServerCurrentTime()
					* 1000L
					+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			JSONObject data = NBSJSONObjectInstrumentation.init(reciver);
			JSONObject member = data.getJSONObject("member");
			JSONArray dept = member.getJSONArray("deptid");
			JSONArray user = member.getJSONArray("userid");
			JSONArray arr = new JSONArray();
			ArrayList<JSONObject> objList = new ArrayList<JSONObject>();
			for (int i = 0; i < dept.length(); i++) {
				// Each entry must be stored as an Integer for this cast.
				int deptid = (Integer) dept.get(i);
				JSONObject dObject = new JSONObject();
				dObject.put("id", deptid);
				dObject.put("type", 1);
				arr.put(dObject);
				objList.add(dObject);
			}
			for (int i = 0; i < user.length(); i++) {
				int uid = (Integer) user.get(i);
				JSONObject dObject = new JSONObject();
				dObject.put("id", uid);
				dObject.put("type", 0);
				arr.put(dObject);
				objList.add(dObject);
			}

			int totalNum = arr.length();

			if (totalNum > 100) {
				int size = totalNum / 100;
				int qsize = totalNum % 100;
				for (int i = 0; i < size; i++) {
					List<JSONObject> subList = objList.subList(i * 100, (i + 1) * 100);
					JSONArray a = new JSONArray(subList);
					long msgid = getMessageId((int) (_chattime / 1000L));
					JSONObject obj = new JSONObject();
					obj.put("msgid", msgid);
					obj.put("arr", a);
					arrs.put(obj);
				}
				if (qsize > 0) {
					List<JSONObject> subList = objList.subList(size * 100, size*100+qsize);
					JSONArray a = new JSONArray(subList);
					long msgid = getMessageId((int) (_chattime / 1000L));
					JSONObject obj = new JSONObject();
					obj.put("msgid", msgid);
					obj.put("arr", a);
					arrs.put(obj);
				}
			} else {
				long msgid = getMessageId((int)(_chattime / 1000L));
				JSONObject obj = new JSONObject();
				obj.put("msgid", msgid);
				obj.put("arr", arr);
				arrs.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrs instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(arrs):arrs
			.toString();
	}

	/**
	 * Pre-API-16 path: takes the broadcast id from the last URI segment and forwards it to the
	 * reply handler, ignoring URIs without one.
	 */
	private static class BroadcastReplyObserver implements MessageContentObserver {

		private Handler handler;

		public BroadcastReplyObserver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onMessageChange(Uri uri) {
			String broadcastid = uri.getLastPathSegment();
			if (TextUtils.isEmpty(broadcastid))
				return;
			Message msg = handler.obtainMessage();
			msg.obj = broadcastid;
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * API 16+ path doing the same through the platform ContentObserver; super(handler) makes
	 * onChange run on the handler's thread.
	 */
	private final class BroadcastReplyListener extends ContentObserver {

		private Handler handler;

		public BroadcastReplyListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			String broadcastid = uri.getLastPathSegment();
			if (TextUtils.isEmpty(broadcastid))
				return;
			Message msg = handler.obtainMessage();
			msg.obj = broadcastid;
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
}
