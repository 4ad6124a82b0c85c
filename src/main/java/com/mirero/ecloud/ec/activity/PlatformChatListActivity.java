/*
 * Lists the latest message for each service account of the current user and opens
 * PlatformChatActivity for the tapped one. The list is reloaded from PlatFormDao in every
 * onResume, so last messages and unread counts refresh after returning from a conversation.
 * listData is the adapter's backing list.
 */
package com.mirero.ecloud.ec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.mirero.ecloud.ec.model.PlatformChatList;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.FileHelper;

import java.util.ArrayList;

/**
 * 服务号消息列表：每个服务号一行（最后一条消息、时间、未读数），点开进入该服务号会话。
 */
public class PlatformChatListActivity extends BaseActivity {

	public static final String TAG = "PlatformChatListActivity";

	private ArrayList<PlatformChatList> listData = new ArrayList<PlatformChatList>();
	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platform_list);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.org_header_name);
		ListView listView = (ListView) findViewById(R.id.platform_lv);
		// The empty view is shown while listData has no rows.
		listView.setEmptyView(findViewById(R.id.platform_empty_tv));
		adapter = new ListAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlatformChatList item = listData.get(position);
				Intent intent = new Intent(PlatformChatListActivity.this, PlatformChatActivity.class);
				intent.putExtra("pid", item.getPid());
				intent.putExtra("subject", item.getName());
				// The description is looked up on each tap because the row does not carry it; pid,
				// name and icon path come from the row itself.
				intent.putExtra("desc", PlatFormDao.getInstance().getServiceCodeDesc(userid, item.getPid()));
				intent.putExtra("imagePath", item.getIconPath());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared and refilled rather than replaced, because the adapter holds this same list
		// object.
		listData.clear();
		listData.addAll(PlatFormDao.getInstance().getPlatformChatList(userid));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private class ListAdapter extends ArrayAdapter<PlatformChatList> {

		private LayoutInflater inflater;

		ListAdapter(Context context, ArrayList<PlatformChatList> list) {
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.im_recent_chat_item, null);
			}
			// Rows reuse the recent-chat layout; the time text comes from ChatDAO.getLastDate with
			// the row's chattime.
			PlatformChatList item = getItem(position);
			ImageView logo = (ImageView) convertView.findViewById(R.id.contact_logo_iv);
			// A null path skips the file read, and a null bitmap also falls back to the default
			// icon. The image is read at 90 by 90 for each row shown, on the UI thread.
			Bitmap icon = item.getIconPath() == null ? null : FileHelper.readImageFile(item.getIconPath(), 90, 90);
			if (icon != null) {
				logo.setImageBitmap(icon);
			} else {
				logo.setImageResource(R.drawable.service_default_ico);
			}
			((TextView) convertView.findViewById(R.id.contact_name_tv)).setText(item.getName());
			((TextView) convertView.findViewById(R.id.tv_lastChatContent)).setText(item.getContent());
			((TextView) convertView.findViewById(R.id.contact_time_tv)).setText(ChatDAO.getLastDate(0, item.getChattime()));
			TextView unread = (TextView) convertView.findViewById(R.id.contact_unread_tv);
			unread.setVisibility(item.getNewscount() > 0 ? View.VISIBLE : View.GONE);
			// The count text is set even when the badge is hidden, so a recycled row never shows a
			// stale number.
			unread.setText(String.valueOf(item.getNewscount()));
			return convertView;
		}
	}
}
