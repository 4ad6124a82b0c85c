/*
 * Holds one image cell with an image view and a delete icon, resolving each by id on first use and
 * caching it.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.mirero.ecloud.R;

/**
 * 
 *Title: FlyImageItemHolder
 *Description: 首页飞扬区图片ViewHolder
 */
public class FlyImageItemHolder {
	private ImageView imageItem;
	private ImageView deleteItem;
	private View view;
	
	public FlyImageItemHolder(View view) {
		this.view = view;
	}
	
	/**
	 * Returns the stored cell view itself, with no lookup.
	 */
	public View getView(){
		return view;
	}

	public ImageView getIamgeItem() {
		if(imageItem == null){
			imageItem = (ImageView) view.findViewById(R.id.iv_image_item);
		}
		return imageItem;
	}
	
	public ImageView getDeleteItem() {
		if(deleteItem == null){
			deleteItem = (ImageView) view.findViewById(R.id.iv_delete_ico);
		}
		return deleteItem;
	}
}
