/*
 * Supplies the views for a horizontal row of app entries, each showing an icon loaded through the
 * application's image loader, a shortened title and an optional count badge. Two lists are held:
 * the entry list sets the row's length and order, and a second list is searched by app code to
 * find each entry's count. Callers replace either list through updateData or updateCount. They
 * mark one highlighted entry with setSelectIndex.
 */
package cn.mirero.app.gw.view.office.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter{
	private ArrayList<ContainnerItemBean> mBeanList = null;
	private ArrayList<ContainnerItemBean> mCountBeanList = null;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private OaApplication app;
	/**
	 * Read once when the adapter is built, so a later locale change only shows up in a new
	 * adapter.
	 */
	int locale = OaApplication.getInstance().getLocale();
	/**
	 * -1 means no entry is highlighted, since real positions start at 0.
	 */
	private int mSelectedIndex = -1;
	
	public HorizontalListViewAdapter(Context context, ArrayList<ContainnerItemBean> beanList, 
			ArrayList<ContainnerItemBean> countbeanList){
		this.mBeanList = beanList;
		this.mCountBeanList = countbeanList;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (OaApplication) context.getApplicationContext();
		// The error drawable stands in while loading, for a missing URL and on failure; RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder() 
		.showStubImage(R.drawable.tabinfo_error)
		.showImageForEmptyUri(R.drawable.tabinfo_error)
		.showImageOnFail(R.drawable.tabinfo_error) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return (mBeanList == null) ? 0 : mBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is built only when a row is first inflated; recycled rows reuse the looked-up
		// child views stored in the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_horizontal_list_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.img_list_item);
			holder.title = (TextView)convertView.findViewById(R.id.text_list_item);
			holder.count = (TextView)convertView.findViewById(R.id.main_info_count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if (position < mBeanList.size()) {
			ContainnerItemBean bean = mBeanList.get(position);
			app.imageLoader.displayImage(bean.getIconurl(), holder.icon, options);
			// Both branches are needed because a recycled row keeps the selected state of the
			// entry it showed before.
			if (position == mSelectedIndex) {
				convertView.setSelected(true);
			} else {
				convertView.setSelected(false);
			}
			// locale 2 shows the English name
			if (locale == 2) {
				String title = bean.getEnName();
				// English names are cut to 8 characters and other names to 4, so "Attendance"
				// becomes "Attendan".
				if (title != null && title.length() > 8) {
					title = title.substring(0, 8);
				}
				holder.title.setText(title);
			} else {
				String title = bean.getServiceName();
				if (title != null && title.length() > 4) {
					title = title.substring(0, 4);
				}
				holder.title.setText(title);
			}
			// Hidden first so a recycled row does not keep a badge from an earlier entry; only a
			// matching non-zero count shows it again.
			holder.count.setVisibility(View.GONE);
			if (mCountBeanList != null) {
				// Every count entry with the same app code is applied in turn, so when codes
				// repeat the last match decides the badge.
				for (ContainnerItemBean countBean : mCountBeanList) {
					if (countBean.getAppcode() != null && countBean.getAppcode().equals(bean.getAppcode())) {
						if (countBean.getCount() != null) {
							int count = Integer.parseInt(countBean.getCount());
							if (count == 0) {
								holder.count.setVisibility(View.GONE);
							} else {
								// A count of 42 shows "42", while 150 shows "99+".
								if (count <= 99) {
									holder.count.setText(String.valueOf(count));
								} else {
									holder.count.setText("99+");
								}
								holder.count.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
		return convertView;
	}
	
	@SuppressWarnings("unchecked")
	public void setSelectIndex(int i) {
		// No notify call is made here, so the highlight appears the next time rows are rebuilt.
		this.mSelectedIndex = i;
	}
	
	@SuppressWarnings("unchecked")
	public void updateData(ArrayList<ContainnerItemBean> beanList) {
		this.mBeanList = beanList;
		// Tells the list view the old data is no longer valid, because the set of entries itself
		// has been replaced.
		this.notifyDataSetInvalidated();
	}
	
	@SuppressWarnings("unchecked")
	public void updateCount(ArrayList<ContainnerItemBean> countBeanList) {
		this.mCountBeanList = countBeanList;
		// Only badge contents change, so a plain change notice rebinds the rows in place.
		this.notifyDataSetChanged();
	}

	private static class ViewHolder{
		private ImageView icon;
		private TextView title;
		private TextView count;
	}
	
}
