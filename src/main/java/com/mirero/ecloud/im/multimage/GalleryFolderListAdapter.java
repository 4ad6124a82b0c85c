/*
 * Binds one folder's media as a grid of selectable thumbnails. Video items (.mp4) get a tiny frame
 * thumbnail, cached by path with soft references. Picture items are read only from an
 * AsyncImageLoader's memory cache, which is built from every item's image id. Checkbox clicks
 * write the choice into the shared PictureFolderItem, dim the cell and report to an optional
 * ImageSelectListener, which receives the box so it can reverse the choice. clearCache empties the
 * loader and then recycles the video thumbnails.
 */
package com.mirero.ecloud.im.multimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GalleryFolderListAdapter extends BaseAdapter {

	private List<PictureFolderItem> listData;
	private LayoutInflater inflater;
	private ImageSelectListener imageSelectListener;
	/**
	 * Built once from the ids of the list as given at construction.
	 */
	private AsyncImageLoader imageLoader;
	private HashMap<String, SoftReference<Bitmap>> imageCache = new  HashMap<String, SoftReference<Bitmap>>();

	public void setImageSelectListener(
			ImageSelectListener imageSelectListener) {
		this.imageSelectListener = imageSelectListener;
	}

	public GalleryFolderListAdapter(Context context,
			List<PictureFolderItem> result, View gridView) {
		this.listData = result;
		inflater = LayoutInflater.from(context);
		ArrayList<Long> imageidlist = new ArrayList<Long>();
		for (PictureFolderItem bean : result) {
			imageidlist.add(bean.getImageid());
		}
		imageLoader = new AsyncImageLoader(context, gridView, imageidlist, 0);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PictureFolderItem data = listData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_folder_list_item,
					null);
			holder.videoIconImage = (ImageView) convertView
					.findViewById(R.id.folder_video_icon_img);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.folder_list_item_img);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.folder_list_item_check);
			holder.default_folder_img  = (ImageView) convertView.findViewById(R.id.default_folder_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset before binding so a recycled cell never shows the previous item's image.
		holder.default_folder_img.setVisibility(View.VISIBLE);
		holder.imageView.setImageDrawable(null);
		File videoFile = new File(data.getFilePath());
		int index = videoFile.getName().lastIndexOf('.');
		Bitmap bitmap = null;
		
		// Same last-dot extension rule as the folder list: only names ending in ".mp4" are
		// videos.
		if (index >= 0 && videoFile.getName().substring(index).equalsIgnoreCase(".mp4")) {
			if (imageCache.containsKey(data.getFilePath())) {
				SoftReference<Bitmap> bitmaps = imageCache.get(data
						.getFilePath());
				bitmap = bitmaps.get();
			}
			if (bitmap == null) {
				// 20 by 20 pixels, much smaller than the 150 used for folder covers.
				bitmap = getVideoThumbnail(data.getFilePath(), 20, 20, 1);
				if (bitmap != null) {
					imageCache.put(data.getFilePath(),
							new SoftReference<Bitmap>(bitmap));
				}

			}
			holder.videoIconImage.setVisibility(View.VISIBLE);
			
		} else {
			// The image carries the id and the placeholder carries the id plus "default" (42 gives
			// "42default"), so the two views get distinct tags.
			holder.imageView.setTag(data.getImageid());
			holder.default_folder_img.setTag(data.getImageid()+"default");
			// Only the memory cache is read here; on a miss the cell stays on its placeholder.
			bitmap = imageLoader.getBitmapFromMemCache(data.getImageid());
			holder.videoIconImage.setVisibility(View.GONE);
		}

		// A failed video thumbnail also hides the video mark.
		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(null);
			holder.videoIconImage.setVisibility(View.GONE);
		}

		// Selection and the gray filter are reapplied from the model on each bind.
		holder.checkBox.setChecked(data.isSelected());
		if (data.isSelected()) {
			holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			holder.imageView.clearColorFilter();
		}
		final ImageView img = holder.imageView;
		final CheckBox checkBox = holder.checkBox;
		final int pos = position;
		// Replaced on every bind so the captured item and position match the cell currently shown.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The checkbox has already toggled when onClick runs, so its state is the new
				// choice.
				boolean isCheck = checkBox.isChecked();
				data.setSelected(isCheck);
				if (isCheck) {
					img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					img.clearColorFilter();
				}
				// The listener is called after the model is updated, so it sees the new state and
				// may reset both model and box.
				checkBox.setChecked(data.isSelected());
				if (imageSelectListener != null) {
					imageSelectListener.onImageSelect(data.isSelected(), pos,
							checkBox);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		return convertView;
	}

	@SuppressLint("NewApi")
	private Bitmap getFirstFrame(String url) {
		Bitmap bitmap = null;

		File file = new File(url);
		if (!file.exists()) {
			return bitmap;
		}
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(url);
		bitmap = mmr.getFrameAtTime();
		return bitmap;
	}

	private class ViewHolder {
		public ImageView imageView;
		public CheckBox checkBox;
		public ImageView videoIconImage;
		public ImageView default_folder_img;
	}

	public interface ImageSelectListener {
		public void onImageSelect(boolean check, int position, CheckBox checkBox);
	}

	/**
	 * Returns null when no frame can be read, since extractThumbnail gives null for a null source;
	 * the full-size frame is recycled after scaling.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {

		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return bitmap;
	}

	/**
	 * Loader memory first, then the local video thumbnails. Unlike in GalleryFolderAdapter,
	 * destory is part of clearCache here.
	 */
	public void clearCache() {
		imageLoader.clearCache();
		destory();
	}
	/**
	 * Recycles each still-referenced video thumbnail and empties the map; call this only once the
	 * cells no longer show them.
	 */
	public void destory() {
		Iterator<SoftReference<Bitmap>> it = imageCache.values().iterator();
		while (it.hasNext()) {
			SoftReference<Bitmap>  softReference = it.next();
			Bitmap bp = softReference.get();
			if (bp != null && !bp.isRecycled()) {
				bp.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}
}
