/*
 * Lists the service accounts the current user follows, reloaded from PlatFormDao in every
 * onResume, and opens PlatformChatActivity with the tapped account's pid, title, description and
 * image path. Rows reuse the recent-chat layout and show the description where a chat row would
 * show its last message.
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
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.FileHelper;

import java.util.ArrayList;

/**
 * 服务号列表：用户关注的服务号（名称、简介），点开进入服务号会话。
 */
public class ServiceCodeActivity extends BaseActivity {

	public static final String TAG = "ServiceCodeActivity";

	private ArrayList<Platform> listData = new ArrayList<Platform>();
	private ServiceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platform_list);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.org_header_name);
		ListView listView = (ListView) findViewById(R.id.platform_lv);
		listView.setEmptyView(findViewById(R.id.platform_empty_tv));
		adapter = new ServiceAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Platform platform = listData.get(position);
				Intent intent = new Intent(ServiceCodeActivity.this, PlatformChatActivity.class);
				// These are the extras PlatformChatActivity reads; it reads pid as an int and
				// defaults to 0 when that fails.
				intent.putExtra("pid", platform.getPid());
				intent.putExtra("subject", platform.getTitle());
				intent.putExtra("desc", platform.getDesc());
				intent.putExtra("imagePath", platform.getImgpath());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		listData.clear();
		// Cleared and refilled because the adapter holds this same list object.
		listData.addAll(PlatFormDao.getInstance().getServivceCode(userid));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private class ServiceAdapter extends ArrayAdapter<Platform> {

		private LayoutInflater inflater;

		ServiceAdapter(Context context, ArrayList<Platform> list) {
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.im_recent_chat_item, null);
			}
			Platform platform = getItem(position);
			ImageView logo = (ImageView) convertView.findViewById(R.id.contact_logo_iv);
			// A null path, or a null bitmap from the read, falls back to the default service icon;
			// the image is read at 90 by 90.
			Bitmap icon = platform.getImgpath() == null ? null : FileHelper.readImageFile(platform.getImgpath(), 90, 90);
			if (icon != null) {
				logo.setImageBitmap(icon);
			} else {
				logo.setImageResource(R.drawable.service_default_ico);
			}
			((TextView) convertView.findViewById(R.id.contact_name_tv)).setText(platform.getTitle());
			((TextView) convertView.findViewById(R.id.tv_lastChatContent)).setText(platform.getDesc());
			// The shared layout's unread badge is always hidden, since these rows carry no count.
			convertView.findViewById(R.id.contact_unread_tv).setVisibility(View.GONE);
			return convertView;
		}
	}
}
