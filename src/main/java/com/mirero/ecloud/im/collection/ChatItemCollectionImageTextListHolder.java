/*
 * Row holder for favorites that show several image-text entries; it exposes the row's nested
 * ListView (muti_image_text_lv), found on first use and then cached.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.ListView;

import com.mirero.ecloud.R;

public class ChatItemCollectionImageTextListHolder extends ChatItemCollectionHolder {
    private ListView listview;

    public ChatItemCollectionImageTextListHolder(View view) {
        super(view);
    }

    public ListView getListview() {
        if (listview == null) {
            listview = (ListView) view.findViewById(R.id.muti_image_text_lv);
        }
        return listview;
    }
}
