/*
 * Feeds a pager of news cards. Each page is an inflated layout showing one news item's thumbnail,
 * title, time and description. In infinite-loop mode the count becomes Integer.MAX_VALUE and pager
 * positions are folded into the list by modulo. Tapping the thumbnail opens the item's URL in
 * BrowserActivity when the URL is non-empty. The listener setter and interface only store a
 * callback.
 */
package cn.mirero.app.gw.view.office.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.containner.OANewsListResultBean.OANewsItemResultBean;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WanDaNewsPagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private ArrayList<OANewsItemResultBean> newsItems;
	private boolean isInfiniteLoop;
	private int size;
	private DisplayImageOptions options;


	public WanDaNewsPagerAdapter(Context context, ArrayList<OANewsItemResultBean> newsItems) {
		this.context = context;
		this.newsItems = newsItems;
		// Captured once for the modulo in getPosition, so it reflects the list's size at
		// construction.
		this.size = ListUtils.getSize(newsItems);
		isInfiniteLoop = false;
		// Only a stub image is set, and decoding uses the RGB_565, purgeable options from
		// getOptions.
		options = new DisplayImageOptions.Builder() 
		.cacheInMemory(true)
		.cacheOnDisc(true)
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
		return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(this.newsItems);
	}

	/**
	 * Maps a pager position to the real position in the list.
	 */
	private int getPosition(int position) {
		// With 4 items, pager position 10 maps to 10 % 4 = 2.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated only for a new page; recycled pages reuse the child views held in the tag.
			view = View.inflate(context, R.layout.item_pager_news, null);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView_news);
			holder.textView_newsTitle = (TextView) view.findViewById(R.id.textView_newsTitle);
			holder.textView_newsTime = (TextView) view.findViewById(R.id.textView_newsTime);
			holder.textView_newsContent = (TextView) view.findViewById(R.id.textView_newsContent);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The fields are copied into final locals so the click listener below can capture this
		// item's URL.
		OANewsItemResultBean bean = newsItems.get(getPosition(position));
		final String thumb = bean.getThumb();
		final String title = bean.getTitle();
		final String description = bean.getDescription();
		final String inputtime = bean.getInputtime();
		final String url = bean.getUrl();
		
		// Null or empty fields clear whatever the view showed for a previous item.
		if(thumb != null && !"".equals(thumb)){
			ImageLoader.getInstance().displayImage(thumb, holder.imageView, options);
		} else {
			// Stops any load still running for the view's earlier item, which could otherwise land
			// on top of the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.icon_home_advert_placeholder);
		}
		if(title != null && !"".equals(title)){
			holder.textView_newsTitle.setText(title);
		} else {
			// Each text field is set even when empty, so a recycled card never keeps text from
			// another item.
			holder.textView_newsTitle.setText("");
		}
		if(description != null && !"".equals(description)){
			holder.textView_newsContent.setText(description);
		} else {
			holder.textView_newsContent.setText("");
		}
		if(inputtime != null && !"".equals(inputtime)){
			holder.textView_newsTime.setText(inputtime);
		} else {
			holder.textView_newsTime.setText("");
		}
		
		// Re-set on every bind so a recycled card opens the URL of the item it now shows.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);

				// A null or empty URL leaves the tap with no effect beyond the tracing calls.
				if(url != null && !"".equals(url)){
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Only delegates, so page removal follows the base adapter's recycling.
		super.destroyItem(container, position, object);
	}
	
	private static class ViewHolder {
		ImageView imageView;
		TextView textView_newsTitle;
		TextView textView_newsTime;
		TextView textView_newsContent;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so looping can be switched on in the same expression as construction.
	 */
	public WanDaNewsPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	/**
	 * Stored for callers; nothing in this adapter invokes it.
	 */
	public OnAddressCheckedListener mOnAddressCheckedListener;
	public void setOnAddressCheckedListener(OnAddressCheckedListener onAddressCheckedListener){
		mOnAddressCheckedListener = onAddressCheckedListener;
	}
	
	public interface OnAddressCheckedListener {
        void setData(int appType,int position);
    }
}
