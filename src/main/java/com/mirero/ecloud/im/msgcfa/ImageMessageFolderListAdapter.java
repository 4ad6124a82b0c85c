/*
 * Shows one group's picture files as a grid of selectable thumbnails. getView decodes each file
 * once into a soft-reference cache keyed by path and dims selected cells with a gray filter. It
 * also wires two clicks per cell. The checkbox writes the choice into the shared PictureFolderItem
 * and reports it to an optional ImageSelectListener, which may roll it back. The image opens a
 * full-screen viewer. A stored preference decides whether checkboxes appear at all, and destory
 * recycles every cached bitmap once the grid no longer shows them.
 */
package com.mirero.ecloud.im.msgcfa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.multimage.PictureFolderItem;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImageMessageFolderListAdapter extends BaseAdapter {
	private Context mcontext;
	private List<PictureFolderItem> listData;
	private LayoutInflater inflater;
	private SharedPreferences mPrefs;
	/**
	 * Optional; when null, checkbox clicks still update the model but nothing else is told.
	 */
	private ImageSelectListener imageSelectListener;
	/**
	 * Keyed by file path. Soft references let the runtime drop decoded thumbnails under memory
	 * pressure, and getView then decodes the file again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new  HashMap<String, SoftReference<Bitmap>>();

	public void setImageSelectListener(
			ImageSelectListener imageSelectListener) {
		this.imageSelectListener = imageSelectListener;
	}

	public ImageMessageFolderListAdapter(Context context,
			List<PictureFolderItem> result, View gridView) {
		// Preferences file named by the packagename string resource; only the isCheckBoxShow flag
		// is read from it, on every bind.
		mPrefs = context.getSharedPreferences(ECloudApp.getAppInstance()
				.getResources().getString(R.string.packagename),
				Context.MODE_PRIVATE);
		this.listData = result;
		inflater = LayoutInflater.from(context);
		this.mcontext = context;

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
		final PictureFolderItem model = listData.get(position);
		ViewHolder holder = null;
		// Holder pattern: a fresh row inflates the layout and stores its child views in the tag,
		// while a recycled row reuses them. Every property set below must therefore be set on both
		// paths.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.gallery_folder_list_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.folder_list_item_img);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.folder_list_item_check);
			holder.default_folder_img  = (ImageView) convertView.findViewById(R.id.default_folder_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String path = model.getFilePath();
		Bitmap bitmap = null;
		if (imageCache.containsKey(path)) {
			SoftReference<Bitmap> bitmaps = imageCache.get(path);
			bitmap =bitmaps.get();
		}
		// Covers both a missing entry and a cleared soft reference. A failed decode is not cached,
		// so the file is tried again on the next bind.
		if (bitmap == null) {
			bitmap = FileHelper.readUserAlbum(
					new File(path), 120,
					120);
			if (bitmap != null) {
				imageCache.put(path,
						new SoftReference<Bitmap>(bitmap));
			}

		}
		// Both branches assign the image so a recycled cell never keeps a previous item's
		// thumbnail.
		if (bitmap != null) {
			holder.default_folder_img.setVisibility(View.GONE);
			holder.imageView.setImageBitmap(bitmap);
		} else {
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(null);
		}

		// Checkbox state and filter are restored from the model on each bind, since the view may
		// have shown another item before.
		holder.checkBox.setChecked(model.isSelected());
		if (model.isSelected()) {
			holder.imageView.setColorFilter(Color.GRAY,
					PorterDuff.Mode.MULTIPLY);
		} else {
			holder.imageView.clearColorFilter();
		}
		final ImageView img = holder.imageView;
		final CheckBox checkBox = holder.checkBox;
		final int pos = position;
		// Listeners are replaced on every bind so the captured model and position belong to the
		// item currently shown.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// By the time onClick runs the checkbox has already toggled, so its state is the
				// user's new choice.
				boolean isCheck = checkBox.isChecked();
				model.setSelected(isCheck);
				if (isCheck) {
					img.setColorFilter(Color.GRAY,
							PorterDuff.Mode.MULTIPLY);
				} else {
					img.clearColorFilter();
				}
				// Re-reads the model so box and model agree. The listener also gets the box, so it
				// can uncheck it if it rejects the choice.
				checkBox.setChecked(model.isSelected());
				if (imageSelectListener != null) {
					imageSelectListener.onImageSelect(model.isSelected(), pos,
							checkBox);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent _Intent = new Intent(mcontext,ImageViewActivity.class);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getFilePath());
				// The long id is narrowed to int, which keeps only its low 32 bits.
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, (int)model.getImageid());
				mcontext.startActivity(_Intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// A missing flag counts as false, so checkboxes stay hidden unless the preference was
		// stored as true.
		if (!mPrefs.getBoolean("isCheckBoxShow", false)) {
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void clearCache() {

	}

	/**
	 * Recycles each bitmap still held, then empties the map. Views still showing those bitmaps
	 * would draw recycled images, so call this only when the grid is going away.
	 */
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

	private class ViewHolder {
		public ImageView imageView;
		public CheckBox checkBox;
		public ImageView default_folder_img;
	}

	public interface ImageSelectListener {
		/**
		 * position indexes the list given to this adapter; checkBox is the clicked box.
		 */
		public void onImageSelect(boolean check, int position, CheckBox checkBox);
	}
}
