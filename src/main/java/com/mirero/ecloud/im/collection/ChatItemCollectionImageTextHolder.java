/*
 * Row holder for image-and-text favorites, adding a title, summary text, an image and a
 * content-cell container to the shared row views. Each view is found by id on first request and
 * cached in its field for later calls on the same row.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemCollectionImageTextHolder extends ChatItemCollectionHolder {

    private ImageView ivImageIco_nomal;
    private TextView tvImageTextInfo;
    private TextView tvImageTextTitle;
    private RelativeLayout imageTextLayout;

    public ChatItemCollectionImageTextHolder(View view) {
        super(view);
    }

    public TextView getTvImageTextTitle() {
        if (tvImageTextTitle == null) {
            tvImageTextTitle = view.findViewById(R.id.collection_image_text_title_tv);
        }
        return tvImageTextTitle;
    }

    /**
     * This getter has the same name as the one in ChatItemCollectionImageHolder but looks up
     * collection_ivImageIco_nomal, so the two holders bind different image views.
     */
    public ImageView getIvImageIco() {
        if (ivImageIco_nomal == null) {
        	ivImageIco_nomal = view.findViewById(R.id.collection_ivImageIco_nomal);
        }
        return ivImageIco_nomal;
    }

    public TextView getTvImageTextInfo() {
        if (tvImageTextInfo == null) {
            tvImageTextInfo = view.findViewById(R.id.collection_image_text_info_tv);
        }
        return tvImageTextInfo;
    }

    public RelativeLayout getImageTextLayout() {
        if (imageTextLayout == null) {
            imageTextLayout = (RelativeLayout) view.findViewById(R.id.collection_ContentCell);
        }
        return imageTextLayout;
    }
}
