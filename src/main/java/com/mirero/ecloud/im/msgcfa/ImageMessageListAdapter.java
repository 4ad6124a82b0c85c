/*
 * Lists picture messages grouped by upload time, each row a title plus a nested grid. getView
 * builds a fresh ImageMessageFolderListAdapter for the row's images and routes its checkbox events
 * back here. onImageSelect then applies a limit of nine per group and forwards accepted picks to
 * the ImageSelected callback. listData_picture is shared between getView and onImageSelect and
 * holds the list of whichever row last bound or was last clicked.
 */
package com.mirero.ecloud.im.msgcfa;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.multimage.AsyncImageLoader;
import com.mirero.ecloud.im.multimage.MuiltImageUtil;
import com.mirero.ecloud.im.multimage.PictureFolderItem;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ImageMessageListAdapter extends BaseAdapter implements
		ImageMessageFolderListAdapter.ImageSelectListener {
	private Context mcontext;
	private List<ImageMessageModel> listData;
	private List<PictureFolderItem> listData_picture;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	/**
	 * Holds only the row adapter built most recently, and destory reaches that one.
	 */
	private ImageMessageFolderListAdapter adapter;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private ImageSelected imageSelected;

	/**
	 * Must be set before any selection is accepted, because onImageSelect calls it without a null
	 * check.
	 */
	public void setImageSelected(ImageSelected imageSelected) {
		this.imageSelected = imageSelected;
	}

	public ImageMessageListAdapter(Context context,
			List<ImageMessageModel> result, View gridView) {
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
		final ImageMessageModel data = listData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.image_message_list_item,
					null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.title_item);
			holder.mgridview = (SubitemGridView) convertView
					.findViewById(R.id.gallery_list_gridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// onImageSelect resolves positions against this field; each row's listener points it at
		// that row's picture list before calling it.
		listData_picture = data.getImages();
		// The title is only written for non-empty groups. An empty group's row hides it.
		if (listData_picture.size() != 0) {
			holder.textView.setVisibility(View.VISIBLE);
			// substring(0, 8) keeps the four-digit year, 年, the two-digit month and 月 (4+1+2+1
			// characters), so each row is titled by month and the day and time are cut off.
			holder.textView.setText(sdf.format(
					new Date(data.getUploadtime())).substring(0, 8));

		} else {
			holder.textView.setVisibility(View.GONE);
		}
		// A new row adapter per bind keeps each nested grid tied to its own row's list; a recycled
		// row simply gets a replacement.
		adapter = new ImageMessageFolderListAdapter(mcontext,
				listData_picture, holder.mgridview);
		holder.mgridview.setAdapter(adapter);
		adapter.setImageSelectListener(new ImageMessageFolderListAdapter.ImageSelectListener() {
			@Override
			public void onImageSelect(boolean check, int pos, CheckBox checkBox) {
				listData_picture = data.getImages();
				ImageMessageListAdapter.this.onImageSelect(check, pos, checkBox);
			}
		});
		adapter.notifyDataSetChanged();
		return convertView;
	}
	/**
	 * Recycles this adapter's own cached bitmaps first, then those of the last built row adapter.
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
		if (adapter != null) {
			adapter.destory();
		}
	}
	public void clearCache() {
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	private class ViewHolder {
		public TextView textView;
		public SubitemGridView mgridview;
	}

	@Override
	public void onImageSelect(boolean check, int position, CheckBox checkBox) {
		// position comes from the row adapter, so it indexes that row's pictures.
		PictureFolderItem data = listData_picture.get(position);
		// The row adapter marks the item before calling here, so the count already includes the
		// new pick. A count above 9 undoes it on both box and model and shows a toast built from
		// two string resources around "9". Only the current row's list is counted.
		if (MuiltImageUtil.getSelectedCount(listData_picture) > 9) {
			checkBox.setChecked(false);
			data.setSelected(false);
			Toast.makeText(
					mcontext,
					ECloudApp
							.getAppInstance()
							.getResources()
							.getString(R.string.most_can_only_choose)
							+ "9"
							+ ECloudApp.getAppInstance().getResources()
									.getString(R.string.picture_number),
					Toast.LENGTH_SHORT).show();
		} else {
			// Accepted changes, including unchecks, are reported with the item itself.
			data.setSelected(check);
			imageSelected.onImageSelect(data);
		}
	}

	public interface ImageSelected {
		public void onImageSelect(PictureFolderItem data);
	}
}
