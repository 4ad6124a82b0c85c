/*
 * Lists the group chats tied to one service account, given as the string extra pid, and opens
 * ChatActivity for the tapped group with its subject, id and chat type. The title is looked up in
 * PlatFormDao by the numeric pid and falls back to the generic header text. The groups are
 * reloaded from PlatFormDao in every onResume, so last messages and unread counts stay current.
 */
package com.mirero.ecloud.ec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号创建的群聊（"pid"）：列出这些群，点开进入群聊天。
 */
public class PlatformGroupActivity extends BaseActivity {

	public static final String TAG = "PlatformGroupActivity";

	private String pid;
	private ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
	private GroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platform_list);
		pid = getIntent().getStringExtra("pid");
		initHeader();
		hiddenFunctionButton();
		// When present, pid must be numeric text because it is parsed as an int; a null pid skips
		// the lookup.
		String title = pid == null ? null : PlatFormDao.getInstance().getTitleByID(Integer.parseInt(pid));
		// Example: no pid, or a lookup that returns null or an empty string, shows the
		// org_header_name string.
		setTopTitle(title == null || title.length() == 0 ? getString(R.string.org_header_name) : title);
		ListView listView = (ListView) findViewById(R.id.platform_lv);
		listView.setEmptyView(findViewById(R.id.platform_empty_tv));
		adapter = new GroupAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatModel chat = listData.get(position);
				Intent intent = new Intent(PlatformGroupActivity.this, ChatActivity.class);
				intent.putExtra("subject", chat.getSubject());
				intent.putExtra("chatid", chat.getChatid());
				intent.putExtra("chattype", chat.getChattype());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null pid is passed unchanged to the query.
		List<ChatModel> groups = PlatFormDao.getInstance().getPlatformGroup(userid, pid);
		// Cleared and refilled because the adapter holds this same list object.
		listData.clear();
		listData.addAll(groups);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private class GroupAdapter extends ArrayAdapter<ChatModel> {

		private LayoutInflater inflater;

		GroupAdapter(Context context, ArrayList<ChatModel> list) {
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.im_recent_chat_item, null);
			}
			// Every row shows the default group icon. The subject, last message, time and unread
			// badge come from the ChatModel, and the badge is shown only for a count above zero.
			ChatModel chat = getItem(position);
			((ImageView) convertView.findViewById(R.id.contact_logo_iv)).setImageResource(R.drawable.group_default);
			((TextView) convertView.findViewById(R.id.contact_name_tv)).setText(chat.getSubject());
			((TextView) convertView.findViewById(R.id.tv_lastChatContent)).setText(chat.getContent());
			((TextView) convertView.findViewById(R.id.contact_time_tv)).setText(ChatDAO.getLastDate(0, chat.getChattime()));
			TextView unread = (TextView) convertView.findViewById(R.id.contact_unread_tv);
			unread.setVisibility(chat.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
			unread.setText(String.valueOf(chat.getUnReadCount()));
			return convertView;
		}
	}
}
