/*
 * Sends one message to many chosen people and tracks their replies. onCreate reopens the first
 * stored send group that loadBroadcastChat returns, or opens the contact picker when there is
 * none; the picker's answer becomes a new group. openChat loads that group's sent messages into
 * the list that the adapter and the controller share, and send passes text to the controller and
 * saves the group's latest content. The controller reports changes through notifyChangeData, which
 * refreshes on the main thread and scrolls to the last message.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.BroadcastChatController;
import com.mirero.ecloud.im.activity.adapter.holder.BroadcastChatItemTextHolder;
import com.mirero.ecloud.model.BroadcastChatModel;
import com.mirero.ecloud.model.BroadcastContentModel;
import com.mirero.ecloud.model.BroadcastReply;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.BroadcastChatScreen;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一呼万应：向选定的人和部门群发消息（每 100 人一批排队发送），列出发出的消息及回复人数。
 * 点一条消息列出回复的人，点其中一人进入与他的会话看回复；发送失败的消息点一下重发。
 * 打开时接着最近一次的接收人，标题栏按钮重新选择接收人。
 */
public class BroadcastListActivity extends BaseActivity implements BroadcastChatScreen {

	public static final String TAG = "BroadcastListActivity";
	/**
	 * Request code checked in onActivityResult to recognise the picker's answer.
	 */
	private static final int SELECT_RECIVER = 1;

