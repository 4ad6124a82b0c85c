/*
 * Row holder for attachment favorites, adding icon, size, description, progress text, progress bar
 * and content-cell views to the row views shared through ChatItemCollectionHolder. Each getter
 * searches the row view once and caches the result in its field, so binding the same row again
 * skips the lookup. If an id is missing from the inflated layout, the lookup returns null and is
 * retried on every call.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemCollectionAttachHolder extends ChatItemCollectionHolder {
	private ImageView ivAttachmentIco;
    private TextView tvAttachmentSize;
    private TextView tvAttachmentProgress;
    private TextView tvAttachmentDesc;
    private ProgressBar progressBar;
    private RelativeLayout chatContentCell;


/**
 * The view must be the inflated row layout that contains these ids; nothing is looked up until a
 * getter is called.
 */
public ChatItemCollectionAttachHolder(View view) {
        super(view);
    }

    public ImageView getIvAttachmentIco() {
        if (ivAttachmentIco == null) {
            ivAttachmentIco = view.findViewById(R.id.ivAttachmentIco);
        }
        return ivAttachmentIco;
    }

    public TextView getTvAttachmentSize() {
        if (tvAttachmentSize == null) {
            tvAttachmentSize = view.findViewById(R.id.tvAttachmentSize);
        }
        return tvAttachmentSize;
    }
	public ProgressBar getProgress() {
		if (progressBar == null) {
			 progressBar = view.findViewById(R.id.progressbar_chat_item_file);
		}
		return progressBar;
	}

    public TextView getTvAttachmentDesc() {
        if (tvAttachmentDesc == null) {
            tvAttachmentDesc = view.findViewById(R.id.tvAttachmentDesc);
        }
        return tvAttachmentDesc;
    }
    
    public TextView getTvAttachmentProgress() {
        if (tvAttachmentProgress == null) {
            tvAttachmentProgress = view.findViewById(R.id.tvAttachmentProgress);
        }
        return tvAttachmentProgress;
    }

    public RelativeLayout getChatContentCell() {
        if (chatContentCell == null) {
            chatContentCell = view.findViewById(R.id.chatContentCell);
        }
        return chatContentCell;
    }
}
