/*
 * Wraps one contact list row so an adapter can fetch its widgets through getters. Each getter
 * finds its view by id in the stored row once, keeps it in a field and returns that field from
 * then on.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 *Title: ContactItemHolder
 *Description: 通讯录列表ViewHolder
 */
public class ContactItemHolder {
	/**
	 * The inflated row, set once in the constructor; every lookup runs against it.
	 */
	private View view;
	private TextView tvItemName;
	private TextView tvItemSign;
	private ImageView ivItemIcon;
	private ImageView ivItemIconBg;
	private ImageView ivItemLeaveIcon;
	private FrameLayout itemIconLayout;
	
	public ContactItemHolder(View view) {
		this.view = view;
	}
	
	public ImageView getItemIcon() {
		if(ivItemIcon == null){
			ivItemIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
		}
		return ivItemIcon;
	}
	
	public ImageView getItemIconBg() {
		if(ivItemIconBg == null){
			ivItemIconBg = (ImageView)view.findViewById(R.id.iv_user_icon_bg);
		}
		return ivItemIconBg;
	}

	public TextView getItemName() {
		if(tvItemName == null){
			tvItemName = (TextView) view.findViewById(R.id.tv_user_name);
		}
		return tvItemName;
	}

	public TextView getItemSign() {
		if(tvItemSign == null){
			tvItemSign = (TextView) view.findViewById(R.id.tv_user_sign);
		}
		return tvItemSign;
	}
	
	public ImageView getItemLeaveIcon() {
		// As with the other getters, a missing id yields null and the search is retried on the
		// next call, since only non-null results are kept.
		if(ivItemLeaveIcon == null){
			ivItemLeaveIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return ivItemLeaveIcon;
	}
	
	public FrameLayout getItemIconLayout() {
		if(itemIconLayout == null){
			itemIconLayout = (FrameLayout) view.findViewById(R.id.iv_user_icon_l);
		}
		return itemIconLayout;
	}
	
	
}
