/*
 * Base row holder for the favorites list. It keeps the inflated row view and finds and caches, on
 * demand, the child views that every favorite row shares: date, sender name, avatar, send status,
 * swipe layout, selection checkbox and cancel action. Subclasses use the protected view to find
 * their own type-specific children the same way. A getter looks up its id only while its field is
 * null, so after the first successful call it returns the same instance without searching the view
 * tree again.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.msgcfa.SwLin;

public class ChatItemCollectionHolder {

    /**
     * Root of the row; the constructor sets it once, and every getter here and in the subclasses
     * searches it.
     */
    protected View view;
    private TextView tvChatDate;
    private TextView tvUserName;
    private ImageView ivUserAlbum;
    private ImageView ivSendStatus;
    private SwipeLayout swl;
    private LinearLayout ll_collection;
    private CheckBox cbItem;
    private LinearLayout tv_cancel;
    private SwLin swlin;
    
    private LinearLayout  ll_collection_main;

    public ChatItemCollectionHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
    public CheckBox getCbItem() {
		if(cbItem == null){
			cbItem = view.findViewById(R.id.cb_collection_item);
		}
		return cbItem;
	}
    public TextView getTvChatDate() {
        if (tvChatDate == null) {
            tvChatDate = view.findViewById(R.id.tvChatDate);
        }
        return tvChatDate;
    }

    public ImageView getIvUserAlbum() {
        if (ivUserAlbum == null) {
            ivUserAlbum = (ImageView) view.findViewById(R.id.ivUserAlbum);
        }
        return ivUserAlbum;
    }

    public TextView getTvUserName() {
        if (tvUserName == null) {
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        }
        return tvUserName;
    }

    public ImageView getIvSendStatus() {
        if (ivSendStatus == null) {
            ivSendStatus = (ImageView)view.findViewById(R.id.ivSendStatus);
        }
        return ivSendStatus;
    }
    public SwipeLayout getSwipeLayout(){
    	if(swl == null){
    		swl = view.findViewById(R.id.swipe);
    	}
    	return swl;
    }
    
    public LinearLayout getCollectionLayout(){
    	if(ll_collection == null){
    		ll_collection = view.findViewById(R.id.test);
    	}
    	return ll_collection;
    }
    public LinearLayout getTvCollectionCancel(){
    	if(tv_cancel == null){
    		tv_cancel = view.findViewById(R.id.tv_cancel);
    	}
    	return tv_cancel;
    }
}
