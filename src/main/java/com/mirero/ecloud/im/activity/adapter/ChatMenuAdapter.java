/*
 * Builds one cell per menu title and picks its icon by matching the title against the first six
 * entries of a string-array resource. A title that matches none keeps the layout's default
 * background. Each position inflates a new view, and convertView is never reused.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

import java.util.ArrayList;

/**
 * 描述：聊天的功能菜单栏
 */
public class ChatMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> chat_menus;
	/**
	 * The icon depends on array order: index 0 picture, 1 camera, 2 short video, 3 schedule, 4
	 * receipt, 5 new conference.
	 */
	private String[] buttom_menus_array;

	public ChatMenuAdapter(Context context, ArrayList<String> chat_menus) {
		inflater = LayoutInflater.from(context);
		this.chat_menus = chat_menus;
		buttom_menus_array = context.getResources().getStringArray(R.array.arrays_menu_chat);
	}

	@Override
	public int getCount() {
		return chat_menus.size();
	}

	@Override
	public Object getItem(int arg0) {
		return chat_menus.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		String title = chat_menus.get(arg0);
		View  tempview=inflater.inflate(R.layout.im_chat_menu_item, null);
		FrameLayout menuView = (FrameLayout) tempview.findViewById(R.id.menu_iv);
		TextView titleView = (TextView) tempview.findViewById(R.id.title_tv);
		titleView.setText(title);
		// Matching uses exact text equality, so a title must equal the resource string exactly to
		// get an icon.
		if (title.equals(buttom_menus_array[0])) {//图片
			menuView.setBackgroundResource(R.drawable.chat_picture_icon);
		} else if (title.equals(buttom_menus_array[1])) {//拍照
			menuView.setBackgroundResource(R.drawable.chat_camera_icon);
		} else if (title.equals(buttom_menus_array[2])) {//小视频
			menuView.setBackgroundResource(R.drawable.chat_video_icon_selector);
		}  else if (title.equals(buttom_menus_array[3])) {//日程
			menuView.setBackgroundResource(R.drawable.schedule_icon);
		} else if (title.equals(buttom_menus_array[4])) {
			menuView.setBackgroundResource(R.drawable.chat_receipt_icon);
		}else if (title.equals(buttom_menus_array[5])) {//新建会议
			menuView.setBackgroundResource(R.drawable.publis_conference);
		}
		
		return tempview;
	}
}
