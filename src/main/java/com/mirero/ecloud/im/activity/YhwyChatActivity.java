/*
 * Shows the thread of one received broadcast message, loaded from ChatDAO and marked read on open,
 * and lets the user send text replies to its sender. A reply is saved locally with sendflag 1 and
 * shown at once, then sent through the bound CommunicationService. The service reports the outcome
 * through yhwyCallback, and onMessageSent sets the matching row to sendflag 0 or 2. The binding is
 * made in onCreate and the callback is registered once it connects, so a reply sent before then is
 * refused with a toast; onDestroy unregisters the callback before unbinding.
 */
package com.mirero.ecloud.im.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IYhwyChatMessageCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.YhwyChatScreen;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 收到的一呼万应（"chatid" 为群发消息的 id，"subject" 为发送人）：显示群发的内容和自己的回复，
 * 回复只发给发送人（"yhwyReceiveId"，没有时取会话的创建人），并带上群发消息的 id。
 */
public class YhwyChatActivity extends BaseActivity implements YhwyChatScreen {

	public static final String TAG = "YhwyChatActivity";
	/** 一呼万应回复的消息类型 */
	private static final int YHWY_MSGTYPE = 2;
	/**
	 * Shared by all instances; only its last digit ends up in message ids.
	 */
	private static int msgseq = 0;

