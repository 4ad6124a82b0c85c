/*
 * Shows the pictures of a folder in a grid, each with a selection checkbox. One LoadThumbnails
 * thread, started in the constructor, serves a Vector queue. getView adds each item whose
 * thumbnail is not in the soft-reference cache. The thread waits on the queue, takes items oldest
 * first, fetches the MediaStore mini thumbnail, caches it and sends the item to the handler. The
 * handler looks up the item's current position and cached bitmap and sets it on the cell if that
 * cell is visible. Checkbox clicks set the item's selected flag and report to the PictureCallback
 * given through setCallback. onDestroy recycles the cached bitmaps, then stops the loader.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.PictureFolderItem;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PictureFloderPreviewAdapter extends ArrayAdapter<PictureFolderItem> {

	private LayoutInflater mInflater;
	private HashMap<Long, SoftReference<Bitmap>> imageCache;
	private UpdateThumbnailsHandler handler;
	private PictureCallback callback;
	/**
	 * The single background loader, running from construction until stopLoad is called in
	 * onDestroy.
	 */
	private LoadThumbnails loadThumbnails;

	public PictureFloderPreviewAdapter(Context context, List<PictureFolderItem> objects, GridView gridView) {
		super(context, 0, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		handler = new UpdateThumbnailsHandler(gridView, this);
		loadThumbnails = new LoadThumbnails();
		loadThumbnails.start();
	}

	public void setCallback(PictureCallback callback) {
		this.callback = callback;
	}

	/**
	 * Implemented by the host to learn of selection changes; it receives the file path and the
	 * checkbox that changed.
	 */
	public interface PictureCallback {
		public void selectedPicture(boolean isSelected, String path, CheckBox box);
		public int getSelectCount();
	}

	private class OnSelectClick implements View.OnClickListener {

		private PictureFolderItem item;
		private CheckBox selectBox;

		public OnSelectClick(PictureFolderItem item, CheckBox selectBox) {
			this.item = item;
			this.selectBox = selectBox;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// By click time the CheckBox has already toggled, so isChecked is the new state, and
			// both the item and the callback get it.
			item.setSelected(selectBox.isChecked());
			callback.selectedPicture(selectBox.isChecked(), item.getFilePath(), selectBox);
			NBSEventTraceEngine.onClickEventExit();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PictureFloderItemHolder fih;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.pictrue_folder_preview_item, null);
			fih = new PictureFloderItemHolder(convertView);
			convertView.setTag(fih);
		} else {
			fih = (PictureFloderItemHolder) convertView.getTag();
		}

		PictureFolderItem pfi = getItem(position);

		// Restores the checkbox from the item, because a recycled cell may still show another
		// item's state.
		if (pfi.isSelected()) {
			fih.getCkPictrue().setChecked(true);
		} else {
			fih.getCkPictrue().setChecked(false);
		}

		// A fresh listener on each bind, so a click acts on the item this cell now shows.
		fih.getCkPictrue().setOnClickListener(new OnSelectClick(pfi, fih.getCkPictrue()));

		Bitmap thumb = null;
		synchronized (imageCache) {
		if (imageCache.containsKey(pfi.getImageid())) {

			SoftReference<Bitmap> sreference = imageCache.get(pfi.getImageid());
			thumb = sreference.get();

			if (thumb != null) {
				fih.getIvThumb().setImageBitmap(thumb);
			}
		}
		}

		if (thumb == null) {
			fih.getIvThumb().setImageBitmap(null);
			// Queues the item. A cell rebound several times before loading can queue several
			// items, and each is fetched in turn.
			loadThumbnails.notifyLoad(pfi);
		}

		return convertView;
	}

	private class LoadThumbnails extends Thread {

		private Vector<PictureFolderItem> queue = new Vector<PictureFolderItem>();
		/**
		 * Cleared by stopLoad to end the loop.
		 */
		private boolean isRunning;

		@Override
		public void run() {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			isRunning = true;
			while (isRunning) {
				PictureFolderItem pfi = null;
				synchronized (queue) {

					// Waits only when the queue is empty; notifyLoad or stopLoad wakes it. After
					// waking, the loop ends if it was stopped or the queue is still empty;
					// otherwise it takes the oldest item.
					if (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					if(!isRunning || queue.isEmpty()){
						break;
					}else{
						pfi = queue.remove(0);
					}
				}

				// The fetch runs outside the queue lock, so getView can keep adding items while a
				// thumbnail decodes.
				Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), pfi.getImageid(), MediaStore.Images.Thumbnails.MINI_KIND, options);

				Message message = handler.obtainMessage();
				if (thumb != null) {
					SoftReference<Bitmap> sreference = new SoftReference<Bitmap>(thumb);
					synchronized (imageCache) {
						imageCache.put(pfi.getImageid(), sreference);
					}
					message.what = 1;
					// obj carries the item, not the bitmap; the handler rereads the cache by image
					// id.
					message.obj = pfi;
				} else {
					message.what = 0;
				}
				handler.sendMessage(message);
			}
		}

		public void notifyLoad(PictureFolderItem item) {
			synchronized (queue) {
				queue.add(item);
				queue.notify();
			}
		}

		/**
		 * Clears the flag and wakes the loader so it leaves its loop. An item already being
		 * decoded finishes, and its message is still sent.
		 */
		public void stopLoad() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	static class UpdateThumbnailsHandler extends Handler {

		private GridView listView;
		private PictureFloderPreviewAdapter adapter;

		public UpdateThumbnailsHandler(GridView listview, PictureFloderPreviewAdapter adapter) {
			listView = listview;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				PictureFolderItem item = (PictureFolderItem) msg.obj;

				// getPosition gives the item's current index, or -1 if it is gone; such an index
				// matches no child, so getChildAt returns null and nothing is set.
				int position = adapter.getPosition(item);
				SoftReference<Bitmap> soft;
				synchronized (adapter.imageCache) {
					soft = adapter.imageCache.get(item.getImageid());
				}
				// The entry can be missing, for example after onDestroy emptied the cache.
				if (soft == null) {
					return;
				}
				// The reference may already be cleared, in which case a null bitmap is set and the
				// cell is blanked.
				Bitmap thumb = soft.get();

				int firstvisiblePosition = listView.getFirstVisiblePosition();
				View view = listView.getChildAt(position - firstvisiblePosition);
				if (view != null) {
					ImageView img = (ImageView) view.findViewById(R.id.pictrue_thumb);
					img.setImageBitmap(thumb);
				}
			}

		}
	}

	public class PictureFloderItemHolder {
		private View view;
		private ImageView ivThumb;
		private CheckBox ckPictrue;

		public PictureFloderItemHolder(View view) {
			this.view = view;
		}

		public ImageView getIvThumb() {
			if (ivThumb == null) {
				ivThumb = (ImageView) view.findViewById(R.id.pictrue_thumb);
			}
			return ivThumb;
		}

		public CheckBox getCkPictrue() {
			if (ckPictrue == null) {
				ckPictrue = (CheckBox) view.findViewById(R.id.pictrue_cbx);
			}
			return ckPictrue;
		}
	}

	/**
	 * Recycles every bitmap still held and empties the cache under its lock, then stops the loader
	 * thread.
	 */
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
			iterator.remove();
		}
		}
		loadThumbnails.stopLoad();
	}
}
