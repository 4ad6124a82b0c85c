/*
 * Renders a tree of department and person rows for choosing members. Department rows show a fold
 * icon and no checkbox, and each row is indented by its level. Person rows show a status avatar
 * and a checkbox, hidden for ids already in memberids. A checkbox click saves the new state on the
 * element and reports it to the listener.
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

public class ContactAddAdapter extends ArrayAdapter<DeptElement> {
	
	private LayoutInflater mInflater;
	private ElementClickListener listener;
	/**
	 * Ids whose person rows get no checkbox.
	 */
	private HashSet<Integer> memberids;
	
	public ContactAddAdapter(Context context,
			ArrayList<DeptElement> elements,
			ElementClickListener listener,HashSet<Integer> memberids) {
		super(context, 0, elements);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.memberids = memberids;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DeptElement dept = getItem(position);
		ChatMemberHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_addmember_item, null);
			holder = new ChatMemberHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatMemberHolder) convertView.getTag();
		}		
		
		// All of these are set again on every call because rows are recycled. The tag lets the one
		// shared listener find the element of the clicked row.
		holder.chk.setChecked(dept.isChecked());
		holder.chk.setTag(dept);
		holder.chk.setOnClickListener(checkBoxOnClick);
		holder.title.setText(dept.getTitle());
		holder.chk.setVisibility(View.VISIBLE);
		
		if (dept.getElementType() == DeptElement.DEPT_TYPE) {
			if (dept.isFold()) {
				holder.icon.setImageResource(R.drawable.expand);
			}else{
				holder.icon.setImageResource(R.drawable.normal);
			}
			
			holder.chk.setVisibility(View.GONE);
			// Indents by 30 pixels per level; for example, level 2 gives a left padding of 60.
			holder.deptDiv.setPadding(dept.getElementLevel()*30,holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
			holder.title.setPadding(0,holder.title.getPaddingTop(),holder.title.getPaddingRight(),holder.title.getPaddingBottom());
			// Only levels 0 and 1 set a background in this branch.
			if (dept.getElementLevel() == 0) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			}else if(dept.getElementLevel() == 1){
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
			}
		}else{
			if(memberids.contains(dept.getId())){
				holder.chk.setVisibility(View.GONE);
			}
			int resid = ImageUtil.getUserStatusRes(dept.getId(),dept.getSex());
			int onlinetype = ECloudApp.i().getUserOnLineType(dept.getId());
			// Away state 2 replaces the default icon: sex 0 gets the lady icon, any other value
			// the man icon.
			if(onlinetype==2){
				if(dept.getSex()==0){
					resid = R.drawable.lady_leave;
				} else {
					resid = R.drawable.man_leave;
				}
			}
			holder.icon.setImageResource(resid);
			holder.deptDiv.setPadding(dept.getElementLevel()*30, holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(),holder.deptDiv.getPaddingBottom());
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
			DeptElement element = (DeptElement) chk.getTag();
			// The CheckBox has already toggled itself when onClick runs, so this is the new state.
			// Example: the element is unchecked and the click makes the box checked; the two
			// differ, so the element becomes checked and the listener receives true.
			boolean oldChecked = chk.isChecked();
			if (oldChecked != element.isChecked()) {
				element.setChecked(chk.isChecked());
				listener.onClick(element,chk.isChecked());
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	public interface ElementClickListener{
		public void onClick(DeptElement element,boolean checked);
	}
}
