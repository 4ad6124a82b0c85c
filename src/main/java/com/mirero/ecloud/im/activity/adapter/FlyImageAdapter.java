/*
 * Backs cells that mix pictures with special cells: an add button, a delete button and blank
 * fillers. A delete-mode flag decides whether delete badges show on pictures and whether the
 * delete button is hidden. Pictures are decoded from their paths and kept in a path-keyed
 * soft-reference cache, which destory recycles and clears.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.FlyImageItemHolder;
import com.mirero.ecloud.model.ImageModel;
import com.mirero.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class FlyImageAdapter extends ArrayAdapter<ImageModel> {
    private boolean isDeleteStatus = false;
    private LayoutInflater mInflater;
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();


    public FlyImageAdapter(Context context, List<ImageModel> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the flag. Cells change after the adapter is redrawn, for example through
     * notifyDataSetChanged.
     */
    public void setDeleteStatus(boolean isDeleteStatus) {
        this.isDeleteStatus = isDeleteStatus;
    }

    /**
     * Recycles the reachable bitmaps in the cache and then empties it, so it belongs where the
     * cells no longer need their pictures.
     */
    public void destory() {
        for (SoftReference<Bitmap> bitmapsoft : imageCache.values()) {
            Bitmap image = bitmapsoft.get();
            if (image != null && !image.isRecycled()) {
                image.recycle();
            }
        }
        System.gc();
        imageCache.clear();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlyImageItemHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fly_image_item, null);
            holder = new FlyImageItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FlyImageItemHolder) convertView.getTag();
        }
        ImageModel image = getItem(position);
        // Item type picks the cell: 1 is the add button, 2 the delete button, 3 a blank cell, and
        // any other value a picture read from its path.
        if (image.getItemtype() == 1) {
            holder.getDeleteItem().setVisibility(View.GONE);
            holder.getIamgeItem().setImageResource(
                    R.drawable.im_member_add_button_selector);
            holder.getIamgeItem().setVisibility(View.VISIBLE);
        } else if (image.getItemtype() == 2) {
            holder.getDeleteItem().setVisibility(View.GONE);
            // In delete mode the delete button itself is hidden.
            if (isDeleteStatus) {
                holder.getIamgeItem().setVisibility(View.GONE);
            } else {
                holder.getIamgeItem().setVisibility(View.VISIBLE);
            }
            holder.getIamgeItem().setImageResource(
                    R.drawable.im_member_del_button_selector);

        } else if (image.getItemtype() == 3) {// 空格子
            holder.getDeleteItem().setVisibility(View.GONE);
            holder.getIamgeItem().setVisibility(View.GONE);
        } else {
            // The delete badge shows only in delete mode, and the picture stays visible in either
            // mode.
            if (isDeleteStatus) {
                holder.getDeleteItem().setVisibility(View.VISIBLE);
                holder.getIamgeItem().setVisibility(View.GONE);
            } else {
                holder.getDeleteItem().setVisibility(View.GONE);
            }
            holder.getIamgeItem().setVisibility(View.VISIBLE);
            showImage(holder.getIamgeItem(), image);

        }
        return convertView;
    }

    /**
     * Uses the cached bitmap while its soft reference still holds one. Otherwise it decodes the
     * file with the 120, 120 size arguments and caches only a non-null result.
     */
    private void showImage(ImageView iv_item, ImageModel image) {
        Bitmap bt = null;
        if (imageCache.containsKey(image.getPath())) {
            SoftReference<Bitmap> bitmapsoft = imageCache
                    .get(image.getPath());
            bt = bitmapsoft.get();
        }
        if (bt == null) {
            bt = FileHelper.readImageFile(image.getPath(), 120, 120);
            if (bt != null) {
                imageCache.put(image.getPath(), new SoftReference<Bitmap>(
                        bt));
            }
        }

        if (bt != null) {
            iv_item.setImageBitmap(bt);
        }

    }

}
