/*
 * Looks up the child views of one member row once, by id. Adapters can then keep the holder as the
 * row's tag and reuse it instead of searching on every bind.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatMemberHolder {
	public final TextView tvMask;
	public final RelativeLayout deptDiv;
	public final ImageView icon;
	public final TextView title;
	public final CheckBox chk;
	public final ImageView leaveico;
	public final ImageView ivDeleteIco;
	public final ImageView ivEditIcon;

	/**
	 * findViewById returns null for ids that the inflated layout lacks. ChatMemberAdapter uses
	 * only deptDiv, icon, title and chk.
	 */
	public ChatMemberHolder(View view) {
		tvMask = (TextView) view.findViewById(R.id.iv_dept_icon_mask);
		deptDiv = (RelativeLayout) view.findViewById(R.id.dept_div);
		icon = (ImageView) view.findViewById(R.id.iv_dept_icon);
		title = (TextView) view.findViewById(R.id.tv_dept_name);
		chk = (CheckBox) view.findViewById(R.id.chk);
		leaveico = (ImageView) view.findViewById(R.id.iv_leave_ico);
		ivDeleteIco = (ImageView) view.findViewById(R.id.iv_delete_ico);
		ivEditIcon = (ImageView) view.findViewById(R.id.iv_edit_icon);
	}
}
