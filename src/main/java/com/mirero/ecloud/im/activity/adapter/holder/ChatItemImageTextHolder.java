/*
 * Adds lazy lookup of the list widget muti_image_text_lv to the common chat row holder, caching it
 * after the first search.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ListView;

import com.mirero.ecloud.R;

public class ChatItemImageTextHolder extends ChatItemHolder {

	private ListView listview;

	public ChatItemImageTextHolder(View baseView) {
		super(baseView);
	}

	public ListView getListview() {
		if (listview == null) {
			listview = (ListView) view.findViewById(R.id.muti_image_text_lv);
		}
		return listview;
	}

}
