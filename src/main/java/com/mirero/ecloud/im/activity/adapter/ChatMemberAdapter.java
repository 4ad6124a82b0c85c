/*
 * Shows department and user elements as an indented tree of rows, each with a checkbox, and passes
 * checkbox changes to the caller's ElementClickListener. Rows are recycled through a
 * ChatMemberHolder kept as the view tag. Each checkbox carries its element as its own tag, so the
 * one shared click handler can find the element. When a box goes from unchecked to checked, the
 * listener's isMaxUser can veto it. Only after that is the element's flag updated and onClick
 * fired. Users whose ids are in memberids get no checkbox.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class ChatMemberAdapter extends ArrayAdapter<DeptElement> {
	
	/**
	 * Callback from the hosting screen. isMaxUser is asked only when a box becomes checked, and
	 * returning true undoes the check; onClick fires only when the element's checked state really
	 * changes.
	 */
	public interface ElementClickListener {
		public void onClick(DeptElement element,boolean isCheck);
		public boolean isMaxUser(DeptElement element);
	}
	
	private LayoutInflater mInflater;
	private ElementClickListener listener;
	/**
	 * Ids of users whose checkbox is hidden. The set is held by reference, so the owner's later
	 * changes apply on the next getView.
	 */
	private HashSet<Integer> memberids;

	public ChatMemberAdapter(Context context, ArrayList<DeptElement> objects,ElementClickListener listener,HashSet<Integer> memberids) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.memberids = memberids;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptElement e = getItem(position);
		ChatMemberHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_addmember_item, null);
			holder = new ChatMemberHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatMemberHolder) convertView.getTag();
		}
		// The checked state is read from the element, not from the recycled view, so a reused row
		// never shows the previous element's tick.
		holder.chk.setChecked(e.isChecked());
		holder.chk.setTag(e);
		holder.chk.setOnClickListener(checkBoxOnClick);
		holder.title.setText(e.getTitle());
		// Reset to visible on every bind, because a recycled user row may have hidden it.
		holder.chk.setVisibility(View.VISIBLE);
		if (e.getElementType() == DeptElement.DEPT_TYPE) {// 部门
			if (e.isFold()) {// 展开
				holder.icon.setImageResource(R.drawable.expand);
			} else {// 折叠
				holder.icon.setImageResource(R.drawable.normal);
			}
			// Indents 30 pixels per level; for example, level 2 gives a left padding of 60.
			holder.deptDiv.setPadding(e.getElementLevel() * 30, holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
			holder.title.setPadding(0, holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.title.getPaddingBottom());
			
			// Only levels 0 and 1 get a background here; deeper department rows have no background
			// call.
			if (e.getElementLevel() == 0) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			} else if (e.getElementLevel() == 1) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
			}
		} else {
			if(memberids.contains(e.getId())){
				holder.chk.setVisibility(View.GONE);
			}
			// Starts from the status icon, then switches to a sex-specific leave icon when the
			// online type is 2 (sex 0 gives the lady icon, any other value the man icon).
			int resid = ImageUtil.getUserStatusRes(e.getId(), e.getSex());
			if(ECloudApp.getAppInstance().getUserOnLineType(e.getId()) == 2){
				if(e.getSex() == 0)
					resid = R.drawable.lady_leave;
				else
					resid = R.drawable.man_leave;
			}
			
			holder.icon.setImageResource(resid);
			holder.deptDiv.setPadding(e.getElementLevel() * 30, holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
			holder.title.setPadding(10, holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.title.getPaddingBottom());
			convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
		}
		return convertView;
	}
	
	private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			CheckBox chk = (CheckBox) v;
			DeptElement e = (DeptElement) chk.getTag();
			boolean checked = chk.isChecked();
			
			if(checked){
				// A vetoed check is cleared again and the handler returns before touching the
				// element or the listener. The trace exit call is repeated so enter and exit stay
				// paired on this path.
				if(listener.isMaxUser(e)){
					chk.setChecked(false);
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
			}
			
			// Skips the notification when the element already holds this state.
			if (checked != e.isChecked()) {
				e.setChecked(chk.isChecked());
				listener.onClick(e,chk.isChecked());
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
}
