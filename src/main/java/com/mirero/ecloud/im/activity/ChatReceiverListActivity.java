/*
 * Shows who has and has not read one message. The message row named by the "_id" extra supplies
 * the text. A background thread asks YhbyDAO for the read and unread members of msgid in chatid
 * and posts both lists back through loadHandler. notifyDataChanged then stores the lists, puts
 * their sizes in the two tab labels and refills showList for the selected tab. Tapping a tab only
 * changes which stored list is copied into showList, so switching tabs needs no new query.
 */
package com.mirero.ecloud.im.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ChatReaderListAdapter;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.ui.ChatReaderScreen;

import java.util.ArrayList;

/**
 * 一条需要回执（或一呼百应）消息的已读、未读人员列表。
 * extras: chatid, _id（消息行 id）, msgid, chattype, chattime（显示用的日期）。
 */
public class ChatReceiverListActivity extends BaseActivity implements ChatReaderScreen, View.OnClickListener {
	public static final String TAG = "ChatReceiverListActivity";

	private String chatid;
	private String msgid;
	private int contentId;
	private TextView messageText;
	private TextView timeText;
	private TextView readTab;
	private TextView unreadTab;
	private ListView listView;
	/**
	 * Both lists start empty, so a tab tap before the load finishes shows an empty list instead of
	 * failing.
	 */
	private ArrayList<ChatMemberModel> readerList = new ArrayList<ChatMemberModel>();
	private ArrayList<ChatMemberModel> unReaderList = new ArrayList<ChatMemberModel>();
	/**
	 * This is the only list the adapter holds; showTab clears and refills it in place, so the
	 * adapter never needs a new list object.
	 */
	private ArrayList<ChatMemberModel> showList = new ArrayList<ChatMemberModel>();
	private ChatReaderListAdapter adapter;
	/**
	 * Remembers the selected tab (true means the read tab) so that notifyDataChanged redraws the
	 * same tab after loading.
	 */
	private boolean showRead = true;
	/**
	 * The handler is created as a field on the main thread, so handleMessage runs there and may
	 * touch views; msg.obj carries the read list at index 0 and the unread list at index 1.
	 */
	private Handler loadHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Object[] lists = (Object[]) msg.obj;
			notifyDataChanged((ArrayList<ChatMemberModel>) lists[0], (ArrayList<ChatMemberModel>) lists[1]);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_receiver_list);
		initHeader();
		setTopTitle(R.string.receiver_list_title);
		hiddenFunctionButton();
		chatid = getIntent().getStringExtra("chatid");
		msgid = getIntent().getStringExtra("msgid");
		contentId = getIntent().getIntExtra("_id", 0);

		messageText = (TextView) findViewById(R.id.receiver_message_tv);
		timeText = (TextView) findViewById(R.id.receiver_time_tv);
		readTab = (TextView) findViewById(R.id.receiver_read_tab);
		unreadTab = (TextView) findViewById(R.id.receiver_unread_tab);
		listView = (ListView) findViewById(R.id.receiver_listview);
		readTab.setOnClickListener(this);
		unreadTab.setOnClickListener(this);
		String chattime = getIntent().getStringExtra("chattime");
		timeText.setText(chattime == null ? "" : chattime);
		adapter = new ChatReaderListAdapter(this, showList);
		listView.setAdapter(adapter);

		setMessageText(ChatDAO.getInstance().getChatContentModel(contentId));
		load();
	}

	// 在后台读出已读和未读的成员
	private void load() {
		new Thread() {
			@Override
			public void run() {
				// Both queries run off the main thread; flag 1 yields the list kept as read and
				// flag 0 the list kept as unread.
				ArrayList<ChatMemberModel> read = YhbyDAO.getInstance().getReadMember(msgid, 1, chatid);
				ArrayList<ChatMemberModel> unread = YhbyDAO.getInstance().getReadMember(msgid, 0, chatid);
				loadHandler.obtainMessage(0, new Object[] { read, unread }).sendToTarget();
			}
		}.start();
	}

	@Override
	public void notifyDataChanged(ArrayList<ChatMemberModel> readerList, ArrayList<ChatMemberModel> unReaderList) {
		this.readerList = readerList;
		this.unReaderList = unReaderList;
		// The counts come from the new lists; for example, 3 read and 7 unread put 3 and 7 into
		// the two count format strings.
		setReadCount(readerList.size(), unReaderList.size());
		showTab(showRead);
	}

	@Override
	public void setMessageText(ChatContentModel model) {
		// A null row leaves the text empty. Content type 0, or a row without an attachment name,
		// shows the content; any other row shows the attachment name.
		if (model == null) {
			messageText.setText("");
		} else if (model.getContenttype() == 0 || TextUtils.isEmpty(model.getAttachmentName())) {
			messageText.setText(model.getContent());
		} else {
			messageText.setText(model.getAttachmentName());
		}
	}

	@Override
	public void setReadCount(int readCount, int unReadCount) {
		readTab.setText(String.format(getResources().getString(R.string.receiver_read_count), readCount));
		unreadTab.setText(String.format(getResources().getString(R.string.receiver_unread_count), unReadCount));
	}

	private void showTab(boolean read) {
		showRead = read;
		readTab.setSelected(read);
		unreadTab.setSelected(!read);
		showList.clear();
		showList.addAll(read ? readerList : unReaderList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.receiver_read_tab) {
			showTab(true);
		} else if (v.getId() == R.id.receiver_unread_tab) {
			showTab(false);
		}
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
