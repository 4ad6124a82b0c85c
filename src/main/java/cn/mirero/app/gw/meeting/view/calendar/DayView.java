/*
 * Shows one calendar day cell: an inflated layout with a text label and an image whose background
 * bitmap reflects the day's mark and selection state. init decodes three drawables at reduced
 * resolution and registers a pre-draw listener. Once the view has a non-zero measured size, that
 * listener scales all three bitmaps to fill it and applies the current state through setMark.
 * setMark shows scaledIcon0 for an unmarked day, scaledIcon2 for a marked and selected day, and
 * scaledIcon1 for a marked day that is not selected. Callers change isSelected directly and must
 * then call setMark before the image reflects it.
 */
package cn.mirero.app.gw.meeting.view.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

public class DayView extends FrameLayout {

	/**
	 * Only setMark reads these flags, so assigning them directly does not redraw anything until
	 * setMark is called.
	 */
	public boolean isSelected = false;
	public boolean isMark = false;

	private Context context;
	private View view;
	private TextView icon_text;
	private ImageView icon_image;

	/**
	 * The decoded source bitmaps serve only as inputs to the one-time scaling in onPreDraw.
	 */
	private Bitmap sourceIcon0;  //日历对应底色图标0
	private Bitmap sourceIcon1;//日历对应底色图标1
	private Bitmap sourceIcon2;  //日历对应底色图标2
	
	/**
	 * The scaled copies stay null until the first pre-draw with a non-zero size, so calling
	 * setMark before then passes null to the ImageView and leaves it empty.
	 */
	private Bitmap scaledIcon0; //原始缩放图标0
	private Bitmap scaledIcon1 = null; //标记缩放图标
	private Bitmap scaledIcon2 = null; //选中缩放图标

	protected String TAG = "DayView";

