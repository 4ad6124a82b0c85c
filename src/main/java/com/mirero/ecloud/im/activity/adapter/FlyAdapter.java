/*
 * Renders upload records as list rows, each with a status banner, a slash-joined title and a strip
 * of thumbnails read from disk. getView reuses rows through a holder and then calls the status,
 * title and image methods in turn. The status method relies on the default text colours captured
 * when a row is first inflated. Decoded thumbnails sit in a path-keyed map of soft references
 * shared by all rows, which destory recycles and empties.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.FlyItemHolder;
import com.mirero.ecloud.model.FlyModel;
import com.mirero.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FlyAdapter extends ArrayAdapter<FlyModel> {

    /**
     * Formats the upload time, read as milliseconds since the epoch, to minute precision in the
     * device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Default colours of the status TextView, taken from the layout. The uploading state restores
     * them because a recycled row may still carry the failure state's red.
     */
    private ColorStateList statusTextColors;
    /**
     * Thumbnails keyed by file path. Soft references let the VM reclaim them under memory
     * pressure, and a reclaimed thumbnail is decoded again on the next bind.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    public FlyAdapter(Context context, List<FlyModel> objects) {
        super(context, 0, objects);
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Recycles every cached bitmap that is still reachable and not yet recycled, then empties the
     * cache. Thumbnails still shown in rows are among them, so this belongs at the end of the
     * adapter's use.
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
        FlyItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fly_item, null);
            holder = new FlyItemHolder(convertView);
            // Captured only for newly inflated rows, before any status has changed the text
            // colour.
            statusTextColors = holder.getStatusItem().getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (FlyItemHolder) convertView.getTag();
        }
        FlyModel fly = getItem(position);
        showStatusView(holder, fly);
        showTitleText(holder.getTitleItem(), fly);
        showImageView(holder, fly);

        return convertView;
    }

    /**
     * Maps the record's error code to a message. Each known code has its own text, a null or empty
     * code gives the generic failure text, and an unknown non-empty code leaves the text empty.
     */
    private void showErrorMsg(TextView tv, FlyModel fly) {
        tv.setSingleLine(true);
        String errmsg = "";
        String errcode = fly.getErrcode();
        if (!TextUtils.isEmpty(errcode)) {
            if (errcode.equals("10001")) {
                errmsg = "错误码：10001,MD5不匹配";
            } else if (errcode.equals("10002")) {
                errmsg = "错误码：10002,文件接收长度大于文件长度";
            } else if (errcode.equals("10003")) {
                errmsg = "错误码：10003,文件接收长度小于文件长度";
            } else if (errcode.equals("001")) {
                errmsg = "错误码：001,单个服务点只能上传1次";
            } else if (errcode.equals("002")) {
                errmsg = "错误码：002,每次上传图片总数超出5张";
            } else if (errcode.equals("003")) {
                errmsg = "错误码：003,校验失败，图片路径无效";
            } else if (errcode.equals("004")) {
                errmsg = "错误码：004,检验失败，图片数量不符";
            } else if (errcode.equals("005")) {
                errmsg = "错误码：005,图片大小不能超过500kb";
            } else if (errcode.equals("006")) {
                errmsg = "错误码：006,图片格式必须为jpg";
            } else if (errcode.equals("007")) {
                errmsg = "错误码：007,校验失败，系统异常";
            } else if (errcode.equals("500")) {
                errmsg = "500错误,服务器系统异常";
            }
        } else {
            errmsg = "上传失败";
        }
        tv.setText(errmsg);

    }

    /**
     * Chooses one of three looks from the status: 0 is uploading, 3 is failed, and any other value
     * shows the upload time in place of the status text.
     */
    private void showStatusView(FlyItemHolder holder, FlyModel fly) {
        if (fly.getStatus() == 0) {
            holder.getTitleIconItem().setImageResource(R.drawable.fly_uploading_icon);
            holder.getFlyItem().setBackgroundResource(R.drawable.fly_blue);
            holder.getStatusItem().setVisibility(View.VISIBLE);
            holder.getTimeItem().setVisibility(View.GONE);
            holder.getStatusItem().setText(context.getResources().getString(R.string.uploading));
            holder.getStatusItem().setTextColor(statusTextColors);
        } else if (fly.getStatus() == 3) {
            holder.getTitleIconItem().setImageResource(R.drawable.fly_upload_fail_icon);
            holder.getFlyItem().setBackgroundResource(R.drawable.fly_red);
            holder.getStatusItem().setVisibility(View.VISIBLE);
            holder.getTimeItem().setVisibility(View.GONE);
            showErrorMsg(holder.getStatusItem(), fly);
            holder.getStatusItem().setTextColor(context.getResources().getColor(
                    R.color.red));
        } else {
            holder.getTitleIconItem().setImageResource( R.drawable.fly_plane_icon);
            holder.getFlyItem().setBackgroundResource(R.drawable.fly_gray);
            holder.getStatusItem().setVisibility(View.GONE);
            holder.getTimeItem().setVisibility(View.VISIBLE);
            String time = sdf.format(new Date(fly.getUploadtime()));
            holder.getTimeItem().setText(time);
        }
    }

    /**
     * Joins date, flyNum, airport and loginNum with slashes, so values A, B, C and D give A/B/C/D.
     */
    private void showTitleText(TextView tv, FlyModel fly) {
        StringBuffer title = new StringBuffer();
        title.append(fly.getDate()).append("/");
        title.append(fly.getFlyNum()).append("/");
        title.append(fly.getAirport()).append("/");
        title.append(fly.getLoginNum());
        tv.setText(title.toString());

    }

    /**
     * Rebuilds the thumbnail strip on every bind, since the container may still hold views from
     * the record this row showed before.
     */
    private void showImageView(FlyItemHolder holder, FlyModel fly) {
        holder.getImageItem().removeAllViews();
        for (int i = 0; i < fly.getImages().size(); i++) {
            FlyModel.FlyImage image = fly.getImages().get(i);
            final String path = image.getDestPath();
            Bitmap bt = null;
            if (imageCache.containsKey(path)) {
                SoftReference<Bitmap> bitmapsoft = imageCache
                        .get(path);
                bt = bitmapsoft.get();
            }
            // A missing entry and a cleared soft reference both lead to a fresh decode with the
            // 120, 120 size arguments. Only successful decodes are cached, so a failing path is
            // retried on each bind.
            if (bt == null) {
                bt = FileHelper.readImageFile(path, 120, 120);
                if (bt != null) {
                    imageCache.put(path, new SoftReference<Bitmap>(
                            bt));
                }
            }

            // Images that cannot be read get no view, so the strip can hold fewer thumbnails than
            // the record has images.
            if (bt != null) {
                View view = mInflater.inflate(R.layout.fly_image_view_item,
                        null);
                ImageView iv_item = (ImageView) view.findViewById(R.id.iv_item);
                iv_item.setImageBitmap(bt);
                holder.getImageItem().addView(view);
                // Tapping a thumbnail opens ImageViewActivity with a file source type and this
                // image's path, which is final so the listener can capture it.
                iv_item.setOnClickListener(new View.OnClickListener() {

                     @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent = new Intent(getContext(),
                                ImageViewActivity.class);
                        intent.putExtra(
                                ImageViewActivity.IMAGE_SOURCE_TYPE,
                                ImageViewActivity.IMAGE_SOURCE_FILE);
                        intent.putExtra(
                                ImageViewActivity.IMAGE_SOURCE_SOURCE, path);
                        getContext().startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }
}
