/*
 * Runs one chat screen: it binds to CommunicationService, registers a callback stub that feeds
 * send results, incoming messages, group changes and read notices to the ChatScreen, and turns
 * user actions into ChatContentModel records. Outgoing messages are not sent directly: they are
 * saved through ChatDAO, then queued to ChatMessageLoad as type 3 loads, and loadComplete receives
 * those rows back and hands text and revoke records to the service. The expected order is
 * initialize (sets chatid, userid and chattype, starts the bind), then initChat (title, unread
 * count, a new loader), then the send and load methods, and finally destroy. Methods share the
 * chat identity fields, the bound service reference and the loader, and all instances share the
 * static msgseq counter and back-title format.
 */
package com.mirero.ecloud.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ChatInfoActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.service.ChatMessageLoad;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.YhbyChangeBg;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.ui.ChatScreen;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ScreenshotRegexp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the loader's listener, so every finished load (paging, received messages, newly saved
 * sends) comes back through loadComplete.
 */
public class IMChatController implements ChatMessageLoad.LoadMessageLisenter {
	private ChatDAO chatDAO;
	private YhbyDAO yhbyDAO;

	// 分组id
	private String chatid;
	// 分组类型
	private int chattype;
	public static int memberCount;

	/**
	 * Current chat title. It is filled by initChat, onGroupUpdate and setChatTitle. While it is
	 * empty, sendUpdateGroupName renames a type 1 chat from the message being sent.
	 */
	private String subject;
	private String username;

	private Context context;

	private ChatScreen screen;
	private ECloudApp app;
	/**
	 * Request code passed to startActivityForResult when the chat info screen is opened.
	 */
	private final int CHAT_INFO_MENU = 0x01;
	/**
	 * Shared format for the back-button unread count. The constructor overwrites it for every
	 * instance, so a count of 3 renders as "(3) ".
	 */
	private static String BACKTITLE = "返回(%d) ";
	/**
	 * Static, so message ids made by any controller draw from one sequence; getMessageId keeps
	 * only the last decimal digit.
	 */
	private static int msgseq = 0;
	/**
	 * Stays null until onServiceConnected runs, and the bind is asynchronous, so sends made before
	 * then have no service to call.
	 */
	private ICommunicationService iCommunicationService;
	private ChatServiceConnection mServiceConnection;
	private int userid;
	/**
	 * Whether the user may still act in this chat. It gates openChatInfoActivity and the screen's
	 * function buttons.
	 */
	private boolean isExist;
	/**
	 * Only its low two bits are used; getMessageId places them at the top of every message id.
	 */
	private int TermType = 1;
	private ChatMessageLoad chatMessageLoad;
	/**
	 * Holds the last request handed to the loader. Types used here: 0 = newest N unread, 1 = older
	 * than a chat time, 2 = one received row id, 3 = one newly saved local row id.
	 */
	private ChatMessageLoad.LoadModel loadModel;
	private YhbyChangeBg yhbyChangeBg;
	private NewMessageCountHandler newMessageCountHandler;
	/**
	 * Member ids of a type 1 chat. setChatTitle reloads them each time so the title shows the
	 * current count.
	 */
	private ArrayList<Integer> userids = new ArrayList<Integer>();
	/**
	 * The other person's phone numbers for quick dial, mobile first and then desk phone, filled
	 * only for one-to-one chats.
	 */
	private ArrayList<String> topCallList = new ArrayList<String>();

	/**
	 * The no-argument Handler created here binds to the Looper of the constructing thread, so the
	 * back-title updates it posts run on that thread.
	 */
	public IMChatController(Context context, ChatScreen screen) {
		this.screen = screen;
		this.context = context;
		this.chatDAO = ChatDAO.getInstance();
		this.yhbyDAO = YhbyDAO.getInstance();
		this.app = ECloudApp.i();
		this.newMessageCountHandler = new NewMessageCountHandler(screen);
		BACKTITLE = "(%d) ";
	}

	/**
	 * Callback the service invokes for this chat. onNewMessageArrive goes through
	 * newMessageCountHandler so the back title is set on the handler's thread; the other callbacks
	 * call the screen directly.
	 */
	private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {
		@Override
		public void onUserStatusChange(Map users) throws RemoteException {
			screen.notifyUserStatus(users);
		}

		@Override
		public void onSendFail() throws RemoteException {
			System.out.println("ImChatController-----发送消息失败");
			// Uses the same refreshListView entry as loadComplete, with type 4 and no rows, so the
			// screen can mark the failure.
			screen.refreshListView(4, null);
		}

		@Override
		public void onNewMessageArrive() throws RemoteException {
			// The handler turns a positive count into "(n) " on the back button and a zero count
			// into an empty title.
			int count = chatDAO.getUnreaderMessageCount(chatid, String.valueOf(userid));
			newMessageCountHandler.sendEmptyMessage(count);
		}

		@Override
		public void onMessageSent(int result, int localmsgid) throws RemoteException {
			// Only results 0 and 8 reach the screen; any other result leaves the message's
			// on-screen state as it was.
			if (result == 0) {
				screen.messageSent(localmsgid, result);
			} else if (result == 8) {
				screen.messageSent(localmsgid, result);
			}

		}

		@Override
		public void onMessageReceive(int id, String chatid) throws RemoteException {
			// Nothing is shown unless initChat has started the loader and destroy has not stopped
			// it. The chatid parameter here shadows the field, so the read update targets the chat
			// the service named.
			if (chatMessageLoad != null && chatMessageLoad.isRunning()) {
				if (!TextUtils.isEmpty(app.getChatid())) {
					chatDAO.updateMessageRead(chatid, userid);
				}
				// The received row is loaded by its id (type 2) so it appears without reloading
				// the list.
				loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 2;
				loadModel.parameter = id;
				chatMessageLoad.notifyContentLoad(loadModel);
			}
		}

		@Override
		public void onGroupUpdate(String groupid, String groupname) throws RemoteException {
			// setChatTitle stores the name again and, for group chats, appends the member count.
			subject = groupname;
			setChatTitle(groupname);
		}

		@Override
		public void onGroupQuit(int type) throws RemoteException {
			// Type 0 keeps the user as a member; any other type disables the function buttons and
			// blocks the chat info screen.
			if (type == 0) {
				isExist = true;
			} else {
				isExist = false;
			}
			screen.setFunctionButtonStatus(isExist);
		}

		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException {
			String countstr = null;
			// One-to-one chats only tell the screen which msgid was read. Groups show how many
			// members have not read it, for example 5 members with 2 read gives "3".
			if (chattype == 0) {
				//在此添加单个已读接口
				screen.onReadNoticeForSingle(msgid);
			} else {
				int all_count = YhbyDAO.getInstance().getAllYhbyMember(String.valueOf(msgid));
				int read_count = YhbyDAO.getInstance().getYhbyMemberByReadCount(String.valueOf(msgid), 1);
				countstr = "" + (all_count - read_count);
				screen.onReadNotice(msgid, countstr);
			}
		}
	};

