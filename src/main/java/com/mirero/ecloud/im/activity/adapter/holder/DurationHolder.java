/*
 * Caches the conference duration TextView of one row, found by id in the stored view on the first
 * call to its getter.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class DurationHolder {
	private TextView tvConferenceDutation;
	private View view;

	public DurationHolder(View view) {
		this.view = view;
	}
	
	public TextView getConferenceDutation() {
		if(tvConferenceDutation == null){
			tvConferenceDutation = (TextView) view.findViewById(R.id.conf_duration_time_tv);
		}
		return tvConferenceDutation;
	}
}