	/**
	 * This same list is handed to both the adapter and the controller, so the rows shown are
	 * whatever either side puts in it.
	 */
	private ArrayList<BroadcastContentModel> broadcastList = new ArrayList<BroadcastContentModel>();
	private BroadcastAdapter adapter;
	private BroadcastChatController controller;
	private BroadcastDAO broadcastDAO;
	private TextView reciverText;
	private EditText inputEdit;
	private ListView listView;
	/**
	 * chatid and reciver name the current group; chatid stays null until openChat runs, and send
	 * treats null as no recipients chosen.
	 */
	private String chatid;
	private String reciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_chat);
		broadcastDAO = BroadcastDAO.getInstance();
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.yhwy_title);
		setFunctionText(getString(R.string.yhwy_select_reciver));
		reciverText = (TextView) findViewById(R.id.broadcast_reciver_tv);
		inputEdit = (EditText) findViewById(R.id.broadcast_input_et);
		listView = (ListView) findViewById(R.id.broadcast_chat_lv);
		adapter = new BroadcastAdapter(this, broadcastList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BroadcastContentModel model = broadcastList.get(position);
				// Flag 2 marks a failed send, so a tap resends it; any other row, including one
				// still sending with flag 1, opens its replies.
				if (model.getSendFlag() == 2) {
					controller.retrySend(model);
				} else {
					showReplies(model);
				}
			}
		});
		findViewById(R.id.broadcast_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Must be created before openChat below, which calls initialize on it.
		controller = new BroadcastChatController(this, this, broadcastList);

		ArrayList<BroadcastChatModel> chats = new ArrayList<BroadcastChatModel>();
		broadcastDAO.loadBroadcastChat(userid, chats);
		// With no stored group the picker opens at once; if it is cancelled, chatid stays null and
		// the list stays empty.
		if (chats.size() > 0) {
			openChat(chats.get(0).getChatid(), chats.get(0).getSendUsers());
		} else {
			selectReciver();
		}
	}

	private void selectReciver() {
		Intent intent = new Intent(this, ContactSelectActivity.class);
		intent.putExtra("origin", ContactSelectActivity.ORIGIN_BROADCAST);
		startActivityForResult(intent, SELECT_RECIVER);
	}

	private void openChat(String chatid, String reciver) {
		this.chatid = chatid;
		this.reciver = reciver;
		// Cleared before loading so switching groups never mixes in messages from the previous
		// group.
		broadcastList.clear();
		broadcastList.addAll(broadcastDAO.getBroadcastContentList(chatid, userid));
		// getMemberCount is read only after initialize has received the new reciver.
		controller.initialize(userid, chatid, reciver);
		reciverText.setText(String.format(getString(R.string.yhwy_reciver_count), controller.getMemberCount()));
		notifyChangeData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_RECIVER && resultCode == RESULT_OK && data != null) {
			// The picker returns its selection as a JSON string; only its count field is read
			// here, and the whole string is kept as the group's recipients.
			String selected = data.getStringExtra("data");
			int count = 0;
			// A null, malformed or count-less selection falls back to 0, so the group still opens
			// with a zero recipient label.
			try {
				count = new JSONObject(selected).getInt("count");
			} catch (Exception e) {
				e.printStackTrace();
			}
			BroadcastChatModel chat = new BroadcastChatModel();
			// The group id is the current time in milliseconds, as a string.
			chat.setChatid(String.valueOf(System.currentTimeMillis()));
			chat.setUserid(userid);
			chat.setSubject(String.format(getString(R.string.yhwy_reciver_count), count));
			chat.setSendUsers(selected);
			chat.setContent("");
			chat.setSendTime(serverTime());
			broadcastDAO.creatBroadcastChat(chat);
			openChat(chat.getChatid(), selected);
		}
	}

	private int serverTime() {
		// Server time in seconds: the recorded server time, plus the elapsedRealtime milliseconds
		// passed since it was recorded, which the device clock setting cannot change. Example:
		// server 1000 s and 2500 ms elapsed give (1000000 + 2500) / 1000 = 1002.
		return (int) ((app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime())) / 1000L);
	}

	private void send() {
		// Trimmed, so input of only spaces is ignored and outer spaces are not sent.
		String content = inputEdit.getText().toString().trim();
		if (content.length() == 0) {
			return;
		}
		// The text stays in the box while the picker opens, because the return comes before the
		// input is cleared.
		if (chatid == null) {
			selectReciver();
			return;
		}
		controller.sendTextMessage(content);
		// Cleared right after the controller takes the text, before any result of the send is
		// known.
		inputEdit.setText("");
		// The group record is written again with this message as its content and time; the subject
		// is the recipient label currently on screen.
		BroadcastChatModel chat = new BroadcastChatModel();
		chat.setChatid(chatid);
		chat.setUserid(userid);
		chat.setSubject(reciverText.getText().toString());
		chat.setSendUsers(reciver);
		chat.setContent(content);
		chat.setSendTime(serverTime());
		broadcastDAO.creatBroadcastChat(chat);
	}

	/**
	 * 回复了这条消息的人；点一人进入与他的单人会话（回复都存在那里）
	 */
	private void showReplies(BroadcastContentModel model) {
		// The reply map's values become a list in whatever order the map gives, and the dialog
		// index later maps back to this same list.
		final ArrayList<BroadcastReply> replies = new ArrayList<BroadcastReply>(
				broadcastDAO.getBroadcastReplyList(Long.valueOf(model.getBroadcast_id())).values());
		if (replies.size() == 0) {
			Toast.makeText(this, R.string.yhwy_no_reply, Toast.LENGTH_SHORT).show();
			return;
		}
		String[] items = new String[replies.size()];
		for (int i = 0; i < replies.size(); i++) {
			items[i] = String.format(getString(R.string.yhwy_reply_item), replies.get(i).getUsername(), replies.get(i).getReplyTotalCount());
		}
		// Unread replies are reset as soon as the list is known to be non-empty, before anyone is
		// picked, so closing the dialog still clears them.
		broadcastDAO.resetUnReadCount(Long.valueOf(model.getBroadcast_id()), userid);
		new AlertDialog.Builder(this).setTitle(R.string.yhwy_reply_title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BroadcastReply reply = replies.get(which);
				Intent intent = new Intent(BroadcastListActivity.this, ChatActivity.class);
				// The reply author's user id becomes the chat id, with chattype 0 and the name as
				// subject.
				intent.putExtra("chatid", String.valueOf(reply.getUserid()));
				intent.putExtra("chattype", 0);
				intent.putExtra("subject", reply.getUsername());
				startActivity(intent);
			}
		}).show();
	}

	/**
	 * 控制器可能在服务回调线程里调用，统一交给主线程刷新
	 */
	@Override
	public void notifyChangeData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				// The last row is at size minus one; an empty list gives -1.
				listView.setSelection(broadcastList.size() - 1);
			}
		});
	}

	@Override
	public Object getUiScreen() {
		// The activity itself is the screen object the controller works with.
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown is passed on to the controller after the activity's own.
		controller.onDestory();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * 发出的消息：时间、接收人数、内容、发送中/失败状态、回复人数
	 */
	private class BroadcastAdapter extends ArrayAdapter<BroadcastContentModel> {

		private LayoutInflater inflater;

		BroadcastAdapter(Context context, ArrayList<BroadcastContentModel> list) {
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BroadcastChatItemTextHolder holder;
			// Each inflated row keeps its holder in the tag, so its views are looked up once
			// rather than on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.broadcast_chat_item, null);
				holder = new BroadcastChatItemTextHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BroadcastChatItemTextHolder) convertView.getTag();
			}
			BroadcastContentModel model = getItem(position);
			holder.getChatdateText().setText(ChatDAO.getLastDate(0, model.getChattime()));
			holder.getReciverText().setText(String.format(getString(R.string.yhwy_reciver_count), model.getReciverCount()));
			holder.getContentText().setText(model.getContent());
			// Flag 1 shows the progress bar and flag 2 the failure icon; any other value shows
			// neither, and the two never show together.
			holder.getPbSending().setVisibility(model.getSendFlag() == 1 ? View.VISIBLE : View.GONE);
			holder.getIvMsgSendFail().setVisibility(model.getSendFlag() == 2 ? View.VISIBLE : View.GONE);
			holder.getNewReplyCount().setText(String.format(getString(R.string.yhwy_reply_count), model.getReplyCount()));
			return convertView;
		}
	}
}
