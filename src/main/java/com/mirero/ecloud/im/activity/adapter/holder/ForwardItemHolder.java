/*
 * Caches the user icon, name and leave icon of one forward-target row, looking each up by id in
 * the stored view on first request.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 
 *Title: ForwardItemHolder
 *Description: 转发选人列表元素ViewHolder
 */
public class ForwardItemHolder {
	private ImageView ivItemIcon;
	private ImageView leaveIco;
	private TextView tvItemName;
	private View view;
	
	public ForwardItemHolder(View view) {
		this.view = view;
	}

	public ImageView getItemIcon() {
		if(ivItemIcon == null){
			ivItemIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
		}
		return ivItemIcon;
	}

	public TextView getItemName() {
		if(tvItemName == null){
			tvItemName = (TextView) view.findViewById(R.id.tv_user_name);
		}
		return tvItemName;
	}

	/**
	 * Reads the iv_leave_ico id; a null result is not kept, so an absent id is searched again on
	 * every call.
	 */
	public ImageView getLeaveIco() {
		if(leaveIco == null){
			leaveIco = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return leaveIco;
	}
}
