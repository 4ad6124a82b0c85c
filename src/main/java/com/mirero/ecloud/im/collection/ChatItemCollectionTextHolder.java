/*
 * Row holder for text favorites; it adds a content text view, found on first use and then cached,
 * to the shared row views.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemCollectionTextHolder extends ChatItemCollectionHolder {

    private TextView tvChatContent;
    private SwipeLayout swl;
    public ChatItemCollectionTextHolder(View view) {
        super(view);
    }

    public TextView getTvChatContent() {
        if (tvChatContent == null) {
            tvChatContent = view.findViewById(R.id.tvChatContent);
        }
        return tvChatContent;
    }
}
