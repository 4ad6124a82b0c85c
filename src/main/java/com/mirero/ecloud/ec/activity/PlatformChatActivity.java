/*
 * Shows the conversation with one service account, identified by the int extra pid, with the title
 * and an optional description taken from the intent. PlatformChatController loads the stored
 * messages once in onCreate and later delivers each message through notifyDataChanged. listData is
 * the adapter's backing list, so every change to it is followed by notifyDataSetChanged. A long
 * press deletes a message through the controller and from the list, and the controller is
 * destroyed with the activity.
 */
package com.mirero.ecloud.ec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.PlatformChatController;
import com.mirero.ecloud.ec.model.ChatAttachment;
import com.mirero.ecloud.ec.model.PlatformChat;
import com.mirero.ecloud.ui.PlatformChatScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 服务号会话（"pid"、"subject"、"desc"、"imagePath"）：服务号发来的消息和自己发出的文字，
 * 图文消息列出各条标题，点开链接；可发文字、长按删除消息。
 */
public class PlatformChatActivity extends BaseActivity implements PlatformChatScreen {

	public static final String TAG = "PlatformChatActivity";

	private int pid;
	private ArrayList<PlatformChat> listData = new ArrayList<PlatformChat>();
	private ChatAdapter adapter;
	private ListView listView;
	private EditText inputEdit;
	private PlatformChatController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platform_chat);
		// Defaults to 0 when the extra is missing.
		pid = getIntent().getIntExtra("pid", 0);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getIntent().getStringExtra("subject"));
		TextView descText = (TextView) findViewById(R.id.platform_desc_tv);
		String desc = getIntent().getStringExtra("desc");
		// The description row is hidden when the extra is null or empty.
		descText.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
		descText.setText(desc);
		inputEdit = (EditText) findViewById(R.id.platform_input_et);
		listView = (ListView) findViewById(R.id.platform_chat_lv);
		adapter = new ChatAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final PlatformChat chat = listData.get(position);
				new AlertDialog.Builder(PlatformChatActivity.this)
						.setItems(new String[] { getString(R.string.delete_lable) }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The controller deletes the stored message while the row is
								// removed locally at the same moment, without waiting for any
								// result.
								controller.deleteMessage(chat);
								listData.remove(chat);
								adapter.notifyDataSetChanged();
							}
						}).show();
				return true;
			}
		});
		findViewById(R.id.platform_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is not sent. The sent text is not added to the
				// list here; it shows up only when the controller reports it through
				// notifyDataChanged.
				String content = inputEdit.getText().toString().trim();
				if (content.length() > 0) {
					controller.sendTextMessage(content);
					inputEdit.setText("");
				}
			}
		});
		// Created after the listeners, which read controller only when they are clicked.
		controller = new PlatformChatController(this, this);
		controller.init(pid, userid);
		listData.addAll(controller.loadChatDate());
		adapter.notifyDataSetChanged();
		// Scrolls to the newest loaded message.
		listView.setSelection(listData.size() - 1);
	}

	/**
	 * 发出或收到一条消息；控制器从后台线程调用，交给主线程加入列表
	 */
	@Override
	public void notifyDataChanged(final PlatformChat chat) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Changed only on the UI thread, because listData backs the adapter.
				listData.add(chat);
				adapter.notifyDataSetChanged();
				listView.setSelection(listData.size() - 1);
			}
		});
	}

	@Override
	public void setTitle(final String title) {
		// A null or empty title leaves the current title unchanged.
		if (!TextUtils.isEmpty(title)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTopTitle(title);
				}
			});
		}
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.destroy();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * 消息行：时间和内容，收到的靠左、发出的（fromToflag 2）靠右；图文消息列出每条的标题，点击打开链接
	 */
	private class ChatAdapter extends ArrayAdapter<PlatformChat> {

		/**
		 * One formatter per adapter; SimpleDateFormat is not thread-safe, and getView runs on the
		 * UI thread.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		private LayoutInflater inflater;

		ChatAdapter(Context context, ArrayList<PlatformChat> list) {
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so everything set below must be reset for each position.
				convertView = inflater.inflate(R.layout.platform_chat_item, null);
			}
			// The time shown is chattime in seconds multiplied by 1000L. The multiplication is
			// done in long because any chattime above 2,147,483 would overflow an int once
			// multiplied by 1000.
			PlatformChat chat = getItem(position);
			LinearLayout bubble = (LinearLayout) convertView.findViewById(R.id.platform_item_bubble);
			((LinearLayout) convertView).setGravity(chat.getFromToflag() == 2 ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.platform_item_time_tv)).setText(format.format(new Date(chat.getChattime() * 1000L)));
			TextView contentText = (TextView) convertView.findViewById(R.id.platform_item_content_tv);
			contentText.setText(chat.getContent());
			// Keeps only the bubble's first child and drops news titles added when this recycled
			// row showed another message; with a single child, removeViews(1, 0) removes nothing.
			bubble.removeViews(1, bubble.getChildCount() - 1);
			if ("news".equals(chat.getMsgType()) && chat.getChatAttachs() != null) {
				for (final ChatAttachment attach : chat.getChatAttachs()) {
					// Inflated against bubble so it gets that parent's layout params, but attached
					// only by the addView below.
					TextView item = (TextView) inflater.inflate(R.layout.platform_chat_news_item, bubble, false);
					item.setText(attach.getAttachname());
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping a title with no link does nothing.
							if (!TextUtils.isEmpty(attach.getAttachlink())) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attach.getAttachlink())));
							}
						}
					});
					bubble.addView(item);
				}
			}
			return convertView;
		}
	}
}
