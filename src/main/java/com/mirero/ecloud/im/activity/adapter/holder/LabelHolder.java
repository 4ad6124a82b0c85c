/*
 * Caches the single tip TextView of one label row, found by id in the stored view on the first
 * getDeptTip call.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 *
 *Title: LabelHolder
 *Description: 通讯录标签ViewHolder
 */

public class LabelHolder {
	private TextView tvTip;
	private View view;
	
	public LabelHolder(View baseView) {
		this.view = baseView;	
	}

	public TextView getDeptTip() {
		if(tvTip == null){
			tvTip = (TextView) view.findViewById(R.id.iv_dept_tip);
		}
		return tvTip;
	}
}
