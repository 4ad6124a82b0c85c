/*
 * Shows picture folders in a grid, each cell with a name, a file count and a thumbnail. getView
 * fills the text from the PictureFolder and looks up the thumbnail by image id in a map of soft
 * references. On a miss it clears the image and starts a thread that fetches the MediaStore mini
 * thumbnail, caches it and posts it with the row position to a handler. The handler runs on the
 * looper of the thread that created the adapter and sets the bitmap only if that row is still on
 * screen. onDestroy recycles the cached bitmaps and empties the map.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.PictureFolder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PictureFloderAdapter extends ArrayAdapter<PictureFolder> {

	private LayoutInflater mInflater;
	/**
	 * Image id to soft reference. The collector may clear a bitmap under memory pressure, so a
	 * present key can still yield null. The UI thread and the loader threads share this map, and
	 * every access locks on it.
	 */
	private HashMap<Long, SoftReference<Bitmap>> imageCache;
	private UpdateThumbnailsHandler handler;

	public PictureFloderAdapter(Context context, List<PictureFolder> objects, GridView gridView) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		handler = new UpdateThumbnailsHandler(gridView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PictureFloderHolder pfHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.picture_folder_item, null);
			pfHolder = new PictureFloderHolder(convertView);
			convertView.setTag(pfHolder);

		} else {
			pfHolder = (PictureFloderHolder) convertView.getTag();
		}

		PictureFolder pf = getItem(position);
		pfHolder.getFilesCount().setText(String.valueOf(pf.getCount()));
		pfHolder.getFolderName().setText(pf.getName());

		Bitmap thumb = null;
		synchronized (imageCache) {
			if (imageCache.containsKey(pf.getImageid())) {

				SoftReference<Bitmap> sreference = imageCache.get(pf.getImageid());
				thumb = sreference.get();

				if (thumb != null) {
					pfHolder.getFolderThumb().setImageBitmap(thumb);
				}
			}
		}

		// On a miss or a cleared reference, blank the recycled cell so the previous folder's
		// thumbnail does not linger. One new thread is started per miss, so scrolling back to an
		// uncached row starts another.
		if (thumb == null) {
			pfHolder.getFolderThumb().setImageBitmap(null);
			LoadThumbnails lt = new LoadThumbnails(pf.getImageid(), position);
			lt.start();
		}

		return convertView;
	}

	private class LoadThumbnails extends Thread {

		private int position;
		private long imageid;

		public LoadThumbnails(long imageid, int position) {

			this.position = position;
			this.imageid = imageid;
		}

		@Override
		public void run() {
			// arg1 keeps the position the request was made for, and the handler uses it to find
			// the cell.
			Message message = handler.obtainMessage();
			message.arg1 = position;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), imageid, MediaStore.Images.Thumbnails.MINI_KIND, options);

			if (thumb != null) {

				SoftReference<Bitmap> sreference = new SoftReference<Bitmap>(thumb);
				synchronized (imageCache) {
					imageCache.put(imageid, sreference);
				}
				// what 1 means obj holds the bitmap; what 0 means none was found, and the handler
				// ignores it.
				message.what = 1;
				message.obj = thumb;
			} else {
				message.what = 0;
			}

			handler.sendMessage(message);
		}

	}

	static class UpdateThumbnailsHandler extends Handler {

		private GridView listView;

		public UpdateThumbnailsHandler(GridView listview) {
			listView = listview;
		}

		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			if (msg.what == 1) {
				Bitmap thumb = (Bitmap) msg.obj;

				// Turns the adapter position into a child index. For example, position 12 with
				// first visible position 10 gives child 2. Rows scrolled off screen give null and
				// are skipped.
				int firstvisiblePosition = listView.getFirstVisiblePosition();
				View view = listView.getChildAt(position - firstvisiblePosition);
				if (view != null) {
					ImageView img = (ImageView) view.findViewById(R.id.folder_thumb);
					img.setImageBitmap(thumb);
				}
			}

		}
	}

	/**
	 * Finds each child view on the first getter call and caches it.
	 */
	public class PictureFloderHolder {
		private View view;
		private TextView tvFolderName;
		private TextView tvFilesCount;
		private ImageView ivFolderThumb;

		public PictureFloderHolder(View view) {
			this.view = view;
		}

		public TextView getFolderName() {
			if (tvFolderName == null) {
				tvFolderName = (TextView) view.findViewById(R.id.folder_name);
			}
			return tvFolderName;
		}

		public TextView getFilesCount() {
			if (tvFilesCount == null) {
				tvFilesCount = (TextView) view.findViewById(R.id.media_files_count);
			}
			return tvFilesCount;
		}

		public ImageView getFolderThumb() {
			if (ivFolderThumb == null) {
				ivFolderThumb = (ImageView) view.findViewById(R.id.folder_thumb);
			}
			return ivFolderThumb;
		}

	}

	public void onDestroy() {

		synchronized (imageCache) {
			Iterator<Long> iterator = imageCache.keySet().iterator();
			while (iterator.hasNext()) {
				long imageid = iterator.next();
				SoftReference<Bitmap> sreference = imageCache.get(imageid);
				Bitmap bm = sreference.get();
				if (bm != null) {
					bm.recycle();
				}
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the key set.
				iterator.remove();
			}
		}

	}
}
