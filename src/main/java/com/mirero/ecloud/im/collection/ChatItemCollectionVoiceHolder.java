/*
 * Adds the voice size text, the voice icon and the voice container to the shared row views; each
 * is found by id on first use and cached for the life of the holder.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 收藏列表中，显示语音的条目的holder
 */
public class ChatItemCollectionVoiceHolder extends ChatItemCollectionHolder {
	
    private TextView tvVoiceSize;
    private ImageView ivVoiceIco;
    private LinearLayout voiceLayout;

    public ChatItemCollectionVoiceHolder(View view) {
        super(view);
    }


	public TextView getTvVoiceSize() {
        if (tvVoiceSize == null) {
            tvVoiceSize = view.findViewById(R.id.tvVoiceSize);
        }
        return tvVoiceSize;
    }

    public ImageView getIvVoiceIco() {
        if (ivVoiceIco == null) {
            ivVoiceIco = view.findViewById(R.id.ivVoiceIco);
        }
        return ivVoiceIco;
    }
    
    public LinearLayout getVoiceLayout() {
		if(voiceLayout == null){
			voiceLayout = view.findViewById(R.id.voiceLayout);
		}
	
		return voiceLayout;
	}
}
