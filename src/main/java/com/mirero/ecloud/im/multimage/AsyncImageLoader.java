/*
 * Loads micro thumbnails from the media store on one background thread and shows them in a grid.
 * loadImage pushes an id onto the front of the pending list and starts the worker on first use.
 * The worker takes ids, skips any already in the memory cache, fetches the thumbnail, caches it
 * and posts it to the main thread. There the ImageView tagged with the id gets the bitmap and the
 * view tagged id+"default" is hidden. The monitor of the pending list guards the queue, the stop
 * check and the cache insert, and clearCache ends the loader for good.
 */
package com.mirero.ecloud.im.multimage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 在后台线程按媒体库 id 读取图片缩略图，放进 ImageCache，读到后找到 gridView 里
 * tag 为该 id 的 ImageView 显示出来，并隐藏 tag 为 id+"default" 的占位图。
 */
public class AsyncImageLoader {
	private final ContentResolver resolver;
	private final View gridView;
	private final ImageCache imageCache;
	/**
	 * Display work is posted here because views may only be touched on the main thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	// 待读取的 id，后请求的先读（当前屏幕上的格子）
	private final LinkedList<Long> pending = new LinkedList<Long>();
	private Thread worker;
	/**
	 * Set only by clearCache and never reset; volatile so the worker and posted runnables see it
	 * outside the lock.
	 */
	private volatile boolean stopped;

	/**
	 * @param loadType ImageCache.LOAD_BY_ID 或 LOAD_BY_PATH
	 */
	public AsyncImageLoader(Context context, View gridView, int loadType) {
		this.resolver = context.getContentResolver();
		this.gridView = gridView;
		this.imageCache = new ImageCache(loadType);
	}

	/**
	 * 同时预先排队读取 imageids 里的全部图片
	 */
	public AsyncImageLoader(Context context, View gridView, ArrayList<Long> imageids, int loadType) {
		this(context, gridView, loadType);
		for (Long id : imageids) {
			loadImage(id);
		}
	}

	public Bitmap getBitmapFromMemCache(long imageid) {
		return imageCache.getBitmapFromMemCache(imageid);
	}

	/**
	 * An id already waiting is dropped, and nothing is queued after clearCache. Example: loading
	 * 1, 2, then 3 gives the queue 3, 2, 1, so 3 is read first.
	 */
	public void loadImage(long imageid) {
		synchronized (pending) {
			if (stopped || pending.contains(imageid)) {
				return;
			}
			pending.addFirst(imageid);
			pending.notify();
		}
		startWorker();
	}

	/**
	 * Synchronized on this object so that concurrent first calls start only one worker.
	 */
	private synchronized void startWorker() {
		if (worker != null) {
			return;
		}
		worker = new Thread("AsyncImageLoader") {
			@Override
			public void run() {
				while (!stopped) {
					long imageid;
					synchronized (pending) {
						while (pending.isEmpty() && !stopped) {
							try {
								pending.wait();
							} catch (InterruptedException e) {
								return;
							}
						}
						if (stopped) {
							return;
						}
						imageid = pending.removeFirst();
					}
					// An id can be queued again after it was read, so an id that is already cached
					// is skipped.
					if (imageCache.getBitmapFromMemCache(imageid) != null) {
						continue;
					}
					Bitmap bitmap = null;
					try {
						bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, imageid,
								MediaStore.Images.Thumbnails.MICRO_KIND, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bitmap != null) {
						// Checked under the lock clearCache takes, so a bitmap read after stopping
						// is recycled rather than added to a cache that was already cleared.
						synchronized (pending) {
							if (stopped) {
								bitmap.recycle();
								return;
							}
							imageCache.addBitmapToMemoryCache(imageid, bitmap);
						}
						showBitmap(imageid, bitmap);
					}
				}
			}
		};
		worker.start();
	}

	private void showBitmap(final long imageid, final Bitmap bitmap) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (stopped || gridView == null) {
					return;
				}
				// The tag searched for is a boxed Long, so item views must be tagged with a Long
				// of the same value for this to match.
				View image = gridView.findViewWithTag(imageid);
				if (image instanceof ImageView) {
					((ImageView) image).setImageBitmap(bitmap);
				}
				View placeholder = gridView.findViewWithTag(imageid + "default");
				if (placeholder != null) {
					placeholder.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 停止读取并回收缓存的缩略图；之后本对象不再使用。
	 */
	public void clearCache() {
		synchronized (pending) {
			stopped = true;
			pending.clear();
			pending.notifyAll();
		}
		imageCache.clearCache();
	}
}
