/*
 * Caches the widgets of one list item. Each widget is found by id in the stored view the first
 * time its getter runs and is returned from a field afterwards. The item's root view is also
 * exposed, so callers can work on the whole row.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class FlyItemHolder {
	private LinearLayout flyItem;
	private ImageView titleIconItem;
	private TextView statusItem;
	private TextView titleItem;
	private TextView timeItem;
	private LinearLayout imageItem;
	private View view;
	
	public FlyItemHolder(View view) {
		this.view = view;
	}
	
	/**
	 * Returns the stored view as is; unlike the getters below, it never searches or caches.
	 */
	public View getView(){
		return view;
	}

	public LinearLayout getFlyItem() {
		if(flyItem == null){
			flyItem = (LinearLayout) view.findViewById(R.id.fly_item);
		}
		return flyItem;
	}
	
	public ImageView getTitleIconItem() {
		if(titleIconItem == null){
			titleIconItem = (ImageView) view.findViewById(R.id.fly_title_icon);
		}
		return titleIconItem;
	}

	public TextView getStatusItem() {
		if(statusItem == null){
			statusItem = (TextView) view.findViewById(R.id.fly_status_item);
		}
		return statusItem;
	}

	public TextView getTitleItem() {
		if(titleItem == null){
			titleItem = (TextView) view.findViewById(R.id.title_item);
		}
		return titleItem;
	}

	/**
	 * The result is a LinearLayout container, so callers can add child views into it; the holder
	 * itself adds none.
	 */
	public LinearLayout getImageItem() {
		if(imageItem == null){
			imageItem = (LinearLayout) view.findViewById(R.id.fly_image_item);
		}
		return imageItem;
	}

	public TextView getTimeItem() {
		if(timeItem == null){
			timeItem = (TextView) view.findViewById(R.id.time_item);
		}
		return timeItem;
	}
}
