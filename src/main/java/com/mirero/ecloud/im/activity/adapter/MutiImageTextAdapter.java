package com.mirero.ecloud.im.activity.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.Article;
import com.mirero.ecloud.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the articles inside one multi-article chat message. A click opens an article's link; a
 * long press acts on the whole message.
 */
public class MutiImageTextAdapter extends BaseAdapter {
	//定义一个容器，用于存放迭代输出,并初始化数据（适配器加载后，默认需要加载的数据）
	private List<Article> mList = new ArrayList<Article>();;
	private LayoutInflater mInflater;
	private Context mContext;
	static DisplayImageOptions options;
	private ChatContentAdapter.IMessageSendCallBack messageSend;
	private int position;

	/**
	 * Keeps the caller's list, so addmoreData also appends to that list.
	 */
	public MutiImageTextAdapter(ArrayList<Article> productInfos,Context context) {
		this.mList = productInfos;
		mInflater = LayoutInflater.from(context);
		mContext = context;

	}
	/**
	 * position is the message's place in the chat and is passed back by the long-press callback.
	 */
	public MutiImageTextAdapter(ArrayList<Article> productInfos,Context context, ChatContentAdapter.IMessageSendCallBack messageSend,int position) {
		this.mList = productInfos;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.messageSend = messageSend;
		this.position = position;

	}
	
	public void addmoreData(List<Article> mList_){
		mList.addAll(mList_);
	}
	
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductHolder holder;
		
		if (convertView != null) {
			
			holder = (ProductHolder) convertView.getTag();
			
		} else {
			
			convertView = mInflater.inflate(R.layout.im_chat_item_left_image_text_item,null);
			holder = ProductHolder.findAndCacheViews(convertView);
		}
		// options is built in findAndCacheViews, which runs on the first inflate before this line,
		// so it is set before the first image loads.
		ImageLoader.getInstance().displayImage(mList.get(position).getPicUrl(), holder.imageview, options);
		holder.titleTv.setText(StringUtil.getStrSub(13, mList.get(position).getTitle()));
		holder.desTv.setText(StringUtil.getStrSub(13, mList.get(position).getDescription()));

		// The listener captures this row's position and opens its jump URL with ACTION_VIEW.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Trace engine enter and exit calls stay paired around the handler body.
				NBSEventTraceEngine.onClickEventEnter(view, this);
				String url = mList.get(position).getJumpUrl();
				if (url != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app can open this link; nothing to show.
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		convertView.setOnLongClickListener(new ChatImageTextCellLongClickListener(position));
		return convertView;
	}
	
	/*创建ProductHolder临时容器，用于缓存条目视图*/
	static class ProductHolder {
		ImageView imageview;
		TextView titleTv;
		TextView desTv;
		
		/**
		 * Stores the holder as the view's tag, which getView reads back when the view is reused.
		 */
		public static ProductHolder findAndCacheViews(View view) {
			
			// One options object is shared by all rows; each new holder rebuilds it with the same
			// settings.
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
					.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
					.displayer(new FadeInBitmapDisplayer(300))// 是否图片加载好后渐入的动画时间
					.build();// 构建完成

			ProductHolder holder = new ProductHolder();
			holder.imageview = (ImageView) view
					.findViewById(R.id.ivImageIco_nomal);
			holder.titleTv = (TextView) view.findViewById(R.id.image_text_title_tv);
			holder.desTv = (TextView) view.findViewById(R.id.image_text_info_tv);
			view.setTag(holder);
			
			return holder;
		}
	}

	/**
	 * 图文消息单条数据长按事件
	 * */
	class ChatImageTextCellLongClickListener implements View.OnLongClickListener{
		private int position;

		public ChatImageTextCellLongClickListener(int position) {
			this.position = position;
		}

		/**
		 * Shows a dialog offering delete, collection and forwarding, and returns true so a plain
		 * click does not also fire.
		 */
		@Override
		public boolean onLongClick(View v) {
			View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));
			dialog.show();
			TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
			title.setText(ChatActivity.subject);
			ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,R.layout.im_dialog_list_item,R.id.dialog_list_item_tv);
			adapter.add(mContext.getResources().getString(R.string.delete_lable));
			adapter.add(mContext.getResources().getString(R.string.collection));
			adapter.add(mContext.getResources().getString(R.string.forwarding));
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					NBSEventTraceEngine.onItemClickEnter(view, i, this);
					String order = adapter.getItem(i);
					// The order passed on is the label text itself, so receivers must compare it
					// against the same string resources. The position is the adapter's message
					// position, not this row's.
					if (messageSend != null) {
						messageSend.onLongClick(order, MutiImageTextAdapter.this.position);
					}
					dialog.dismiss();
					NBSEventTraceEngine.onItemClickExit();
				}
			});
			return true;
		}
	}
}
