/*
 * Row holder for image favorites; it adds an image view, found on first use and then cached, to
 * the shared row views.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;

import com.mirero.ecloud.R;

public class ChatItemCollectionImageHolder extends ChatItemCollectionHolder {

    private ImageView ivImageIco;

    public ChatItemCollectionImageHolder(View view) {
        super(view);
    }

    public ImageView getIvImageIco() {
        if (ivImageIco == null) {
            ivImageIco = view.findViewById(R.id.ivImageIco);
        }
        return ivImageIco;
    }
}
