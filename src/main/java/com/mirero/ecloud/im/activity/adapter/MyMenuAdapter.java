package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.MyMenuModel;

import java.util.ArrayList;

public class MyMenuAdapter extends BaseAdapter {
	private ArrayList<MyMenuModel> my_menus;
	private LayoutInflater inflater;

	public MyMenuAdapter(Context context, ArrayList<MyMenuModel> menus) {
		this.inflater = LayoutInflater.from(context);
		this.my_menus = menus;
	}

	@Override
	public int getCount() {
		return my_menus.size();
	}

	@Override
	public Object getItem(int arg0) {
		return my_menus.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		MyMenuModel menu = my_menus.get(arg0);
		// Inflates a fresh row every time and ignores the recycled view, so no state carries over
		// between rows.
		View row = inflater.inflate(R.layout.im_my_menu_item, null);
		ImageView menu_pic_iv = (ImageView) row.findViewById(R.id.menu_pic_iv);
		TextView title_tv = (TextView) row.findViewById(R.id.title_tv);
		TextView unread_tv = (TextView) row.findViewById(R.id.unread_tv);
		ImageView iv_edit_icon = (ImageView) row
				.findViewById(R.id.iv_edit_icon);
		title_tv.setText(menu.getMenuName());

		// An icon resource of 0 means no icon; the edit icon is then hidden and the picture keeps
		// its layout default.
		if (menu.getIconRes() != 0) {
			menu_pic_iv.setImageResource(menu.getIconRes());
		} else {
			iv_edit_icon.setVisibility(View.GONE);
		}

		// The unread count shows only when it is above zero.
		if (menu.getUnReadCount() > 0) {
			unread_tv.setVisibility(View.VISIBLE);
			unread_tv.setText(String.valueOf(menu.getUnReadCount()));
		} else {
			unread_tv.setVisibility(View.GONE);
		}

		return row;
	}
}
