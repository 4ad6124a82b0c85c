/*
 * Binds each ChatMemberModel of the list to one cell of the schedule_member_item layout. The
 * username goes into the name TextView. The avatar comes from FileHelper.readUserAlbum at 90×90,
 * or from a drawable picked by sex when that call returns null. The inflater is made once in the
 * constructor, and getView reuses convertView, inflating a new cell only when none is passed.
 */
package com.mirero.ecloud.schedule.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.utils.FileHelper;

import java.util.ArrayList;

/**
 * 日程参与人网格：头像（没有本地头像时按性别显示默认头像）和姓名。
 */
public class ScheduleMemberListAdapter extends ArrayAdapter<ChatMemberModel> {

	private LayoutInflater mInflater;

	public ScheduleMemberListAdapter(Context context, ArrayList<ChatMemberModel> list) {
		// Resource id 0 is passed because getView builds its own cells, so ArrayAdapter's own view
		// creation from a resource id is never reached.
		super(context, 0, list);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both the name and the picture are set below on every call, so a recycled cell never
		// keeps the previous member's text or avatar.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.schedule_member_item, null);
		}
		ChatMemberModel model = getItem(position);
		ImageView album = (ImageView) convertView.findViewById(R.id.schedule_member_album_iv);
		TextView name = (TextView) convertView.findViewById(R.id.schedule_member_name_tv);
		name.setText(model.getUsername());
		Bitmap bitmap = FileHelper.readUserAlbum(model.getUserid(), 90, 90, 1);
		if (bitmap != null) {
			album.setImageBitmap(bitmap);
		} else {
			// Only sex 1 shows the man drawable; 0, 2 or any other value shows the lady drawable.
			album.setImageResource(model.getSex() == 1 ? R.drawable.man : R.drawable.lady);
		}
		return convertView;
	}
}
