/*
 * Caches the header title TextView of a meeting list header row, resolved by id from the stored
 * view on first request.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class MeetingLvHeadItemHolder {

	private TextView headTitle;
	private View baseView;

	public TextView getHeadTitle() {
		if(headTitle == null){
			headTitle = (TextView) baseView.findViewById(R.id.meetinglv_headtitle);
		}
		return headTitle;
	}

	public MeetingLvHeadItemHolder(View baseView) {
		this.baseView = baseView;
	}
	
}
