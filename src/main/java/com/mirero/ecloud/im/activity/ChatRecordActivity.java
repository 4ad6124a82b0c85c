/*
 * Lists the user's chats as loaded by ChatDAO and clears their stored content. Tapping a chat asks
 * for confirmation and clears that one chat; the header button clears every listed chat. Both
 * paths reload afterwards by emptying listData and letting ChatDAO fill it again, so the adapter
 * keeps the same list object.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ChatRecordAdapter;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.ChatRecordScreen;

import java.util.ArrayList;

/**
 * 聊天记录管理：列出会话，点一个会话清空它的聊天记录，标题栏按钮清空全部聊天记录（会话保留）。
 */
public class ChatRecordActivity extends BaseActivity implements ChatRecordScreen {

	public static final String TAG = "ChatRecordActivity";

	private ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
	private ChatRecordAdapter adapter;
	private ChatDAO chatDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_record);
		chatDAO = ChatDAO.getInstance();
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.txt_setting_record_title_1);
		setFunctionText(getString(R.string.chat_record_clear_all));
		ListView listView = (ListView) findViewById(R.id.chat_record_lv);
		// The empty view appears whenever loadChats leaves the list empty.
		listView.setEmptyView(findViewById(R.id.chat_record_empty_tv));
		adapter = new ChatRecordAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chat is captured as final before the dialog opens, so the confirmation acts
				// on the tapped chat even though listData is refilled later.
				final ChatModel chat = listData.get(position);
				new AlertDialog.Builder(ChatRecordActivity.this)
						.setTitle(chat.getSubject())
						.setMessage(R.string.chat_record_clear_one)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								chatDAO.clearChatContent(chat.getChatid(), userid);
								load();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
			}
		});
		load();
	}

	/**
	 * Must run after the adapter exists. It clears the list first so chats are not listed twice,
	 * then notifies the adapter of the refill.
	 */
	private void load() {
		listData.clear();
		chatDAO.loadChats(userid, listData);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void call() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.hint)
				.setMessage(R.string.empty_all_chat)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Walks the chats as last loaded, so a chat that appeared after that load
						// is not cleared. The loop changes only stored content, not listData, and
						// load runs once after all chats are cleared.
						for (ChatModel chat : listData) {
							chatDAO.clearChatContent(chat.getChatid(), userid);
						}
						load();
						Toast.makeText(ChatRecordActivity.this, R.string.chat_record_cleared, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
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
