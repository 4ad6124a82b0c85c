/*
 * Shows a fixed array of duration strings, one per row. Row views are reused, and their holder is
 * kept in the view tag.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.DurationHolder;

public class ConferenceDurationAdapter extends ArrayAdapter<String> {
	
	private LayoutInflater mInflater;

	public ConferenceDurationAdapter(Context context, String[] objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DurationHolder holder=null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.conference_duration_item, null);
			holder = new DurationHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DurationHolder) convertView.getTag();
		}
		// Text is set on every call, because a recycled row still holds the text of the item it
		// showed before.
		final String item = getItem(position);
		holder.getConferenceDutation().setText(item);
		
		return convertView;
	}

}
