/*
 * Fills list rows for VideoInfoItem objects, each row with a video thumbnail and a selection
 * checkbox. Thumbnails are made from each item's file path and kept in a map of soft references
 * keyed by that path. An entry is rebuilt only when the garbage collector has cleared it or
 * destory has emptied the map. A checkbox click writes the new state back into the item, greys or
 * clears the thumbnail, and reports to an optional ImageSelectListener.
 */
package com.mirero.ecloud.im.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 视频列表适配器
 */
public class VideoFolderListAdapter extends BaseAdapter {
    // 视频集合
    private List<VideoInfoItem> listData;

    private LayoutInflater inflater;

    /**
     * Soft references let the garbage collector reclaim thumbnails under memory pressure; a
     * cleared entry stays in the map and getView refills it on the next lookup.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    private ImageSelectListener imageSelectListener;

    public VideoFolderListAdapter(Context context, List<VideoInfoItem> listData, View view) {
        this.listData = listData;
        inflater = LayoutInflater.from(context);
    }

    public void setImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycles every cached bitmap that is still alive and then empties the map; a row still
     * showing one of these bitmaps must not be drawn afterwards, because drawing a recycled bitmap
     * throws.
     */
    public void destory() {
        Iterator ir = imageCache.values().iterator();
        while (ir.hasNext()) {
            SoftReference<Bitmap> cacheObj = (SoftReference<Bitmap>) ir.next();
            Bitmap bitmap = cacheObj.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        System.gc();
        imageCache.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoInfoItem model = listData.get(position);
        final ViewHolder holder;
        // Inflates a row only when there is no view to reuse; the child views are stored in the
        // tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.video_info_list_item,
                    null);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.folder_list_item_img);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.folder_list_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final int pos = position;
        final ImageView img = holder.imageView;
        final CheckBox checkBox = holder.checkBox;

        // 本地缓存图片加载
        Bitmap bitmap = null;
        if (imageCache.containsKey(model.getFilePath())) {
            SoftReference<Bitmap> cacheObj = imageCache.get(model
                    .getFilePath());
            // A soft reference the collector has cleared returns null here, which falls through to
            // rebuilding the thumbnail below.
            bitmap = cacheObj.get();
        }

        if (bitmap == null) {
            // Creates a 150 by 150 thumbnail; a null result is not cached, so the next getView for
            // this path tries again.
            bitmap = getVideoThumbnail(model.getFilePath(), 150, 150,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                imageCache.put(model.getFilePath(), new SoftReference<Bitmap>(
                        bitmap));
            }
        }

        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
        } else {
            // Clearing the image stops a reused row from showing the previous item's thumbnail.
            holder.imageView.setImageBitmap(null);
        }

        holder.checkBox.setChecked(model.isSelected());
        // A grey multiply filter marks the thumbnail as selected and is cleared for unselected
        // items, because reused rows keep their old filter.
        if (model.isSelected()) {
            holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.imageView.clearColorFilter();
        }

        // A new listener is set on every call so that a reused row's checkbox updates this
        // position's model rather than the item it showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                boolean isCheck = checkBox.isChecked();
                model.setSelected(isCheck);

                if (isCheck) {
                    img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    img.clearColorFilter();
                }

                checkBox.setChecked(model.isSelected());

                // The listener gets the new state, the row position and the checkbox; with no
                // listener set, only the item and the thumbnail change.
                if (imageSelectListener != null) {
                    imageSelectListener.onImageSelect(model.isSelected(),
                            pos, checkBox);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }

    public interface ImageSelectListener {
        public void onImageSelect(boolean isCheck, int pos, CheckBox checkbox);
    }

    @SuppressLint("NewApi")
    private Bitmap getFirstFrame(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        Bitmap b = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(filePath);
        b = media.getFrameAtTime();
        return b;
    }

    /**
     * The platform first builds a thumbnail at its own size for the given kind; extractThumbnail
     * then centre-crops it to width by height and recycles that first bitmap.
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height,
                                     int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图 参数可以是 Video.Thumbnails.MINI_KIND 系统会自动缩放
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
