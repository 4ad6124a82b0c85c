/*
 * Resolves the widgets of a selection row by id on first request and caches them. The getters
 * cover both the department parts and the user parts of a layout, plus a CheckBox for selection,
 * so rows of either kind can use one holder class. Getters for widgets that the current layout
 * lacks return null.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 *Title: ContactSelectHolder
 *Description: 部门和用户节点共用
 */
public class ContactSelectHolder {
	private View view;
	private RelativeLayout deptDiv;
	private RelativeLayout userIconDiv;
	private ImageView ivMobileIcon;
	private ImageView userIcon;
	private TextView title;
	private TextView userFullDept;
	private TextView lable;
	private TextView userRemark;
	private RelativeLayout deptIconDiv;
	private ImageView deptIcon;
	private CheckBox chk;
	
	/**
	 * Keeps the inflated row that all getters search.
	 */
	public ContactSelectHolder(View baseView) {
		this.view = baseView;
	}
	
	public RelativeLayout getDeptDiv(){
		if(deptDiv == null){
			deptDiv = (RelativeLayout)view.findViewById(R.id.dept_div);
		}
		return deptDiv;
	}
	public RelativeLayout getUserIconDiv(){
		if(userIconDiv == null){
			userIconDiv = (RelativeLayout)view.findViewById(R.id.user_icon_div);
		}
		return userIconDiv;
	}
	
	/**
	 * Looks up the iv_leave_ico id, the same id ContactItemHolder reads as its leave icon, and
	 * caches it here under the mobile-icon name.
	 */
	public ImageView getMobileIcon() {
		if(ivMobileIcon == null){
			ivMobileIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return ivMobileIcon;
	}
	
	public ImageView getUserIcon() {
		if(userIcon == null){
			userIcon = (ImageView)view.findViewById(R.id.iv_user_icon);
		}
		return userIcon;
	}
	
	public TextView getTitle() {
		if(title == null){
			title = (TextView) view.findViewById(R.id.tv_dept_name);
		}
		return title;
	}
	
	public TextView getUserFullDept() {
		if(userFullDept == null){
			userFullDept = (TextView) view.findViewById(R.id.tv_full_dept_name);
		}
		return userFullDept;
	}
	
	public TextView getLable() {
		if(lable == null){
			lable = (TextView) view.findViewById(R.id.contact_select_lable);
		}
		return lable;
	}
	
	public TextView getUserRemark() {
		if(userRemark == null){
			userRemark = (TextView) view.findViewById(R.id.tv_user_remark);
		}
		return userRemark;
	}
	
	/**
	 * Only the CheckBox reference is cached; its checked state lives in the widget, not in this
	 * holder.
	 */
	public CheckBox getChk() {
		if(chk == null){
			chk = (CheckBox) view.findViewById(R.id.chk);
		}
		return chk;
	}
	
}
