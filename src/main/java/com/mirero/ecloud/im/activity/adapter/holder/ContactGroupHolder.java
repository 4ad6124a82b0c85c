/*
 * Caches the department icon and name views of one contact-group row, resolving each by id from
 * the stored view on first access.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 *Title: ContactGroupHolder
 *Description: 通讯录分组ViewHolder
 */
public class ContactGroupHolder {
	private ImageView ivDeptIcon;
	private TextView tvDeptName;
	
	private View view;
	
	/**
	 * The row view kept here is the only view the getters search.
	 */
	public ContactGroupHolder(View view) {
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
	
}
