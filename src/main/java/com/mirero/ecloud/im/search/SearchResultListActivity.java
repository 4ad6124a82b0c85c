/*
 * Lists the chat records a search matched within one conversation, using the recent-chat row
 * layout. onCreate reads the "models" list and "key" from the extras and defaults both to empty,
 * so later code needs no null checks. The first record's subject becomes the title. ResultAdapter
 * hides the row's icons and badges and shows the subject, the content with the first
 * case-insensitive match coloured green, and the time when it is known. A tap opens ChatActivity
 * for that record.
 */
package com.mirero.ecloud.im.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.adapter.ConversationHolder;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话搜索中一个会话有多条匹配的聊天记录时列出这些记录（extras: "models" 记录，"key" 搜索词），
 * 匹配的文字高亮；点一条打开该会话。
 */
public class SearchResultListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "SearchResultListActivity";

	private ArrayList<ChatModel> models;
	private String key;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_result_list);
		Bundle bundle = getIntent().getExtras();
		// Precondition: the starting intent carries an extras bundle.
		models = (ArrayList<ChatModel>) bundle.getSerializable("models");
		key = bundle.getString("key");
		if (models == null) {
			models = new ArrayList<ChatModel>();
		}
		if (key == null) {
			key = "";
		}
		initHeader();
		hiddenFunctionButton();
		// An empty list leaves the header title at its default.
		if (models.size() > 0) {
			setTopTitle(models.get(0).getSubject());
		}
		ListView listView = (ListView) findViewById(R.id.search_result_lv);
		listView.setAdapter(new ResultAdapter(this, models));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes models, the same list the adapter shows.
		ChatModel chat = models.get(position);
		Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		intent.putExtra("subject", chat.getSubject());
		intent.putExtra("chatid", chat.getChatid());
		intent.putExtra("chattype", chat.getChattype());
		// The matched message's content is passed along with the conversation's subject, id and
		// type.
		intent.putExtra("content", chat.getContent());
		startActivity(intent);
	}

	private class ResultAdapter extends ArrayAdapter<ChatModel> {
		private LayoutInflater inflater;

		public ResultAdapter(Context context, List<ChatModel> objects) {
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConversationHolder holder;
			// Each inflated row gets one holder, which is reused through the view tag when the row
			// is recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.im_recent_chat_item, null);
				holder = new ConversationHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ConversationHolder) convertView.getTag();
			}
			ChatModel chat = getItem(position);
			// The row layout is shared with the recent-chat list, so icons and badges that don't
			// apply here are hidden on every bind, recycled rows included.
			holder.getContactLogo().setVisibility(View.GONE);
			holder.getLeaveIco().setVisibility(View.GONE);
			holder.getNotifyicon().setVisibility(View.GONE);
			holder.getUnReadCount().setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_newnotice).setVisibility(View.GONE);
			holder.getContactName().setText(chat.getSubject());
			String content = chat.getContent() == null ? "" : chat.getContent();
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			// Both strings are lower-cased, so the match ignores case, and only the first
			// occurrence is coloured. Example: content "Meet at Noon" with key "noon" gives index
			// 8 and a green span from 8 to 12.
			int index = TextUtils.isEmpty(key) ? -1 : content.toLowerCase().indexOf(key.toLowerCase());
			if (index >= 0) {
				builder.setSpan(new ForegroundColorSpan(Color.GREEN), index, index + key.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.getContent().setText(builder);
			// A time of 0 or less shows an empty label.
			holder.getTime().setText(chat.getChattime() > 0 ? ChatDAO.getLastDate(0, chat.getChattime()) : "");
			return convertView;
		}
	}
}
