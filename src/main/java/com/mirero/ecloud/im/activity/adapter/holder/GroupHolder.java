/*
 * Caches the department icon, name and count views of one department row, resolving each one once
 * by id from the stored view.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 
 *Title: GroupHolder
 *Description: 组织架构部门选择页部门ViewHolder
 */
public class GroupHolder {
	private ImageView ivDeptIcon;
	private TextView tvDeptName;
	private TextView tvDeptUser;
	private View view;
	
	public GroupHolder(View view) {
		this.view = view;
	}

	public ImageView getIvDeptIcon() {
		if(ivDeptIcon == null){
			ivDeptIcon = (ImageView) view.findViewById(R.id.iv_dept_icon);
		}
		return ivDeptIcon;
	}

	public TextView getTvDeptName() {
		if(tvDeptName == null){
			tvDeptName = (TextView) view.findViewById(R.id.tv_dept_name);
		}
		return tvDeptName;
	}

	/**
	 * Resolves the view with id tv_dept_count and keeps it in tvDeptUser for later calls.
	 */
	public TextView getTvDeptUser() {
		if(tvDeptUser == null){
			tvDeptUser = (TextView) view.findViewById(R.id.tv_dept_count);
		}
		return tvDeptUser;
	}
}
