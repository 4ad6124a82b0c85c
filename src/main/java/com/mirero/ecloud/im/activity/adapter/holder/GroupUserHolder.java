/*
 * Caches the widgets of one user row in a group list, looking each up by id in the stored view the
 * first time it is asked for. Later calls reuse the field, so a holder has to stay paired with the
 * row it was built from.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class GroupUserHolder {
	private View view;
	private TextView tvUserName;
	private TextView tvUserSign;
	private TextView tvUserDept;
	private ImageView ivUserIcon;
	private ImageView ivUserIconBg;
	private ImageView ivMobileIcon;
	private RelativeLayout paddingLayout;
	
	public GroupUserHolder(View view) {
		this.view = view;
	}

	public ImageView getUserIcon() {
		if(ivUserIcon == null){
			ivUserIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
		}
		return ivUserIcon;
	}
	public ImageView getUserIconBg() {
		if(ivUserIconBg == null){
			ivUserIconBg = (ImageView)view.findViewById(R.id.iv_user_icon_bg);
		}
		return ivUserIconBg;
	}

	public TextView getUserName() {
		if(tvUserName == null){
			tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
		}
		return tvUserName;
	}

	public TextView getUserSign() {
		if(tvUserSign == null){
			tvUserSign = (TextView) view.findViewById(R.id.tv_user_sign);
		}
		return tvUserSign;
	}

	/**
	 * Reads tv_dept_name, the same id that ContactGroupHolder and GroupHolder use for a department
	 * name.
	 */
	public TextView getUserDept() {
		if(tvUserDept == null){
			tvUserDept = (TextView) view.findViewById(R.id.tv_dept_name);
		}
		return tvUserDept;
	}

	public ImageView getMobileIcon() {
		if(ivMobileIcon == null){
			ivMobileIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return ivMobileIcon;
	}
	
	/**
	 * Returns the RelativeLayout with id padding_div, cached after its first successful lookup.
	 */
	public RelativeLayout getPaddingLayout() {
		if(paddingLayout == null){
			paddingLayout = (RelativeLayout) view.findViewById(R.id.padding_div);
		}
		return paddingLayout;
	}
}
