/*
 * Shows a service's content feed as list rows of four kinds: plain text, one image with text, an
 * image list, and date separators. Each data change passes the item list to
 * ServiceContentDateMaker, then invalidates the list. getView reuses a row only when its Holder
 * already holds the container for the item's type; otherwise it inflates a new one. The fill
 * methods then bind the views. Clicks on image rows call the caller's ContentItemClickListener
 * with a message code and a web URL.
 */
package cn.mirero.app.gw.view.office.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.common.util.TimeUtil;
import cn.mirero.app.gw.net.bean.office.service.ContentBean;
import cn.mirero.app.gw.net.bean.office.service.ContentBean.ContentItemBean;
import cn.mirero.app.gw.net.bean.office.service.ContentBean.ContentItemBean.ImageMessageBean;
import cn.mirero.app.gw.view.framework.CommonAdapter;
import cn.mirero.app.gw.view.office.service.ServiceContentDateMaker;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ContentAdapter extends CommonAdapter<ContentBean> {
	
	private final static String TAG = "ContentAdapter";

	/**
	 * Kept alongside the superclass context; nothing shown here reads it after the constructor.
	 */
	private Context mContext;
	private SimpleDateFormat dataFormatter;

	private ServiceContentDateMaker dateMaker;

	/**
	 * May be null, in which case item clicks do nothing.
	 */
	private ContentItemClickListener listener;

	/**
	 * Row types compared against ContentItemBean.getType(); the value 4 marks a date row and has
	 * no constant.
	 */
	public static final int TYPE_TEXT_ONLY = 1;
	public static final int TYPE_IMAGE_TEXT = 2;
	public static final int TYPE_IMAGE_LIST = 3;

	public interface ContentItemClickListener {
		/**
		 * The adapter always passes two strings, the message code first and the web URL second.
		 */
		public void onItemClick(Object... msg);
	}

	public ContentAdapter(Context context, ContentBean bean, ContentItemClickListener listener) {
		super(context, bean);
		this.mContext = context;
		this.listener = listener;
		dataFormatter = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		dateMaker = ServiceContentDateMaker.getInstance();
		// Runs before the first getView, so the date maker has seen the initial list.
		addDateItems();
		// This option set, with the service detail background drawable, is used only for the large
		// header image of image-list rows; other images use mDisplayImageOptions.
		mDisplayImageOptions2 = OAGlobal.getInstance().getDisplayImageOption(
				R.drawable.icon_service_detail_bg);
	}

	private void addDateItems() {
		dateMaker.makeDateItems(bean.getData());
	}

	/**
	 * 获取新数据后调用，追加或覆盖当前数据
	 * 
	 * @param b
	 * @param isAppend
	 * @param isHead
	 */
	public void update(ContentBean b,
			boolean isAppend, boolean isHead) {
		// Returns nothing, unlike the list overload it delegates to.
		update(b.getData(), isAppend, isHead);
	}
	
	/**
	 * 返回更新前第二条数据在新数组中的位置，找不到则返回0
	 * @param b
	 * @param isAppend 否则就是覆盖
	 * @param isHead 加到数组前面，否则加到后面
	 * @return
	 */
	public int update(ArrayList<ContentItemBean> b,
			boolean isAppend, boolean isHead) {
		int index;
		ContentItemBean originalFirst = null;
		// Lists of zero or one item leave originalFirst null, so the method returns 0.
		if(bean.getData().size() > 1){
			originalFirst = bean.getData().get(1);
		}
		if (isAppend) {
			// makeDateItems and the invalidation run in both branches, so the date maker always
			// sees the list as it is after the change.
			bean.append(b, isHead);
			addDateItems();
			this.notifyDataSetInvalidated();
		} else {

			bean.setData(b);
			addDateItems();
			this.notifyDataSetInvalidated();
		}
		index = 0;
		if(originalFirst != null){
			// indexOf matches the element kept before the change, e.g. a list [x, y, z] given two
			// items at the head holds y at 3, so 3 is returned; a replaced list usually lacks y,
			// which yields -1.
			index = bean.getData().indexOf(originalFirst);
		}
		if(index < 0){
			index = 0;
		}
		return index;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty adapter.
		return bean.getData() != null ? bean.getData().size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For a position past the end of the list, the given convertView is returned unbound.
		if (position < bean.getData().size()) {
			ContentItemBean item = bean.getData().get(position);
			Holder holder = null;
			// A recycled row may have been built for a different type, so it is inflated again
			// when its holder lacks the needed container.
			if (convertView == null || containerIsNull(item, convertView)) {
				holder = new Holder();
				convertView = inflateView(item, holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			fillData(item, holder);
		}
		return convertView;
	}

	/**
	 * Returns true when the view has no Holder tag or its holder lacks the container for this
	 * item's type. It returns false for any type other than 1 to 4, which keeps the recycled view.
	 */
	private boolean containerIsNull(ContentItemBean item, View convertView) {
		boolean isNull = true;
		Holder holder = (Holder) convertView.getTag();
		if (holder == null) {
			return isNull;
		}
		int type = item.getType();
		if (type == TYPE_TEXT_ONLY) {
			if (holder.textContainer != null) {
				isNull = false;
			}
		} else if (type == TYPE_IMAGE_TEXT) {
			if (holder.imageContainer != null) {
				isNull = false;
			}
		} else if (type == TYPE_IMAGE_LIST) {
			if (holder.listContainer != null) {
				isNull = false;
			}
		} else if (type == 4) { // date item
			if (holder.dateContainner != null) {
				isNull = false;
			}
		} else {
			isNull = false;
		}
		return isNull;
	}

	/**
	 * Only the fields of the one type the row was inflated for are set; the rest stay null, and
	 * containerIsNull relies on that.
	 */
	public class Holder {
		View dateContainner;
		TextView date;

		View textContainer;
		TextView text;

		View imageContainer;
		ImageView imageIcon;
		TextView imageTitle;
		TextView imageSummary;
		TextView imageDate;

		View listContainer;
		ImageView listImage;
		TextView listTitle;
		ItemHolder listItemOne;
		ItemHolder listItemTwo;
		ItemHolder listItemThree;
	}

	public class ItemHolder {
		View container;
		ImageView icon;
		TextView title;
	}

	/**
	 * Returns null for a type other than 1 to 4.
	 */
	private View inflateView(ContentItemBean item, Holder holder) {
		View view = null;
		int type = item.getType();
		if (type == TYPE_TEXT_ONLY) {
			view = inflateTextOnly(holder);
		} else if (type == TYPE_IMAGE_TEXT) {
			view = inflateImageText(holder);
		} else if (type == TYPE_IMAGE_LIST) {
			view = inflateImageList(holder);
		} else if (type == 4) { // date item
			view = inflateDate(holder);
		}
		return view;
	}

	private View inflateDate(Holder holder) {
		// Inflated with a null parent, so the root's layout params from XML are not applied.
		View view = inflater.inflate(R.layout.service_content_item_date, null);
		holder.dateContainner = view;
		holder.date = (TextView) view.findViewById(R.id.date);
		return view;
	}

	private View inflateImageList(Holder holder) {
		View view = inflater.inflate(R.layout.service_content_item_image_list,
				null);
		holder.listContainer = view;
		holder.listImage = (ImageView) view.findViewById(R.id.image);
		holder.listTitle = (TextView) view.findViewById(R.id.title);

		// The three sub-item slots share one sub-layout, so getItemHolder reads the same ids
		// inside each.
		holder.listItemOne = getItemHolder(view.findViewById(R.id.item_one));
		holder.listItemTwo = getItemHolder(view.findViewById(R.id.item_two));
		holder.listItemThree = getItemHolder(view.findViewById(R.id.item_three));
		return view;
	}

	private ItemHolder getItemHolder(View item) {
		ItemHolder itemHolder = new ItemHolder();
		itemHolder.container = item;
		itemHolder.icon = (ImageView) item.findViewById(R.id.item_image);
		itemHolder.title = (TextView) item.findViewById(R.id.item_title);
		return itemHolder;
	}

	private View inflateImageText(Holder holder) {
		View view = inflater.inflate(R.layout.service_content_item_image_text,
				null);
		holder.imageContainer = view;
		holder.imageIcon = (ImageView) view.findViewById(R.id.image);
		holder.imageDate = (TextView) view.findViewById(R.id.date);
		holder.imageSummary = (TextView) view.findViewById(R.id.summary);
		holder.imageTitle = (TextView) view.findViewById(R.id.img_title);
		return view;
	}

	private View inflateTextOnly(Holder holder) {
		View view = inflater.inflate(R.layout.service_content_item_text_only,
				null);
		holder.textContainer = view;
		holder.text = (TextView) view.findViewById(R.id.title);
		return view;
	}

	private void fillData(ContentItemBean item, Holder holder) {
		int type = item.getType();
		if (type == TYPE_TEXT_ONLY) {
			fillTextOnly(item, holder);
		} else if (type == TYPE_IMAGE_TEXT) {
			fillImageText(item, holder);
		} else if (type == TYPE_IMAGE_LIST) {
			fillImageList(item, holder);
		} else if (type == 4) { // date item
			fillDate(item, holder);
		}
	}

	private void fillDate(ContentItemBean item, Holder holder) {
		// A datetime of zero or less hides the date text instead of formatting it.
		if (item.getDatetime() > 0) {
			holder.date.setText(TimeUtil.getPublishTime(item.getDatetime()));
			holder.date.setVisibility(View.VISIBLE);
		} else {
			holder.date.setVisibility(View.GONE);
		}
	}

	private void fillImageList(ContentItemBean item, Holder holder) {
		ArrayList<ImageMessageBean> imgMsgList = item.getContents();
		if (imgMsgList != null) {
			// Reads at most four entries: entry 0 fills the header and entries 1 to 3 fill the
			// sub-items; any further entries are ignored.
			for (int i = 0; i < Math.min(4, imgMsgList.size()); i++) {
				ImageMessageBean imgMsg = imgMsgList.get(i);
				if (i == 0) {
					fillListHead(imgMsg, holder);
				} else {
					// at most three sub items are shown
					fileListItems(i, imgMsg, holder, Math.min(3, imgMsgList.size() - 1));
				}
			}
		}
	}

	/**
	 * total is how many sub-items this row shows, at most 3.
	 */
	private void fileListItems(int i, ImageMessageBean subItem, Holder holder, int total) {
		TextView title = null;
		ImageView icon = null;
		// sub items are aligned to the last slots
		int index = i+(3-total);
		if (index == 1) {
			title = holder.listItemOne.title;
			icon = holder.listItemOne.icon;
			// An empty title hides the slot even though its text and image are still set below.
			if(subItem.getTitle().length() > 0){
				holder.listItemOne.container.setVisibility(View.VISIBLE);
			}else{
				holder.listItemOne.container.setVisibility(View.GONE);
			}
			holder.listItemOne.container.setOnClickListener(new OnServiceItemClickListener(subItem.getMsgCode(), subItem.getWebUrl()));
		} else if (index == 2) {
			title = holder.listItemTwo.title;
			icon = holder.listItemTwo.icon;
			if(subItem.getTitle().length() > 0){
				holder.listItemTwo.container.setVisibility(View.VISIBLE);
			}else{
				holder.listItemTwo.container.setVisibility(View.GONE);
			}
			holder.listItemTwo.container.setOnClickListener(new OnServiceItemClickListener(subItem.getMsgCode(), subItem.getWebUrl()));
		} else if (index == 3) {
			title = holder.listItemThree.title;
			icon = holder.listItemThree.icon;
			if(subItem.getTitle().length() > 0){
				holder.listItemThree.container.setVisibility(View.VISIBLE);
			}else{
				holder.listItemThree.container.setVisibility(View.GONE);
			}
			holder.listItemThree.container.setOnClickListener(new OnServiceItemClickListener(subItem.getMsgCode(), subItem.getWebUrl()));
		}
		title.setText(subItem.getTitle());
		String iconUrl = subItem.getImgPath();
		// With no image path the icon is hidden, so a recycled row does not keep an earlier image.
		if (TextUtils.isEmpty(iconUrl)) {
			icon.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(iconUrl, icon,
					mDisplayImageOptions);
			icon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs for entry 0, before any sub-item, because the loop starts at 0.
	 */
	private void fillListHead(ImageMessageBean subItem, Holder holder) {
		holder.listTitle.setText(subItem.getTitle());
		
		holder.listImage.setOnClickListener(new OnServiceItemClickListener(subItem.getMsgCode(), subItem.getWebUrl()));
		
		String iconUrl = subItem.getImgPath();
		if (TextUtils.isEmpty(iconUrl)) {
			holder.listImage.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(iconUrl, holder.listImage,
					mDisplayImageOptions2);
			holder.listImage.setVisibility(View.VISIBLE);
		}
		// All three slots are hidden first, so slots not filled by this item's sub-entries stay
		// hidden even in a recycled row.
		holder.listItemOne.container.setVisibility(View.GONE);
		holder.listItemTwo.container.setVisibility(View.GONE);
		holder.listItemThree.container.setVisibility(View.GONE);
	}

	/**
	 * Uses the superclass's ctx, not mContext.
	 */
	private int getScreenWidth() {
		WindowManager winMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		return winMgr.getDefaultDisplay().getWidth();
	}
	
	/**
	 * Measures with UNSPECIFIED specs, so the result is the view's wanted size; whArr must hold at
	 * least two entries and gets width at 0 and height at 1.
	 */
	private void mesureView(View view, int[] whArr) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int height = view.getMeasuredHeight();
		int width = view.getMeasuredWidth();
		whArr[0] = width;
		whArr[1] = height;
	}

	private void fillImageText(ContentItemBean item, Holder holder) {
		// Only the first entry of the contents is shown; a missing or empty list leaves the
		// recycled views unchanged and only logs.
		if (item != null && item.getContents() != null && item.getContents().size() > 0) {
			ImageMessageBean imgMsg = item.getContents().get(0);
			// The datetime is used as milliseconds since the epoch and formatted as month and day,
			// e.g. a time on 5 March gives "03月05日"; zero or less clears the text.
			if (item.getDatetime() > 0) {
				holder.imageDate.setText(dataFormatter.format(new Date(item
						.getDatetime())));
			} else {
				holder.imageDate.setText("");
			}
			holder.imageSummary.setText(imgMsg.getText());
			holder.imageTitle.setText(imgMsg.getTitle());
			
			// The click target is the whole row, unlike image-list rows, where the header image
			// and each sub-item slot get their own listeners.
			holder.imageContainer.setOnClickListener(new OnServiceItemClickListener(imgMsg.getMsgCode(), imgMsg.getWebUrl()));
			
			String iconUrl = imgMsg.getImgPath();
			if (TextUtils.isEmpty(iconUrl)) {
				holder.imageIcon.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage(iconUrl, holder.imageIcon,
						mDisplayImageOptions);
				holder.imageIcon.setVisibility(View.VISIBLE);
			}
		} else {
			LogUtil.e(TAG, "item bean is null when load ImageText");
		}
	}

	private void fillTextOnly(ContentItemBean item, Holder holder) {
		// Shows the text of the first content entry only.
		if (item != null && item.getContents() != null && item.getContents().size() > 0) {
			holder.text.setText(item.getContents().get(0).getText());
		} else {
			LogUtil.e(TAG, "item bean is null when load text");
		}
	}
	
	/**
	 * Holds one entry's message code and URL, and forwards them when its view is clicked.
	 */
	public class OnServiceItemClickListener implements View.OnClickListener {

		private String url;
		private String msgCode;

		public OnServiceItemClickListener(String mCode, String webUrl){
			url = webUrl;
			msgCode = mCode;
		}
		
		@Override
		public void onClick(View v) {
			// The NBSEventTraceEngine enter and exit calls wrap the body as a pair; the exit call
			// is reached whether or not a listener is set.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (listener != null) {
				listener.onItemClick(msgCode, url);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

}