	/**
	 * chattype 0 is one-to-one (chatid holds the other employee's id), 1 is a chat whose title
	 * carries a member count, 2 reads names and members from the FGroup tables, and 100 starts
	 * with isExist false.
	 */
	public void initialize(int userid, String chatid, int chattype) {
		this.userid = userid;
		this.chattype = chattype;
		this.chatid = chatid;

		if (this.chattype == 100) {
			isExist = false;
		} else {
			isExist = true;
		}
		// Always resets the screen's yhby view to type 0.
		initYhbyStatus();
		// Type 1 chats preload member ids, which setChatTitle later reloads for the title count.
		if (chattype == 1) {
			chatDAO.loadChatMemberID(chatid, userids);
		}
		// 绑定service
		Intent i = new Intent(context, CommunicationService.class);
		mServiceConnection = new ChatServiceConnection();
		// BIND_AUTO_CREATE starts the service if needed. The chat id is handed over and the
		// callback registered only when onServiceConnected arrives.
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Content types 0 and 7 are re-sent through sendTextMessage, so a text over 780 bytes is
	 * written to a file again. Every other type treats value as a local file path.
	 */
	public void forwardMessage(int chattype, int contentType, String value, int filesize) {
		if (contentType == 0 || contentType == 7) {
			sendTextMessage(value, 0, 0);
		} else {
			final File file = new File(value);
			// A zero size is taken from the file itself; File.length returns 0 for a missing file.
			if (filesize == 0) {
				filesize = (int) file.length();
			}
			// Videos need a confirmation that shows their size before anything is saved.
			if (contentType == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				DecimalFormat df = new DecimalFormat("#.00");
				// Size in KB: 1,572,864 bytes gives 1536 KB, above 1024, so "1.50MB". 512 bytes
				// gives 0.5 KB, which "#.00" formats as ".50", so the "0" prefix makes it
				// "0.50KB".
				float size = Float.valueOf(file.length()) / 1024;
				String video_size;
				if (size > 1024) {
					video_size = df.format(size / 1024) + "MB";
				} else if (size < 1) {
					video_size = "0" + df.format(size) + "KB";
				} else {
					video_size = df.format(size) + "KB";
				}
				// The resource text carries an "xx" placeholder that is replaced by the formatted
				// size.
				builder.setMessage(context.getResources().getString(R.string.video_message_notice).replace("xx", video_size));
				builder.setTitle(context.getResources().getString(R.string.hint));
				builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The confirmed send reads the file length again instead of using the
						// filesize argument.
						sendMediaFile(value, (int) file.length(), file.getName(), 3, 0, 0, null);
						return;
					}
				});
				builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				sendMediaFile(value, filesize, file.getName(), contentType, 0, 0, null);
			}
		}
	}

	public void forwardFile(int chattype, int contentType, String value, int filesize, String filename, String fileurl) {
		// Passes the existing file URL along so the forwarded record keeps it.
		sendMediaFile(value, filesize, filename, contentType, 0, 0, fileurl);
	}

	// 界面已退出destroy方法 第二步清除数据
	public void destroy() {
		try {
			if (iCommunicationService != null) {
				if (mCallback != null) {
					iCommunicationService.unregisterChatMessage(mCallback);
				} else {
					DBLog.write_V39_Mesage("IMChatControl mCallback == null");
				}
				iCommunicationService.setChatId("", chattype);
			}
			context.unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mServiceConnection = null;
		chatMessageLoad.stopLoad();
		if (yhbyChangeBg != null) {
			yhbyChangeBg.stopYhby();
		}
	}

	@SuppressLint("NewApi")
	// 进入界面执行第一步
	public void initChat() {
		if (chattype == 0) {
			try {
				OrganizationDAO oranDAO = OrganizationDAO.getInstance();
				// For one-to-one chats chatid is parsed as an employee id. A parse failure or a
				// missing employee is caught, which leaves the subject and quick dial unchanged.
				subject = oranDAO.getEmployeeName(Integer.valueOf(chatid));
				screen.setSubject(subject);
				Employee employee = oranDAO.getEmployee(Integer.valueOf(chatid));

				topCallList.clear();
				String phoneStr = employee.getPhone();
				// Blank numbers are skipped. List order (mobile, then desk phone) is the order
				// shown in the quick-dial dialog.
				if (phoneStr != null && phoneStr.trim().length() > 0) {
					topCallList.add(phoneStr);
				}
				phoneStr = employee.getTel();
				if (phoneStr != null && phoneStr.trim().length() > 0) {
					topCallList.add(phoneStr);
				}
				if (topCallList.size() > 0) {
					screen.setTopCallValid(true);
				} else {
					screen.setTopCallValid(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (chattype == 2) {
				subject = chatDAO.getFGroupName(chatid);
				screen.setSubject(subject);
			} else {
				subject = chatDAO.getChatSubject(chatid);
				if (TextUtils.isEmpty(subject)) {
					subject = chatDAO.getChatSubject(chatid);
				}
				// setChatTitle decides per chat type whether the member count is appended.
				setChatTitle(subject);
			}
		}

		int count = chatDAO.getUnreaderMessageCount(chatid, String.valueOf(userid));
		// A zero count leaves the back title as it was.
		if (count > 0) {
			screen.setBackButtonTitle(String.format(BACKTITLE, count));
		}
		if (chatMessageLoad != null) {
			chatMessageLoad.stopLoad();
			chatMessageLoad = null;
		}
		chatMessageLoad = new ChatMessageLoad(chatid, userid, this);
		chatMessageLoad.start();
	}

	/**
	 * Rebuilds only the quick-dial numbers of a one-to-one chat, without touching the title or
	 * loader. Other chat types are ignored.
	 */
	public void initTopCall() {
		if (chattype == 0) {
			try {
				OrganizationDAO oranDAO = OrganizationDAO.getInstance();
				Employee employee = oranDAO.getEmployee(Integer.valueOf(chatid));

				topCallList.clear();
				String phoneStr = employee.getPhone();
				if (phoneStr != null && phoneStr.trim().length() > 0) {
					topCallList.add(phoneStr);
				}
				phoneStr = employee.getTel();
				if (phoneStr != null && phoneStr.trim().length() > 0) {
					topCallList.add(phoneStr);
				}
				if (topCallList.size() > 0) {
					screen.setTopCallValid(true);
				} else {
					screen.setTopCallValid(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getChatContentCount() {
		return chatDAO.getChatContentTotalCount(chatid, userid, "");
	}

	/**
	 * With unread messages the loader fetches that many newest rows (type 0). Otherwise it pages
	 * back from the earliest time on screen (type 1). This needs the loader from initChat.
	 */
	public void loadChatContent(int unreadcount) {
		loadModel = chatMessageLoad.new LoadModel();
		if (unreadcount > 0) {
			loadModel.type = 0;
			loadModel.parameter = unreadcount;
			chatMessageLoad.notifyContentLoad(loadModel);
		} else {
			loadModel.type = 1;
			loadModel.parameter = screen.getFirstChatTime();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	public void resetContentId() {
		chatMessageLoad.clearContentId();
	}

	/**
	 * The database row goes first. For content types other than 0 and 3 the local attachment file
	 * is also deleted, and a failed delete is only printed.
	 */
	public void deleteChat(ChatContentModel model) {
		chatDAO.deleteChatContent(chatid, model.getId());
		if (model.getContenttype() != 0 && model.getContenttype() != 3) {
			try {
				File file = new File(model.getAttachment());
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void saveCollectionChat(ChatContentModel model, int fromuserid) {
		chatDAO.saveCollectionContent(chattype, model, fromuserid, false);
	}

	public int getUnReadCount() {
		int i = chatDAO.getUnreadCount(chatid, userid);
		return i;
	}

	public void sendTextMessage(String message, int msgtype) {
		sendTextMessage(message, msgtype, 0);
	}

	/**
	 * Short texts are saved as one record and queued as type 3, and loadComplete then sends them
	 * to the service. For example, 300 CJK characters encode to 900 bytes in Android's default
	 * UTF-8, which is above 780, so they go to sendLongTextMessage unless the text is a robot
	 * response.
	 */
	public void sendTextMessage(String message, int msgtype, int receipt) {
		String tmpMessage = message;
		// Runs before the length check, so an unnamed type 1 chat takes its name from the first 16
		// characters of any text.
		sendUpdateGroupName(message);
		if (message.getBytes().length > 780 && !message.contains("robotResponse")) {
			sendLongTextMessage(message, msgtype, receipt);
		} else {
			ChatContentModel model = new ChatContentModel();
            ChatContentModel DBmodel = new ChatContentModel();
			// Timestamp in ms: server time plus the time elapsed since it was recorded. For
			// example, server 1000 s plus an elapsedRealtime gap of 2500 ms gives 1,002,500 ms,
			// stored as chattime 1002.
			long _chattime = app.getServerCurrentTime() * 1000L+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
            HashMap<String,String> images = new HashMap<String, String>();
            // Splits embedded images into the map and returns the remaining text, which is what
            // gets stored.
            String textWithoutImages = ScreenshotRegexp.findImages(message,images);
            if(images.size()!=0)
            {
                model.setImages(images);
            }

			// A robot response replaces model with the parsed result, so images set just above are
			// not carried over.
			if (message.contains("robotResponse")) {
				model = parseRobot(tmpMessage);
			} else if(images.size()==0){
				model.setContenttype(0);
                model.setContent(tmpMessage);
			}
            model.setChatid(chatid);
            model.setSelfid(userid);
            model.setReadflag(1);
            model.setUsername(username);
            model.setChattime((int) (_chattime / 1000));
            model.setUserid(userid);
            model.setSendflag(1);
            model.setFromToFlag(2);
			model.setMsgType(msgtype);
			model.setReceipt(receipt);
            model.setMsgid(getMessageId((int)(_chattime/1000)));
            // DBmodel refers to the same object as model, so the stripped text becomes model's
            // content as well.
            DBmodel = model;
            if(!tmpMessage.contains("robotResponse"))
            DBmodel.setContent(textWithoutImages);
			// Each positive id returned by the save is queued for loading. After that, the model's
			// own id, if the save set it, is queued as well.
			int[] ids = chatDAO.saveChatContent(chattype, DBmodel, false);
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] > 0) {
						loadModel = chatMessageLoad.new LoadModel();
						loadModel.type = 3;
						loadModel.parameter = ids[i];
						chatMessageLoad.notifyContentLoad(loadModel);
					}
				}
			}
			if (model.getId() > 0) {
				loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 3;
				loadModel.parameter = model.getId();
				chatMessageLoad.notifyContentLoad(loadModel);
			}
		}
	}

	/**
	 * Theme and value that sendRobotContent writes into every robot request. They are set by
	 * sendTextRobotMessage and sendRobotGreetStr.
	 */
	private String strItem;
	private String itemKey;

	/**
	 * Like sendTextMessage but without image stripping. Any text over 780 bytes takes the
	 * long-text path, and agent_flag 1 makes loadComplete wrap the content in the robot request
	 * XML before sending.
	 */
	public void sendTextRobotMessage(String message, int msgtype, int receipt, String strItem2, String itemKey2) {
		strItem = strItem2;
		itemKey = itemKey2;
		sendUpdateGroupName(message);
		if (message.getBytes().length > 780) {
			sendLongTextMessage(message, msgtype, receipt);
		} else {
			ChatContentModel model = new ChatContentModel();
			long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			model.setChatid(chatid);
			model.setSelfid(userid);
			model.setContenttype(0);
			model.setReadflag(1);
			model.setUsername(username);
			model.setChattime((int) (_chattime / 1000));
			model.setUserid(userid);
			model.setSendflag(1);
			model.setFromToFlag(2);
			model.setContent(message);
			model.setMsgType(msgtype);
			model.setReceipt(receipt);
			model.setAgent_flag(1);
			model.setMsgid(getMessageId((int)(_chattime/1000)));
			chatDAO.saveChatContent(chattype, model, false);
			if (model.getId() > 0) {
				loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 3;
				loadModel.parameter = model.getId();
				chatMessageLoad.notifyContentLoad(loadModel);
			}
		}
	}

	/**
	 * contenttype only picks the group-name mark; the record is always stored as
	 * RobotMessage.ROBOT_VOICE_TYPE with robot_flag set.
	 */
	public void sendRobotMediaFile(String filepath, int filesize, String filename, int contenttype, int msgtype, int receipt, String httpurl) {
		if (contenttype == 1) {
			sendUpdateGroupName(context.getResources().getString(R.string.picture_mark));
		} else if (contenttype == 2) {
			sendUpdateGroupName(context.getResources().getString(R.string.voice_mark));
		} else if (contenttype == 4) {
			sendUpdateGroupName(context.getResources().getString(R.string.file_mark));
		}
		ChatContentModel model = new ChatContentModel();
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(RobotMessage.ROBOT_VOICE_TYPE);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int) (_chattime / 1000));
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId((int)(_chattime/1000)));
		model.setContent("");
		model.setReceipt(receipt);
		model.setAttachment(filepath);
		model.setAttachmentName(filename);
		model.setAttachmentUrl(httpurl);
		model.setAttachmentSize(filesize);
		// 2 marks a message sent by this user; received messages carry 1, as sendYhbyReadNotice
		// checks.
		model.setFromToFlag(2);
		model.setMsgType(msgtype);
		model.setRobot_flag(1);
		chatDAO.saveChatContent(chattype, model, false);
		if (model.getId() > 0) {
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	public void sendMediaFile(String filepath, int filesize, String filename, int contenttype, int msgtype, String httpurl) {
		sendMediaFile(filepath, filesize, filename, contenttype, msgtype, 0, httpurl);
	}

	/**
	 * Types 1, 3, 2 and 4 (picture, video, voice, file) each pass their mark to
	 * sendUpdateGroupName. The record is queued as type 3, but loadComplete sends nothing for
	 * these types; sendMediaMessage is what hands a file record to the service.
	 */
	public void sendMediaFile(String filepath, int filesize, String filename, int contenttype, int msgtype, int receipt, String httpurl) {
		if (contenttype == 1) {
			sendUpdateGroupName(context.getResources().getString(R.string.picture_mark));
		}
		if (contenttype == 3) {
			sendUpdateGroupName(context.getResources().getString(R.string.video_mark));
		} else if (contenttype == 2) {
			sendUpdateGroupName(context.getResources().getString(R.string.voice_mark));
		} else if (contenttype == 4) {
			sendUpdateGroupName(context.getResources().getString(R.string.file_mark));
		}
		ChatContentModel model = new ChatContentModel();
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(contenttype);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int) (_chattime / 1000));
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId((int)(_chattime/1000)));
		model.setContent("");
		model.setReceipt(receipt);
		model.setAttachment(filepath);
		model.setAttachmentName(filename);
		model.setAttachmentUrl(httpurl);
		model.setAttachmentSize(filesize);
		model.setFromToFlag(2);
		model.setMsgType(msgtype);
		chatDAO.saveChatContent(chattype, model, false);
		if (model.getId() > 0) {
			DBLog.Take_pic_Mesage("图片地址" + filepath);
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}else{
			DBLog.Take_pic_Mesage("入库失败，原因不详" + filepath);
		}
	}

	/**
	 * Reuses the stored msgid and row id, so the retried send refers to the same message. The send
	 * time is written to the database before the list refreshes.
	 */
	public void retrySend(ChatContentModel model) {
		int contenttype = model.getContenttype();
		int chattime = (int) ((app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime())) / 1000);
		chatDAO.updateSendTime(model.getId(), chattime);
		model.setSendflag(1);
		screen.updateListView();
		// Every type gets a fresh send time and sendflag. Only text is sent again, with &lt; and
		// &gt; turned back into angle brackets.
		if (contenttype == 0) {
			String message = model.getContent();
			try {
				iCommunicationService.sendMessageWithReceipt(model.getId(), this.chatid, model.getMsgid(), 0, message.replace("&lt;", "<").replace("&gt;", ">"), chattime, chattype, model.getMsgType(), model.getReceipt(), 0,
                        model.getSrcMsgid());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike retrySend, this makes a fresh msgid and wraps the text in the robot request XML built
	 * from the given theme and key.
	 */
	public void sendRobotGreetStr(ChatContentModel model, String strItem2, String itemKey2) {
		strItem = strItem2;
		itemKey = itemKey2;
		int contenttype = model.getContenttype();
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int chattime = (int) (_chattime / 1000);
		chatDAO.updateSendTime(model.getId(), chattime);
		model.setSendflag(1);
		screen.updateListView();

		if (contenttype == 0) {
			try {

				String content = model.getContent();
				content = sendRobotContent(content);
				// Logs and skips the send if the service is not bound yet, though the send time
				// and flag were already updated.
				if (iCommunicationService != null) {
					iCommunicationService.sendMessageWithReceipt(model.getId(), this.chatid, getMessageId((int)(_chattime/1000)), 0, content, chattime, chattype, model.getMsgType(), model.getReceipt(), 0, model.getSrcMsgid());
				} else {
					System.out.println("iCommunicationService is null");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a content type 50, msgtype 3 message with a new msgid and the original msgid as its
	 * source. Then the original row is rewritten locally as a type 50 notice.
	 */
	public void revokeSend(ChatContentModel model){
		int contenttype = 50;
		String revokecontent = "@\"recall msg\"";
        long srcmsgid = model.getMsgid();
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int chattime = (int) (_chattime / 1000);
		long msgid = getMessageId((int)(_chattime/1000));
		int msgtype = 3;
		screen.updateListView();
		
		try {
			iCommunicationService.sendMessageWithReceipt(model.getId(), model.getChatid(), msgid, contenttype, revokecontent, chattime, chattype, msgtype, model.getReceipt(), 0, srcmsgid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        chatDAO.updateContenttype(""+model.getMsgid(), 50,  "您撤回一条信息", "", 0);
	}

	/**
	 * Only acts on type 1 chats with no subject, and cuts the name to 16 characters; a
	 * 20-character message names the group with its first 16.
	 */
	private void sendUpdateGroupName(String orname) {
		if (chattype == 1 && TextUtils.isEmpty(subject)) {
			try {
				if (orname.length() > 16) {
					orname = orname.substring(0, 16);
				}
				iCommunicationService.updateChatGroup(chatid, orname);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the full text to a file under FileHelper.ecloud_root, named by the current
	 * millisecond. It is stored as content type 7 with both the text and the file as attachment.
	 * On an IOException nothing is saved or queued.
	 */
	private void sendLongTextMessage(String message, int msgtype, int receipt) {
		String msgName = System.currentTimeMillis() + ".txt";
		String path = FileHelper.ecloud_root + msgName;
		File file = new File(path);
		FileWriter fileWriter = null;
		BufferedWriter bWriter = null;
		try {
			fileWriter = new FileWriter(file);
			bWriter = new BufferedWriter(fileWriter);
			// The flush comes before file.length is read, so the stored attachment size counts the
			// written bytes.
			bWriter.write(message.toString());
			bWriter.flush();
			ChatContentModel model = new ChatContentModel();
			long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
			model.setChatid(chatid);
			model.setSelfid(userid);
			model.setContenttype(7);
			model.setReadflag(1);
			model.setUsername(username);
			model.setChattime((int) (_chattime / 1000));
			model.setUserid(userid);
			model.setSendflag(1);
			model.setMsgid(getMessageId((int)(_chattime/1000)));
			model.setContent(message);
			model.setAttachment(path);
			model.setAttachmentName(msgName);
			model.setAttachmentSize((int) file.length());
			model.setFromToFlag(2);
			model.setMsgType(msgtype);
			model.setReceipt(receipt);
			chatDAO.saveChatContent(chattype, model, false);
			if (model.getId() > 0) {
				loadModel = chatMessageLoad.new LoadModel();
				loadModel.type = 3;
				loadModel.parameter = model.getId();
				chatMessageLoad.notifyContentLoad(loadModel);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fileWriter) {
					fileWriter.close();
				}
				if (null != bWriter) {
					bWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendPasteImage(String filepath, int filesize, String filename, int contenttype, String httpurl, int msgtype) {
		sendPasteImage(filepath, filesize, filename, contenttype, httpurl, msgtype, 0);
	}

	/**
	 * Same record as sendMediaFile but with no group-name update, and the caller's content type is
	 * stored as given.
	 */
	public void sendPasteImage(String filepath, int filesize, String filename, int contenttype, String httpurl, int msgtype, int receipt) {
		ChatContentModel model = new ChatContentModel();
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setContenttype(contenttype);
		model.setReadflag(1);
		model.setUsername(username);
		model.setChattime((int) (_chattime / 1000));
		model.setUserid(userid);
		model.setSendflag(1);
		model.setMsgid(getMessageId((int)(_chattime/1000)));
		model.setContent("");
		model.setAttachmentUrl(httpurl);
		model.setAttachment(filepath);
		model.setAttachmentName(filename);
		model.setAttachmentSize(filesize);
		model.setFromToFlag(2);
        model.setMsgType(msgtype);
        model.setReceipt(receipt);
		chatDAO.saveChatContent(chattype, model, false);
		if (model.getId() > 0) {
			loadModel = chatMessageLoad.new LoadModel();
			loadModel.type = 3;
			loadModel.parameter = model.getId();
			chatMessageLoad.notifyContentLoad(loadModel);
		}
	}

	/**
	 * Fills in and saves a send time if the record has none. For long-text records (type 7) the
	 * first 15 characters go as the content; every other type sends empty content with the file
	 * name, URL and size.
	 */
	public void sendMediaMessage(ChatContentModel model) {
		int chattime = model.getChattime();
		if (chattime == 0) {
			chattime = (int) ((app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime())) / 1000);
			chatDAO.updateSendTime(model.getId(), chattime);
			model.setChattime(chattime);
		}

		String filename = model.getAttachmentName();
		String url = model.getAttachmentUrl();
		int size = model.getAttachmentSize();
		String content = "";
		if (model.getContenttype() == 7) {
			content = model.getContent().substring(0, 15);
		}
		try {
			iCommunicationService.sendFileMessageWithReceipt(model.getId(), chatid, model.getMsgid(), model.getContenttype(), content, chattime, chattype, filename, url, size, model.getMsgType(), model.getReceipt(), 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 发送回执
	public void sendReceipt(ChatContentModel model) {
		// The read time is converted to whole seconds for the service.
		long readtime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		// Receipt 2 is set on the model and in the database before the service call, so the screen
		// shows it even if the call fails.
		model.setReceipt(2);
		chatDAO.updateReceiptFlag(String.valueOf(model.getId()), 2);
		screen.updateListView();
		try {
			iCommunicationService.sendReceipt(model.getUserid(), model.getMsgid(), (int) (readtime / 1000), model.getMsgType());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks received (fromToFlag 1) msgtype 1 messages of content type 0, 1 or 7 whose read tag is
	 * still 0. Tagging them means each is reported once, even if the list is passed in again.
	 */
	public void sendYhbyReadNotice(List<ChatContentModel> chatListData) {
		for (ChatContentModel model : chatListData) {
			if (model.getMsgType() == 1 && model.getFromToFlag() == 1 && (model.getContenttype() == 0 || model.getContenttype() == 1 || model.getContenttype() == 7)) {
				if (model.getYhbyReadTag() == 0) {
					yhbyReadNotice(model);
					model.setYhbyReadTag(1);
					// yhbyReadNotice tags the row by its id, and this call also tags it by msgid.
					chatDAO.updateYhbyReadTag(String.valueOf(model.getMsgid()), 1);
				}
			}
		}
	}

	/**
	 * Tags the message as read and sends a read receipt to its sender. Any exception from the
	 * service, including an unbound one, is only printed.
	 */
	private void yhbyReadNotice(ChatContentModel model) {
		long readtime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		model.setYhbyReadTag(1);
		chatDAO.updateYhbyReadTag(String.valueOf(model.getId()), 1);
		try {
			iCommunicationService.sendReceipt(model.getUserid(), model.getMsgid(), (int) (readtime / 1000), model.getMsgType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendYhbyReadNotice(ChatContentModel model) {
		yhbyReadNotice(model);
		screen.updateListView();
	}

	/**
	 * Returns the count from the database; the static memberCount field is not touched.
	 */
	public int getMemberCount(String chatid) {
		int memberCount = chatDAO.getChatMemberCount(chatid);
		return memberCount;
	}

	/**
	 * Type 1: an empty title falls back to the stored chat subject, the member ids are reloaded,
	 * and the result shows as e.g. "Team(5)". Type 2 shows the title as given, type 100 shows it
	 * without storing the subject, and type 0 is ignored.
	 */
	public void setChatTitle(String title) {
		if (chattype == 1) {
			if (TextUtils.isEmpty(title)) {
				try {
					title = chatDAO.loadChat(ECloudApp.i().getLoginInfo().getUserid(), chatid).getSubject();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			subject = title;
			userids.clear();
			chatDAO.loadChatMemberID(chatid, userids);
			title = title + "(" + userids.size() + ")";
			screen.setSubject(title);
		} else if (chattype == 2) {
			subject = title;
			screen.setSubject(title);
		} else if (chattype == 100) {
			screen.setSubject(title);
		}
	}

	/**
	 * Opens only while isExist is true, and needs screen to be an Activity for the result
	 * callback. The subject passed comes from ChatActivity's static field, not this controller's.
	 */
	public void openChatInfoActivity() {
		if (isExist) {
			Intent intent = new Intent(context, ChatInfoActivity.class);
			intent.putExtra("chatid", chatid);
			intent.putExtra("chattype", chattype);
			intent.putExtra("subject", ChatActivity.subject);
			((Activity) screen).startActivityForResult(intent, CHAT_INFO_MENU);
		}
	}

	/**
	 * Packs a 64-bit id: bits 62–63 hold TermType, bits 32–61 the low 30 bits of userid, and the
	 * low 32 bits hold (chattime − 1375100000) × 10 + seq. With TermType 1, userid 7, chattime
	 * 1375100123 and seq 4, the high half is 0x40000007 and the low half is 1234, giving
	 * 0x40000007000004D2.
	 */
	private long getMessageId(int chattime) {
		TermType = TermType & 0x03;
		int tmp = TermType << 30;
		int tuserid = userid & 0x3fffffff;
		// The first call yields 1; seq then runs 1…9, 0 repeatedly, so ids made in the same second
		// differ in their last decimal digit.
		int seq = ++msgseq % 10;
		long messageid = tmp | tuserid;

		int uTime = (chattime - 1375100000) * 10 + seq;
		// The 0xFFFFFFFFL mask stops a negative uTime from sign-extending over the upper half.
		messageid = messageid << 32 | (uTime & 0xFFFFFFFFL);
		return messageid;
	}

	public void clearNewMessageCount() {
		chatDAO.updateMessageRead(chatid, userid);
	}

	@Override
	public void loadComplete(int type, ArrayList<ChatContentModel> result) {
		screen.refreshListView(type, result);
		// 回放聊天内容
		if (type == 3) {
			int count = result.size();
			for (int i = 0; i < count; i++) {
				ChatContentModel model = result.get(i);
				int contenttype = model.getContenttype();
				String message = model.getMessage();
				if (message == null) {
					message = "";
				}
				// A robot response is sent as text even when its parsed content type is not 0.
				if (contenttype != 0 && !(message.contains("robotResponse"))) {
					// 非文本消息中只在此发送撤回消息
					if (contenttype == 50) {
						int chattime = model.getChattime();
						// A revoke record gets a send time in memory only; text records below also
						// save it to the database.
						if (chattime == 0) {
							chattime = (int) ((app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime())) / 1000);
							model.setChattime(chattime);
						}
						try {
							iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 50, model.getContent(), chattime, chattype, model.getMsgType(), model.getReceipt(), 0, model.getSrcMsgid());
						} catch (RemoteException e) {
							DBLog.writeLoseMesage("IMChatController sendMessage exception:" + e.getMessage());
							e.printStackTrace();
						}
					}
				} else {
					int chattime = model.getChattime();
					if (chattime == 0) {
						chattime = (int) ((app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime())) / 1000);
						chatDAO.updateSendTime(model.getId(), chattime);
						model.setChattime(chattime);
					}
					try {
						// Agent-flagged records are wrapped in the robot request XML; robot
						// responses send the original XML kept in message.
						if (model.getAgent_flag() == 1) {
							String content = model.getContent();
							content = sendRobotContent(content);
							iCommunicationService.sendMessageWithReceipt(model.getId(), this.chatid, model.getMsgid(), 0, content, chattime, chattype, model.getMsgType(), model.getReceipt(), 0, model.getSrcMsgid());
						} else if (message.contains("robotResponse")) {
							iCommunicationService.sendMessageWithReceipt(model.getId(), this.chatid, model.getMsgid(), 0, model.getMessage(), chattime, chattype, model.getMsgType(), model.getReceipt(), 0, model.getSrcMsgid());
						} else {
							iCommunicationService.sendMessageWithReceipt(model.getId(), this.chatid, model.getMsgid(), 0, model.getContent(), chattime, chattype, model.getMsgType(), model.getReceipt(), 0, model.getSrcMsgid());
						}
					} catch (RemoteException e) {
						DBLog.writeLoseMesage("IMChatController sendMessage exception:" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Always starts the screen in msgtype 0.
	 */
	private void initYhbyStatus() {
		int msgtype = 0;
		screen.setYhbyView(msgtype);
	}

	/**
	 * Creates and starts the background worker once, then only notifies it of the new type;
	 * destroy stops it.
	 */
	public void initYhbyChangeBg(int msgtype) {
		if (yhbyChangeBg == null) {
			yhbyChangeBg = new YhbyChangeBg(screen);
			yhbyChangeBg.start();
		}
		yhbyChangeBg.notifyChanged(msgtype);
	}

	public void updateChatMsgTypeStatus(int msgtype) {
		yhbyDAO.updateYhbyStatus(chatid, userid, msgtype);
	}

	/**
	 * Members who have not read the message, as text: 6 members with 4 read gives "2".
	 */
	public String getYhbyCount(String msgid) {
		String countstr = "";
		int all_count = yhbyDAO.getAllYhbyMember(msgid);
		int read_count = yhbyDAO.getYhbyMemberByReadCount(msgid, 1);
		countstr = "" + (all_count - read_count);
		return countstr;
	}

	public void updateYhbySendTag(String msgid) {
		chatDAO.updateYhbyReadTag(msgid, 1);
	}

	@SuppressLint("NewApi")
	public void startTopCall() {
		if (topCallList != null && topCallList.size() != 0) {
			View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(context, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			dialog.show();

			TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
			title.setText(context.getResources().getString(R.string.fast_dialup));

			ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
			adapter.addAll(topCallList);
			adapter.add(context.getResources().getString(R.string.cancel));

			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					NBSEventTraceEngine.onItemClickEnter(view, position, this);
					// Position topCallList.size() is the appended cancel entry.
					if (position != topCallList.size()) {
						makePhoneCall(topCallList.get(position));
					}
					dialog.dismiss();
					NBSEventTraceEngine.onItemClickExit();
				}
			});
		}
	}

	/**
	 * ACTION_CALL places the call straight away rather than opening the dialer, which requires the
	 * CALL_PHONE permission.
	 */
	public void makePhoneCall(String phonenum) {
		Uri uri = Uri.parse("tel:" + phonenum);
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(it);
	}

	/**
	 * Only the field changes; the service keeps the chat type it was given in onServiceConnected.
	 */
	public void updateChatType(int chatType) {
		chattype = chatType;
	}

	/**
	 * Removes a fixed prefix from the question, then wraps it with the current strItem and itemKey
	 * into a robotRequest XML document, which is logged and returned.
	 */
	public String sendRobotContent(String content) {
		if (content.contains("\u60a8\u95ee\u5c0f\u4e07\uff1a")) {
			content = content.replace("\u60a8\u95ee\u5c0f\u4e07\uff1a", "");
		}
		String xmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<robotRequest>\n" + "<key>\n" + "<theme>" + strItem + "</theme>\n" + "<value>" + itemKey + "</value>\n" + "</key>\n" + "<question>" + content
				+ "</question>\n" + "</robotRequest>";
		Log.i("", "xmlContent====>>>" + xmlContent);

		return xmlContent;
	}

	/**
	 * Robot responses report their raw XML with type 0; other messages report their content and
	 * their own content type.
	 */
	public void collectionModNotice(ChatContentModel model) {
		String contentTxt = "";
		int msgtype = 0;
		String message = model.getMessage();
		if (message.contains("robotResponse")) {
			contentTxt = model.getMessage();
			msgtype = 0;
		} else {
			contentTxt = model.getContent();
			msgtype = model.getContenttype();
		}
		try {
			iCommunicationService.collectionModNotice(contentTxt, msgtype, 1, model.getId(), model.getUserid(), model.getChatid(), model.getMsgid(), model.getChattime(), model.getAttachmentSize(), model.getAttachmentName(),
					model.getAttachmentUrl(), 0, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the first matching marker in this order: imgmsg, musicmsg, imgtxtmsg, wiki,
	 * videomsg, relatedQuestions, link submit, [link], else the generic parser. Each branch reads
	 * fixed positions from the parser's command list. The original XML is always kept in message,
	 * which loadComplete and collectionModNotice test for robotResponse.
	 */
	private ChatContentModel parseRobot(String robotmessage) {

		String content = robotmessage;
		ChatContentModel model = new ChatContentModel();
		if (content.contains("<name>imgmsg</name>")) {
			String downloadurl = null;
			String imgmsg = null;

			RobotMessage robotmsg = RobotMessage.parseImg(content);
			ArrayList<String> commands = robotmsg.getCommands();

			downloadurl = commands.get(0);
			String command1 = commands.get(1);
			String title = commands.get(2);
			String command3 = commands.get(3);
			String command4 = commands.get(4);
			imgmsg = commands.get(5);
			model.setAttachment("");
			model.setAttachmentName(title);
			model.setAttachmentSize(2);
			model.setContent("");
			// The content type is read from the last command, so a non-numeric value throws out of
			// this method.
			model.setContenttype(Integer.valueOf(imgmsg));
			model.setAttachmentUrl(downloadurl);
			model.setFromToFlag(1);
			model.setMsgid(4611707541226275523L);
			model.setUsername("小万");
			model.setUserid(5011);
			model.setId(17);
			model.setRobot_flag(1);
		} else if (content.contains("<name>musicmsg</name>")) {
			String musicmsg = null;
			String musicUrl = null;
			String size = null;

			RobotMessage robotmsg = RobotMessage.parseMusic(content);
			ArrayList<String> commands = robotmsg.getCommands();

			String title = commands.get(0);
			String command1 = commands.get(1);
			String command2 = commands.get(2);
			musicUrl = commands.get(3);
			String command4 = commands.get(4);
			size = commands.get(5);
			musicmsg = commands.get(6);
			try {
				// "2.6 MB" becomes 2.6, which DecimalFormat("0") rounds to 3, giving 3 × 1024 ×
				// 1024 = 3,145,728 bytes; "512 KB" gives 524,288. A parse failure leaves the size
				// unset.
				if (size.contains("MB")) {
					size = size.replace("MB", "").trim();
					Double x = Double.valueOf(size);
					int filesize = Integer.parseInt(new DecimalFormat("0").format(x));
					model.setAttachmentSize(filesize * 1024 * 1024);
				} else {
					size = size.replace("KB", "").trim();
					Double x = Double.valueOf(size);
					int filesize = Integer.parseInt(new DecimalFormat("0").format(x));
					model.setAttachmentSize(filesize * 1024);
				}
			} catch (Exception e) {
			}
			model.setContent("");
			model.setContenttype(Integer.valueOf(musicmsg));
			model.setAttachmentUrl(musicUrl);
			model.setAttachmentName(title);
			model.setContent("");
			model.setUsername("小万");
			model.setRobot_flag(1);
		} else if (content.contains("<name>imgtxtmsg</name>")) {

			String imgtxtmsg = null;

			RobotMessage robotmsg = RobotMessage.parseImageTxt(content);
			ArrayList<String> commands = robotmsg.getCommands();

			String command0 = commands.get(0);
			String command1 = commands.get(1);
			String command2 = commands.get(2);
			String args = commands.get(3);
			imgtxtmsg = commands.get(4);
			model.setContenttype(Integer.valueOf(imgtxtmsg));
			model.setContent(args);
			model.setFromToFlag(1);
			model.setUsername("小万");
			model.setUserid(5011);
			model.setId(17);
			model.setRobot_flag(1);
		} else if (content.contains("<name>wiki</name>")) {

			// A parse error in this branch is turned into a fixed fallback reply instead of being
			// thrown.
			try {
				RobotMessage robotmsg = RobotMessage.parseWiki(content);
				ArrayList<String> commands = robotmsg.getCommands();

				String name = commands.get(0);
				String wikiurl = commands.get(1);
				String imageurl = commands.get(2);
				String text = commands.get(3);
				String type = commands.get(4);
				model.setContenttype(Integer.valueOf(type));
				model.setContent(name);
				model.setAttachmentName(text);
				model.setAttachmentUrl(wikiurl);
				model.setAttachment(imageurl);
				model.setFromToFlag(1);
				model.setUsername("小万");
				model.setUserid(5011);
				model.setId(17);
				model.setRobot_flag(1);
			} catch (Exception e) {
				model.setContent("不大明白，要不您换个问法再试试");
				model.setFromToFlag(1);
				model.setUsername("小万");
				model.setUserid(5011);
				model.setId(17);
				model.setRobot_flag(1);
				e.printStackTrace();
			}

		} else if (content.contains("<name>videomsg</name>")) {
			String videomsg = null;
			String videourl = null;
			String videotitle = null;
			String videosize = null;
			RobotMessage robotmsg = RobotMessage.parseVideo(content);
			ArrayList<String> commands = robotmsg.getCommands();

			videourl = commands.get(0);
			String command1 = commands.get(1);
			String command2 = commands.get(2);
			videotitle = commands.get(3);
			String command4 = commands.get(4);
			videosize = commands.get(5);
			// The content type is fixed to 4 instead of being read from the commands, and the size
			// starts at 0 in case the parse below fails.
			videomsg = "4";

			model.setContenttype(Integer.valueOf(videomsg));
			model.setAttachmentName(videotitle);
			model.setAttachmentSize(0);
			try {
				if (videosize.contains("MB")) {
					videosize = videosize.replace("MB", "").trim();
					Double x = Double.valueOf(videosize);
					int filesize = Integer.parseInt(new DecimalFormat("0").format(x));
					model.setAttachmentSize(filesize * 1024 * 1024);
				} else {
					videosize = videosize.replace("KB", "").trim();
					Double x = Double.valueOf(videosize);
					int filesize = Integer.parseInt(new DecimalFormat("0").format(x));
					model.setAttachmentSize(filesize * 1024);
				}
			} catch (Exception e) {
			}
			model.setAttachmentUrl(videourl);
			model.setContent("");
			model.setFromToFlag(1);
			model.setMsgid(4611707541226275523L);
			model.setUsername("小万");
			model.setUserid(5011);
			model.setId(17);
			model.setRobot_flag(1);
		} else if (content.contains("<relatedQuestions>")) {
			String xmlcontent = null;
			RobotMessage robotmsg = RobotMessage.parseRelatedQuestionsTag(content);
			ArrayList<String> commands = robotmsg.getCommands();
			xmlcontent = robotmsg.getContent();
			int length = commands.size();
			// The related questions are appended, in order, directly after the main text.
			for (int i = 0; i < length; i++) {
				xmlcontent += commands.get(i);
			}
			model.setContent(xmlcontent);
			model.setRobot_flag(1);
		} else if (content.contains("link submit")) {
			String xmlcontent = null;
			// An [AGENT] link sets agent_flag, so loadComplete wraps this record's content in the
			// robot request XML when it is sent.
			if (content.contains("[AGENT]")) {
				RobotMessage robotmsg = RobotMessage.parseAgentTag(content);
				ArrayList<String> commands = robotmsg.getCommands();
				xmlcontent = robotmsg.getContent();
				model.setContent(xmlcontent);
				model.setRobot_flag(1);
				model.setAgent_flag(1);
			} else {
				RobotMessage robotmsg = RobotMessage.parseLinkSubmitTag(content);
				ArrayList<String> commands = robotmsg.getCommands();
				xmlcontent = robotmsg.getContent();
				model.setContent(xmlcontent);
				model.setRobot_flag(1);
			}
		} else if (content.contains("[link]")) {
			String xmlcontent = null;
			RobotMessage robotmsg = RobotMessage.parseLinkTag(content);
			xmlcontent = robotmsg.getContent();
			model.setContent(xmlcontent);
			model.setRobot_flag(1);
		} else {
			String xmlcontent = null;
			RobotMessage robotmsg = RobotMessage.parseOtherTag(content);
			xmlcontent = robotmsg.getContent();
			model.setContent(xmlcontent);
			model.setRobot_flag(1);
		}
		model.setMessage(content);
		return model;
	}

	/**
	 * Static and holding only the screen, so queued messages keep no reference to the controller.
	 * A message's what field carries the unread count, and negative values are ignored.
	 */
	private static class NewMessageCountHandler extends Handler {
		private ChatScreen screen;

		public NewMessageCountHandler(ChatScreen screen) {
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				screen.setBackButtonTitle(String.format(BACKTITLE, msg.what));
			} else if (msg.what == 0) {
				screen.setBackButtonTitle("");
			}
		}
	}

	/**
	 * On connect it sets the chat id on the service, registers the callback, enables sending and
	 * sends any pending forward. It then asks the status thread to pull presence for the other
	 * user (type 0) or for every loaded member. An empty member list pulls nothing, and any
	 * exception is only printed.
	 */
	private final class ChatServiceConnection implements ServiceConnection {
		/**
		 * Only unregisters the callback; iCommunicationService keeps its old reference.
		 */
		public void onServiceDisconnected(ComponentName name) {
			try {
				DBLog.write_V39_Mesage("IMChatController ChatServiceConnection onServiceDisconnected");
				iCommunicationService.unregisterChatMessage(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				iCommunicationService = ICommunicationService.Stub.asInterface(service);
				iCommunicationService.setChatId(chatid, chattype);
				iCommunicationService.registerChatMessage(mCallback);
				screen.setSendButtonEnable();
				screen.sendForwardMessage();
				if (chattype == 0) {
					int[] idList = new int[] { Integer.valueOf(chatid) };
					if (app.GetStatusThread() != null) {
						app.GetStatusThread().SetPullStatus(3, idList);
					}
				} else {
					int[] idList;
					ArrayList<ChatMemberModel> result = new ArrayList<ChatMemberModel>();
					if (chattype == 2) {
						chatDAO.loadFGroupMember(chatid, result);
					} else {
						result = chatDAO.loadChatMember(chatid);
						// For type 1 chats with fewer than 3 stored members, the full group info
						// is requested from the service.
						int memberCount = chatDAO.getChatMemberCount(chatid);
						if (memberCount < 3) {
							DBLog.write_GROUP_Mesage("群组人数小于3，则再拉群组信息");
							iCommunicationService.getChatGroupInfo(chatid);
						}
					}

					int size = result.size();
					if (size > 0) {
						idList = new int[size];
						for (int i = 0; i < size; i++) {
							idList[i] = result.get(i).getUserid();
						}
						if (app.GetStatusThread() != null) {
							app.GetStatusThread().SetPullStatus(3, idList);
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * The local isExist shadows the membership field and only reports whether this msgid is
	 * already collected for the user.
	 */
	public boolean isExistCollectMsgId(long msgid, int userid) {

		boolean isExist = chatDAO.isExistCollectMsgId(msgid, userid);
		return isExist;
	}

}