	private String chatid;
	private int senderId;
	private ChatDAO chatDAO;
	private ArrayList<ChatContentModel> listData = new ArrayList<ChatContentModel>();
	/**
	 * Row ids of shown messages; passed to loadChatContents along with listData and extended by
	 * each reply.
	 */
	private HashSet<Integer> contentIds = new HashSet<Integer>();
	private ContentAdapter adapter;
	private ListView listView;
	private EditText inputEdit;
	private ICommunicationService iCommunicationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yhwy_chat);
		chatDAO = ChatDAO.getInstance();
		chatid = getIntent().getStringExtra("chatid");
		senderId = getIntent().getIntExtra("yhwyReceiveId", 0);
		// 0 means the extra was absent, so the chat's creator is taken as the one to reply to.
		if (senderId == 0) {
			ChatModel chat = chatDAO.getChatModel(chatid, userid);
			senderId = chat.getCreatorid();
		}
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getIntent().getStringExtra("subject"));
		inputEdit = (EditText) findViewById(R.id.yhwy_input_et);
		listView = (ListView) findViewById(R.id.yhwy_chat_lv);
		adapter = new ContentAdapter(this, listData);
		listView.setAdapter(adapter);
		findViewById(R.id.yhwy_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply();
			}
		});
		// listData is still empty here, so getFirstChatTime returns 0.
		chatDAO.loadChatContents(chatid, userid, getFirstChatTime(), listData, contentIds);
		chatDAO.updateMessageRead(chatid, userid);
		notifyChangeData();
		bindService(new Intent(this, CommunicationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void reply() {
		String content = inputEdit.getText().toString().trim();
		if (content.length() == 0) {
			return;
		}
		// Null until the service connects, and again after it disconnects.
		if (iCommunicationService == null) {
			Toast.makeText(this, R.string.disconnect_im_server, Toast.LENGTH_SHORT).show();
			return;
		}
		// Estimates server time in milliseconds from the last known server time in seconds plus
		// the device time elapsed since app.getElapsedRealtime(), so the device clock setting
		// plays no part. For example, 1000 s and 2500 ms elapsed give 1002500 ms, so chattime is
		// 1002.
		long time = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int chattime = (int) (time / 1000L);
		ChatContentModel model = new ChatContentModel();
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setUserid(userid);
		model.setUsername(app.getLoginInfo().getUsername());
		model.setContent(content);
		model.setContenttype(0);
		model.setChattime(chattime);
		model.setReadflag(1);
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setMsgType(YHWY_MSGTYPE);
		// chatid is the broadcast message's id and must be numeric here, or Long.valueOf throws.
		model.setSrcMsgid(Long.valueOf(chatid));
		model.setMsgid(getMessageId(chattime));
		// Saved before the id is read and sent; onMessageSent later finds the row by that same id.
		chatDAO.saveChatContent(7, model, false);
		listData.add(model);
		contentIds.add(model.getId());
		inputEdit.setText("");
		notifyChangeData();
		try {
			// Goes only to senderId, with the broadcast's id as the source message id; after a
			// RemoteException the row stays marked as sending.
			iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0, content, chattime, 7,
					YHWY_MSGTYPE, 0, senderId, model.getSrcMsgid());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息 id：高 32 位为终端类型（2 位）和用户 id（30 位），低 32 位为 (chattime - 1375100000) × 10 + 序号
	 */
	private long getMessageId(int chattime) {
		// seq cycles through 1 to 9, then 0.
		int seq = ++msgseq % 10;
		// Bit 30 is set and bit 31 is clear, so the int is non-negative and widens to long with no
		// sign bits.
		long messageid = (userid & 0x3FFFFFFF) | (1 << 30);
		// Example: chattime 1375100005 and seq 1 give 5 × 10 + 1 = 51 in the low word; the mask
		// keeps only 32 bits, so larger values wrap.
		long uTime = ((chattime - 1375100000) * 10L + seq) & 0xFFFFFFFFL;
		return messageid << 32 | uTime;
	}

	/**
	 * 发送结果：0 成功，其他失败
	 */
	@Override
	public void onMessageSent(int rowid, int type) {
		// Only the first row with that id is updated; an unknown id changes nothing but the list
		// is still refreshed.
		for (ChatContentModel model : listData) {
			if (model.getId() == rowid) {
				model.setSendflag(type == 0 ? 0 : 2);
				break;
			}
		}
		notifyChangeData();
	}

	@Override
	public int getFirstChatTime() {
		return listData.size() == 0 ? 0 : listData.get(0).getChattime();
	}

	@Override
	public void notifyChangeData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				// Scrolls to the newest message after each change.
				listView.setSelection(listData.size() - 1);
			}
		});
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (iCommunicationService != null) {
				// Unregistered before unbinding, while the binder can still be used.
				iCommunicationService.unregisterYhwyMessage(yhwyCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(serviceConnection);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private final IYhwyChatMessageCallback.Stub yhwyCallback = new IYhwyChatMessageCallback.Stub() {
		@Override
		public void onMessageSent(final int result, final int localmsgid) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					YhwyChatActivity.this.onMessageSent(localmsgid, result);
				}
			});
		}
	};

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerYhwyMessage(yhwyCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so reply() shows the disconnected toast instead of calling a dead binder.
			iCommunicationService = null;
		}
	};

	/**
	 * 消息行：收到的靠左、自己的回复靠右，发送中/失败在时间后注明
	 */
	private class ContentAdapter extends ArrayAdapter<ChatContentModel> {

		private LayoutInflater inflater;

		ContentAdapter(Context context, ArrayList<ChatContentModel> list) {
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.platform_chat_item, null);
			}
			ChatContentModel model = getItem(position);
			((LinearLayout) convertView).setGravity(model.getFromToFlag() == 2 ? Gravity.RIGHT : Gravity.LEFT);
			String time = ChatDAO.getLastDate(0, model.getChattime());
			if (model.getSendflag() == 1) {
				time += "  " + getString(R.string.yhwy_sending);
			} else if (model.getSendflag() == 2) {
				time += "  " + getString(R.string.yhwy_send_fail_short);
			}
			((TextView) convertView.findViewById(R.id.platform_item_time_tv)).setText(time);
			((TextView) convertView.findViewById(R.id.platform_item_content_tv)).setText(model.getContent());
			LinearLayout bubble = (LinearLayout) convertView.findViewById(R.id.platform_item_bubble);
			// Keeps only the bubble's first child, so a reused row shows no views left over from
			// earlier rows.
			bubble.removeViews(1, bubble.getChildCount() - 1);
			return convertView;
		}
	}
}
