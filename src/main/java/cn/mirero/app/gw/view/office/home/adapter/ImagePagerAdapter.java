/*
 * Feeds a pager of banner images: each page is a stretched ImageView whose picture comes from the
 * shared ImageLoader, with a placeholder drawable. In infinite-loop mode the count becomes
 * Integer.MAX_VALUE and each pager position is folded back into the list by modulo. A tap opens
 * the entry's app URL in BrowserActivity and logs an advert record. For the native app type, the
 * tap passes the folded index to a registered listener instead. Both paths run only when the entry
 * has a non-null app URL.
 */
package cn.mirero.app.gw.view.office.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private ArrayList<ContainnerItemBean> bean;
	private Activity activity;
	private boolean isInfiniteLoop;
	private int size;
	private DisplayImageOptions options;


	public ImagePagerAdapter(Context context, ArrayList<ContainnerItemBean> bean, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.bean = bean;
		// Captured once for the modulo in getPosition, so it reflects the list's size at
		// construction.
		this.size = ListUtils.getSize(bean);
		// Looping starts off; setInfiniteLoop returns this so it can be chained after the
		// constructor.
		isInfiniteLoop = false;
		// The placeholder covers loading, an empty URL and a failed load; decoding uses the
		// options built by getOptions.
		options = new DisplayImageOptions.Builder() 
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageOnLoading(R.drawable.icon_home_advert_placeholder)
		.showImageForEmptyUri(R.drawable.icon_home_advert_placeholder) 
		.showImageOnFail(R.drawable.icon_home_advert_placeholder)
		.showStubImage(R.drawable.icon_home_advert_placeholder) 
		.cacheInMemory()  
		.cacheOnDisc()  
		.decodingOptions(getOptions())  
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}

	// 返回一个处理好的BitmapFactory.Options实例
	public BitmapFactory.Options getOptions(){  
		// RGB_565 halves pixel memory, and the purgeable and input-shareable flags let older
		// Android releases reclaim decoded pixel data.
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		opt.inPreferredConfig = Bitmap.Config.RGB_565;  
		opt.inPurgeable = true;  
		opt.inInputShareable = true;  
		return opt;  
	}
	@Override
	public int getCount() {
		// With looping on, the very large count lets the user keep swiping in either direction.
		return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(this.bean);
	}

	/**
	 * Maps a pager position to the real position in the list.
	 */
	private int getPosition(int position) {
		// With 3 entries, pager position 7 maps to 7 % 3 = 1.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = new ImageView(context);
			holder.imageView = (ImageView) view;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(bean.get(getPosition(position)).getIconurl(), holder.imageView, options);
		// A new listener is set on every bind so a recycled view acts on the entry it now shows.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enter and exit tracing calls bracket the click handling.
				NBSEventTraceEngine.onClickEventEnter(v, this);

				// Non-native entries with a URL go to the in-app browser; native entries with a
				// URL go to the listener.
				if (bean.get(getPosition(position))
						.getAppUrl()!=null &&
						ContainnerItemBean.APP_TYPE_NATIVE !=bean.get(getPosition(position))
								.getAppType()) {
					ContainnerItemBean item = bean.get(getPosition(position));
					Intent intent = new Intent(activity, BrowserActivity.class);
					intent.putExtra("url", item.getAppUrl());
					activity.startActivity(intent);
					String serviceName = item.getServiceName();

					//统计－首页广告
					if (TextUtils.isEmpty(serviceName)) {
						// An empty or null service name is logged as an empty string.
						SystemLog.addLog().setModel("广告").setService("").setAppCode(item.getAppcode()).commit(context);
					} else {
						SystemLog.addLog().setModel("广告").setService(serviceName).setAppCode(item.getAppcode()).commit(context);
					}

				} else if (bean.get(getPosition(position)).getAppUrl()!=null &&
						ContainnerItemBean.APP_TYPE_NATIVE == bean.get(getPosition(position)).getAppType()) {
					// With no listener registered, taps on native entries do nothing.
					if(null!=mOnAddressCheckedListener)
					{
						mOnAddressCheckedListener.setData(ContainnerItemBean.APP_TYPE_NATIVE,getPosition(position));
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	public OnAddressCheckedListener mOnAddressCheckedListener;
	public void setOnAddressCheckedListener(OnAddressCheckedListener onAddressCheckedListener){
		mOnAddressCheckedListener = onAddressCheckedListener;
	}
	
	/**
	 * Receives the native app type and the entry's real list index, not the raw pager position.
	 */
	public interface OnAddressCheckedListener {
        void setData(int appType,int position);
    };
}
