/*
 * Binds a grid of media folders, each showing its name, item count and a cover. For an .mp4 file
 * the cover is made here from a video frame, scaled to 150 by 150 and kept in a path-keyed
 * soft-reference cache. Other covers come from an AsyncImageLoader's memory cache, and any miss
 * asks the loader to fetch by image id. onDestroy empties the loader cache and then recycles the
 * local video thumbnails.
 */
package com.mirero.ecloud.im.multimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 文件夹列表适配器
 * 
 */
public class GalleryFolderAdapter extends BaseAdapter {

	/**
	 * Built once per adapter with the grid view, and shared by all rows for picture lookups and
	 * load requests.
	 */
	private AsyncImageLoader imageLoader;
	private List<GalleryFolderModel> listData;
	private LayoutInflater inflater;
	/**
	 * Only video covers go here, keyed by file path.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new  HashMap<String, SoftReference<Bitmap>>();

	public GalleryFolderAdapter(Context context, List<GalleryFolderModel> result,
			View gridView) {
		this.listData = result;
		inflater = LayoutInflater.from(context);
		ArrayList<Long> imageidlist = new ArrayList<Long>();
		for (GalleryFolderModel bean : result) {
			imageidlist.add(bean.getImageid());
		}
		imageLoader = new AsyncImageLoader(context, gridView, 0);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryFolderModel data = listData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_folder_item, null);
			holder.videoImageIcon = (ImageView) convertView
					.findViewById(R.id.video_icon_img);
			holder.folderImage = (ImageView) convertView
					.findViewById(R.id.folder_img);
			holder.folderName = (TextView) convertView
					.findViewById(R.id.folder_name);
			holder.folderCount = (TextView) convertView
					.findViewById(R.id.folder_count);
			holder.default_folder_img = (ImageView) convertView
					.findViewById(R.id.default_folder_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.folderName.setText(data.getFolderName());
		// The count is stored as text and shown with the 张 suffix.
		holder.folderCount.setText(data.getImgCount() + "张");
		// Clears whatever a recycled row showed before the new cover is found.
		holder.folderImage.setImageDrawable(null);
		holder.default_folder_img.setVisibility(View.VISIBLE);
		Bitmap bitmap = null;
		File videoFile = new File(data.getImgPath());
		// The extension is taken from the last dot. Names without a dot are handled as pictures.
		int index = videoFile.getName().lastIndexOf('.');
		if (index >= 0 && videoFile.getName().substring(index).equalsIgnoreCase(".mp4")) {
			// Reuses a thumbnail that is still referenced; a cleared reference or absent key falls
			// through to decoding.
			if (imageCache.containsKey(data.getImgPath())) {
				SoftReference<Bitmap> bitmaps = imageCache.get(data
						.getImgPath());
				bitmap = bitmaps.get();
			}
			if (bitmap == null) {
				bitmap = getVideoThumbnail(data.getImgPath(), 150, 150, 1);
				if (bitmap != null) {
					imageCache.put(data.getImgPath(), new SoftReference<Bitmap>(
							bitmap));
				}

			}
			holder.videoImageIcon.setVisibility(View.VISIBLE);
			// Tagged with the path for videos and with the image id for pictures, so the view's
			// tag matches the row now bound.
			holder.folderImage.setTag(data.getImgPath());
		} else {
			holder.folderImage.setTag(data.getImageid());
			bitmap = imageLoader.getBitmapFromMemCache(data.getImageid());
			holder.videoImageIcon.setVisibility(View.GONE);
		}

		// A miss in either branch hides the video mark and asks the loader for the image id, so a
		// failed video thumbnail also falls back to the loader.
		if (bitmap != null) {
			holder.folderImage.setImageBitmap(bitmap);
		} else {
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.folderImage.setImageBitmap(null);
			holder.videoImageIcon.setVisibility(View.GONE);
			imageLoader.loadImage(data.getImageid());
		}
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

	/**
	 * Order: loader memory first, then the local video thumbnails. After this, views may still
	 * hold recycled bitmaps.
	 */
	public void onDestroy() {
		clearCache();
		destory();
	}
	
	public void destory() {
		Iterator<SoftReference<Bitmap>> it = imageCache.values().iterator();
		while (it.hasNext()) {
			SoftReference<Bitmap> bpSoftReference =   it.next();
			Bitmap bp = bpSoftReference.get();
			if (bp != null && !bp.isRecycled()) {
				bp.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}
	
	public void clearCache() {
		imageLoader.clearCache();
	}

	private class ViewHolder {
		public ImageView videoImageIcon;
		public ImageView folderImage;
		public TextView folderName;
		public TextView folderCount;
		public ImageView default_folder_img;
	}

	/**
	 * createVideoThumbnail may return null, and extractThumbnail returns null for a null source,
	 * so callers must handle null. OPTIONS_RECYCLE_INPUT frees the full-size frame once the scaled
	 * copy exists.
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
}