	public DayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Each constructor runs the same sequence: release any held bitmaps, then inflate and
		// decode.
		setBitmapRecycle();
		init();
	}

	public DayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBitmapRecycle();
		init();
	}

	public DayView(Context context) {
		super(context);
		this.context = context;
		setBitmapRecycle();
		init();
	}

	@SuppressWarnings("deprecation")
	public void init() {
		view = LayoutInflater.from(this.context).inflate(
				R.layout.meeting_calendar_icon, this, true);
		icon_text = (TextView) view.findViewById(R.id.calendar_icon_tv);
		icon_image = (ImageView) view.findViewById(R.id.calendar_icon_iv);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.outWidth = getMeasuredWidth();
		opt.outHeight = getMeasuredHeight();
		// inSampleSize 2 halves both dimensions, so a 100x100 drawable decodes to 50x50, which is
		// a quarter of the pixels.
		opt.inSampleSize = 2;
		
		try {
		sourceIcon0 = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
				R.drawable.meeting_office_calendar_icon0,opt);
		sourceIcon1 = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
				R.drawable.meeting_office_calendar_icon,opt);
		sourceIcon2 = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
				R.drawable.meeting_office_calendar_icon2,opt);
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		viewTreeObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Scaling happens only once; later pre-draws skip it as long as the scaled
						// bitmaps exist.
						if (scaledIcon1 == null && scaledIcon2 == null) {//没有缩放后的图片的时候就生产缩放后的图片
							int scaledWidth = getMeasuredWidth();
							int scaledHeight = getMeasuredHeight();
							// Before layout the measured size is 0. Returning true lets the frame
							// draw, and the listener stays registered, so scaling is retried on
							// the next pre-draw.
							if (scaledWidth == 0 || scaledHeight == 0)
								return true;

							// 获得Bitmap资源的宽高
							int width = sourceIcon1.getWidth();
							int height = sourceIcon1.getHeight();
							// 计算缩放比例
							float scaleWidth = (float) scaledWidth / width;
							float scaleHeight = (float) scaledHeight / height;
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							// 新建缩放图片
							scaledIcon1 = Bitmap.createBitmap(sourceIcon1, 0, 0,
									width, height, matrix, false);
							// The other two sources are cut with sourceIcon1's width and height,
							// so all three drawables must decode to at least that size.
							scaledIcon2 = Bitmap.createBitmap(sourceIcon2, 0, 0,
									width, height, matrix, false);
							scaledIcon0 = Bitmap.createBitmap(sourceIcon0, 0, 0,
									width, height, matrix, false);
							// Applies the current mark state now that the scaled bitmaps exist.
							setMark();
						}
						// The listener is never removed and never cancels a draw; after the first
						// successful scaling it does nothing.
						return true;
					}
				});
		} catch (OutOfMemoryError e) {
			setBitMapisNull();
		}

	}

	public void setText(String str) {
		icon_text.setText(str);
	}

	public void setImage(int resId) {
		icon_image.setImageResource(resId);
	}

	public void setTextColor(int color) {
		icon_text.setTextColor(color);
	}

	public void setMark(boolean isMark) {
		this.isMark = isMark;
		setMark();
	}

	/**
	 * 设置 日期Bitmap mark标记，根据这个方法的调用来切换mark Bitmap
	 */
	public void setMark() {
		// The base image is set first, so an unmarked day ends on scaledIcon0 and a marked day
		// overwrites it.
		icon_image.setImageBitmap(scaledIcon0);
		if (!isMark) {
			return;
		} else {
			if (isSelected) {
				icon_image.setImageBitmap(scaledIcon2);
			} else {
				icon_image.setImageBitmap(scaledIcon1);
			}
		}
	}

	/**
	 * 回收并置空所有bitmap
	 */
	public void setBitMapisNull() {

		// The isRecycled check prevents recycling the same bitmap twice, and nulling the field
		// makes a second call do nothing.
		if (sourceIcon0 != null && !sourceIcon0.isRecycled()) {
			sourceIcon0.recycle();
			sourceIcon0 = null;
		}
		if (sourceIcon1 != null && !sourceIcon1.isRecycled()) {
			sourceIcon1.recycle();
			sourceIcon1 = null;
		}
		if (sourceIcon2 != null && !sourceIcon2.isRecycled()) {
			sourceIcon2.recycle();
			sourceIcon2 = null;
		}

		if (scaledIcon0 != null && !scaledIcon0.isRecycled()) {
			scaledIcon0.recycle();
			scaledIcon0 = null;
		}
		
		if (scaledIcon1 != null && !scaledIcon1.isRecycled()) {
			scaledIcon1.recycle();
			scaledIcon1 = null;
		}

		if (scaledIcon2 != null && !scaledIcon2.isRecycled()) {
			scaledIcon2.recycle();
			scaledIcon2 = null;
		}
	}
	

	/**
	 * 回收并置空所有bitmap
	 */
	public void setBitmapRecycle() {
		
		// Releases the same six bitmaps as setBitMapisNull, only in a different order.
		if (sourceIcon0 != null && !sourceIcon0.isRecycled()) {
			sourceIcon0.recycle();
			sourceIcon0 = null;
		}

		if (sourceIcon1 != null && !sourceIcon1.isRecycled()) {
			sourceIcon1.recycle();
			sourceIcon1 = null;
		}
		
		if (sourceIcon2 != null && !sourceIcon2.isRecycled()) {
			sourceIcon2.recycle();
			sourceIcon2 = null;
		}

		if (scaledIcon1 != null && !scaledIcon1.isRecycled()) {
			scaledIcon1.recycle();
			scaledIcon1 = null;
		}

		if (scaledIcon0 != null && !scaledIcon0.isRecycled()) {
			scaledIcon0.recycle();
			scaledIcon0 = null;
		}

		if (scaledIcon2 != null && !scaledIcon2.isRecycled()) {
			scaledIcon2.recycle();
			scaledIcon2 = null;
		}

	}
}
