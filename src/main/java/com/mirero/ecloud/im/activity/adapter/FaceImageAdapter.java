/*
 * Shows a list of drawable resource ids as face images, one row per id, by inflating the face item
 * layout and setting its ImageView to that resource.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mirero.ecloud.R;

import java.util.List;

public class FaceImageAdapter extends ArrayAdapter<Integer> {

    private LayoutInflater inflater;

    public FaceImageAdapter(Context context, List<Integer> face_array) {
        super(context, 0, face_array);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        int faceId = getItem(position);

        // A fresh row is inflated on every call and convertView is not reused, so no holder is
        // kept.
        convertView = inflater.inflate(R.layout.im_chat_face_item, null);
        ImageView faceIv = (ImageView) convertView
                .findViewById(R.id.face_iv);
        faceIv.setImageResource(faceId);
        return convertView;
    }
}
