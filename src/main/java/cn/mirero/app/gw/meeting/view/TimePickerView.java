/*
 * Shows a grid of half-hour start times from 8:00 to 18:00 for booking a meeting. Eleven hour
 * cells fill the first three table rows, five per row, and two minute cells (00 and 30) fill the
 * fourth row. A setScope call works out which hours are open and which cell is selected by
 * default, then refresh greys out cells outside that range and selects the default. Each
 * selection, from refresh or a tap, parses the cell text into mSelHour and mSelMinute and reports
 * it through TimePickedCallback. mOldHourId and mOldMinuteId hold the highlighted cells and are
 * shared by refresh and both click listeners.
 */
package cn.mirero.app.gw.meeting.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.anim.AnimationController;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Calendar;

public class TimePickerView extends LinearLayout {

	private static final String TAG = "TimePickerView";

	/** 显示列数 */
	private final static int COLUMN_SIZE = 5;

	/** 小时、分钟(整、半) */
	private String[] mHoursArray = new String[] { "8 点", "9 点", "10 点", "11 点",
			"12 点", "13 点", "14 点", "15 点", "16 点", "17 点", "18 点" };
	/**
	 * Index 0 is 00 and index 1 is 30; the id fields below and getMinuteTextView use these
	 * indexes.
	 */
	private String[] mMinutesArray = new String[] { "00 分", "30 分" };

	/** 小时行数 */
	private int mHourRowSize;
	/** 可选时段开始、结束位置 */
	private int mBeginHourId = 0; // 8:00
	/**
	 * Hour ids are indexes into mHoursArray, so 10 is the last cell, "18 点".
	 */
	private int mEndHourId = 10; // 18:00
	private int mBeginMinuteId = 0; // 00:00
	private int mEndMinuteId = 1; // 30:00

	/** 默认选中的小时及分钟ID，以供显示 */
	private int mDefaultHourId = mBeginHourId; // 8:00
	private int mDefaultMinuteId = mBeginMinuteId; // 00:00

	/** 点击后的位置 */
	private int mOldHourId = -1;
	/**
	 * -1 means nothing is highlighted yet, so setHourClicked and setMinuteClicked have no cell to
	 * restore.
	 */
	private int mOldMinuteId = -1;

	/** 选择的时间 */
	private int mSelHour = 8;
	private int mSelMinute = 0;

	/**
	 * These starting strings are replaced by setHour and setMinute on the first selection.
	 */
	private String mStringHour = "9";
	private String mStringMinute = "15";

	private Context context;
	private Resources res;
	private Calendar mCalendar;

	/** 动画控制器 */
	private AnimationController animationController;

	private TableLayout timepicker;
	private TimePickedCallback timePickedCallback;

	public TimePickerView(Context context) {
		super(context);
		// 初始化组建的上下文
		this.context = context;
		res = getResources();
		initView();
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化组建的上下文
		this.context = context;
		res = getResources();
		initView();
	}

	public void setTimePickedCallback(TimePickedCallback timePicked) {
		this.timePickedCallback = timePicked;
	}

	private void initView() {
		animationController = new AnimationController();

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with attachToRoot true, so the layout becomes this view's child; it must hold a
		// TableLayout with at least four rows of five TextViews.
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.meeting_office_conference_timepicker_view,
				this, true);
		timepicker = (TableLayout) layout.findViewById(R.id.timeslayout);
		// 计算小时行数
		mHourRowSize = (mHoursArray.length % COLUMN_SIZE) == 0 ? mHoursArray.length
				/ COLUMN_SIZE
				: mHoursArray.length / COLUMN_SIZE + 1;
		// 设置小时列表内容
		for (int i = 0; i < mHoursArray.length; i++) {
			TableRow tr = (TableRow) timepicker.getChildAt(i / COLUMN_SIZE);
			TextView tv = (TextView) tr.getChildAt(i % COLUMN_SIZE);
			tv.setVisibility(View.VISIBLE);
			tv.setEnabled(true);
			String s = mHoursArray[i];
			if (!"".equals(s)) {
				int len = s.length();
				SpannableString sps = new SpannableString(s);
				// Draws only the last character, the unit after the space, at 14dip.
				sps.setSpan(new AbsoluteSizeSpan(14, true), len - 1, len,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tv.setText(sps);
				// The tag is the array index that the click listeners read back.
				tv.setTag(i);
				tv.setOnClickListener(new OnHourCheckedListener());
			}
		}
		// 设置分钟列表内容
		for (int i = 0; i < mMinutesArray.length; i++) {
			TableRow tr = (TableRow) timepicker.getChildAt(mHourRowSize
					+ (i / COLUMN_SIZE));
			TextView tv = (TextView) tr.getChildAt(i % COLUMN_SIZE);
			tv.setVisibility(View.VISIBLE);
			tv.setEnabled(true);
			String s = mMinutesArray[i];
			if (!"".equals(s)) {
				int len = s.length();
				SpannableString sps = new SpannableString(s);
				sps.setSpan(new AbsoluteSizeSpan(14, true), len - 1, len,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tv.setText(sps);
				tv.setTag(i);
				tv.setOnClickListener(new OnMinuteCheckedListener());
			}
		}
	}

	/**
	 * 设置当天的日程，小时及分钟
	 * 
	 * @param calendar 日程当天
	 */
	public void setScope(Calendar calendar) {
		// Kept so that getTimeInMills can set the chosen time on this day.
		mCalendar = calendar;
		// 获取当前时间
		Calendar tNowCalendar = Calendar.getInstance();
		if (tNowCalendar.get(Calendar.YEAR) != mCalendar.get(Calendar.YEAR) ||
				tNowCalendar.get(Calendar.MONTH) != mCalendar.get(Calendar.MONTH)
				|| tNowCalendar.get(Calendar.DATE) != mCalendar.get(Calendar.DATE)) {
			// 如果不是今天，全部时段可选
			mBeginHourId = 0;
			mBeginMinuteId = 0;
			mEndHourId = 10;
			mEndMinuteId = 0;
			mDefaultHourId = 0;
			mDefaultMinuteId = 0;
		} else {
			int tNowHour = tNowCalendar.get(Calendar.HOUR_OF_DAY);
			int tNowMinute = tNowCalendar.get(Calendar.MINUTE);
			// Before 8:00, or at exactly 8:00, the whole day is open.
			if (tNowHour < 8 || (tNowHour == 8 && tNowMinute == 0)) {
				mBeginHourId = 0;
				mBeginMinuteId = 0;
				mEndHourId = 10;
				mEndMinuteId = 0;
				mDefaultHourId = 0;
				mDefaultMinuteId = 0;
			} else if (tNowHour > 18
					|| (tNowHour == 17 && tNowMinute >= 30)
					|| (tNowHour == 18 && tNowMinute >= 0)) {
				// 不可预约
				mBeginHourId = 10;
				mBeginMinuteId = 0;
				mEndHourId = 10;
				mEndMinuteId = 0;
				mDefaultHourId = 10;
				mDefaultMinuteId = 0;
			} else {
				// Example: at 10:15 the begin hour id is 10 - 8 = 2 ("10 点") with minute 30, so
				// 10:30 is the earliest slot.
				if (tNowMinute >= 0 && tNowMinute < 30) {
					mBeginHourId = (tNowHour - 8) % mHoursArray.length;
					mBeginMinuteId = 1;
					mEndHourId = 10;
					mEndMinuteId = 0;
					mDefaultHourId = mBeginHourId;
					mDefaultMinuteId = 1;
				} else if (tNowMinute >= 30) {
					// Example: at 10:45 the next full hour is used, so the id is 11 - 8 = 3 and
					// the minute is 00.
					mBeginHourId = (tNowHour + 1 - 8) % mHoursArray.length;
					mBeginMinuteId = 0;
					mEndHourId = 10;
					mEndMinuteId = 0;
					mDefaultHourId = mBeginHourId;
					mDefaultMinuteId = 0;
				}
			}
		}
		// The previous highlight is forgotten, so refresh does not restore a cell from an earlier
		// day.
		mOldHourId = -1;
		mOldMinuteId = -1;
		// 设置可选时间段
		refresh();
	}

	/**
	 * 设置可选的小时及分钟范围
	 * 
	 * @param timeStart
	 * @param timeEnd
	 * @param isSelectEnd
	 * @param isChangeDefault
	 */
	public void setScope(long timeStart, long timeEnd, boolean isSelectEnd,
			boolean isChangeDefault) {
		// 刷新数据
		mCalendar = Calendar.getInstance();
		// Hours are clamped to the 8 to 18 grid, so 7:xx maps to id 0 and 20:xx maps to id 10.
		mCalendar.setTimeInMillis(timeStart);
		// 获取开始时间小时数，最小值为0，即8点，最大值为10，即18点
		int tBeginHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		if (tBeginHour >= 8 && tBeginHour <= 18) {
			mBeginHourId = tBeginHour - 8;
		} else if (tBeginHour > 18) {
			mBeginHourId = 10;
		} else {
			mBeginHourId = 0;
		}

		// 获取开始时间分钟数，最小为0，即00分，最大为1，即30分
		if (mCalendar.get(Calendar.MINUTE) < 30) {
			// Minutes are bucketed: 0 to 29 becomes 00 and 30 to 59 becomes 30.
			mBeginMinuteId = 0;
		} else {
			mBeginMinuteId = 1;
		}
		// 获取结束时间小时数，最小值为0，即08点，最大值为10，即18点
		mCalendar.setTimeInMillis(timeEnd);
		int tEndHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		if (tEndHour >= 8 && tEndHour <= 18) {
			mEndHourId = tEndHour - 8;
		} else if (tEndHour > 18) {
			mEndHourId = 10;
		} else {
			mEndHourId = 0;
		}

		// 获取结束时间分种数，最小值为0，即00分，最大值为1，即30分
		if (mCalendar.get(Calendar.MINUTE) < 30) {
			mEndMinuteId = 0;
		} else {
			mEndMinuteId = 1;
		}

		if (isChangeDefault) {
			// 是否选择结束时间
			if (isSelectEnd) {
				mDefaultHourId = mEndHourId;
				mDefaultMinuteId = mEndMinuteId;
			} else {
				mDefaultHourId = mBeginHourId;
				mDefaultMinuteId = mBeginMinuteId;
			}
		} else {
			// The current highlight becomes the default, so refresh keeps the user's selection
			// under the new range.
			mDefaultHourId = mOldHourId;
			mDefaultMinuteId = mOldMinuteId;
		}

		refresh();
	}

	private void refresh() {
		/** 设置可选时间段 */
		for (int i = 0; i < mHoursArray.length; i++) {
			TableRow tr = (TableRow) timepicker.getChildAt(i / COLUMN_SIZE);
			TextView tv = (TextView) tr.getChildAt(i % COLUMN_SIZE);
			// Cells outside [mBeginHourId, mEndHourId] are disabled and the rest are re-enabled.
			if ((i < mBeginHourId || i > mEndHourId)) {
				setTextViewDisable(tv);
			} else {
				setTextViewEnable(tv);
			}
			if (i == mDefaultHourId) {
				// Selecting the default hour also updates mOldHourId and fires the callback with
				// finish false.
				setHourClicked(i);
			}
		}

		// Both minute cells are re-enabled first, so the branches below start from a clean state.
		setTextViewEnable(getMinuteTextView(0));
		setTextViewEnable(getMinuteTextView(1));

		// On the first open hour, when the range starts at :30, 00 is disabled and 30 is forced.
		if (mBeginHourId == mDefaultHourId
				&& (mBeginMinuteId == 1 || mDefaultMinuteId == 1)) {
			setMinuteClicked(1, false);
			setTextViewDisable(getMinuteTextView(0));
		} else if (mEndHourId == mDefaultHourId && mDefaultMinuteId == 1) {
			setMinuteClicked(1, false);
		} else {
			setMinuteClicked(0, false);
		}

		// On the last open hour, when the range ends at :00, 00 is forced and 30 is disabled. This
		// overrides the choice made above.
		if (mOldHourId == mEndHourId && mEndMinuteId == 0) {
			setMinuteClicked(0, false);
			setTextViewDisable(getMinuteTextView(1));
		}
	}

	private TextView getHourTextView(int index) {
		// Hour cells are laid out row by row: index 7 is row 1, column 2.
		TableRow tr = (TableRow) timepicker.getChildAt(index / COLUMN_SIZE);
		TextView tv = (TextView) tr.getChildAt(index % COLUMN_SIZE);
		return tv;
	}

	private TextView getMinuteTextView(int index) {
		// Minute cells sit in the rows after the hour rows, at offset mHourRowSize.
		TableRow tr = (TableRow) timepicker.getChildAt(mHourRowSize
				+ (index / COLUMN_SIZE));
		TextView tv = (TextView) tr.getChildAt(index % COLUMN_SIZE);
		return tv;
	}

	private void setTextViewEnable(TextView tv) {
		tv.setEnabled(true);
		tv.setTextColor(res.getColor(R.color.timepicker_normal_text));
		tv.setBackgroundColor(res.getColor(R.color.timepicker_normal_bg));
	}

	private void setTextViewDisable(TextView tv) {
		tv.setEnabled(false);
		tv.setTextColor(res.getColor(R.color.timepicker_disabled_text));
		tv.setBackgroundColor(res.getColor(R.color.timepicker_disabled_bg));
	}

	private void setHourClicked(int index) {
		// The old cell gets normal colours back before the new one is highlighted.
		if (mOldHourId != -1) {
			setUnClicked(getHourTextView(mOldHourId));
		}
		TextView tv = getHourTextView(index);
		tv.setEnabled(true);
		tv.setTextColor(res.getColor(R.color.timepicker_check_text));
		tv.setBackgroundColor(res.getColor(R.color.timepicker_check_bg));
		setHour(mHoursArray[index]);
		mOldHourId = index;
		// Choosing an hour never counts as finished; only a minute choice passed with isFinish
		// true does.
		invokeTimePickedCallback(false);
	}

	private void setMinuteClicked(int index, boolean isFinish) {
		if (mOldMinuteId != -1) {
			setUnClicked(getMinuteTextView(mOldMinuteId));
		}
		TextView tv = getMinuteTextView(index);
		tv.setEnabled(true);
		tv.setTextColor(res.getColor(R.color.timepicker_check_text));
		tv.setBackgroundColor(res.getColor(R.color.timepicker_check_bg));
		setMinute(mMinutesArray[index]);
		mOldMinuteId = index;
		invokeTimePickedCallback(isFinish);
	}

	private void setUnClicked(TextView tv) {
		tv.setBackgroundColor(res.getColor(R.color.timepicker_normal_bg));
		tv.setTextColor(res.getColor(R.color.timepicker_normal_text));
	}

	public void fadeIn(int durationMillis, int delayMillis) {
		animationController.fadeIn(this, durationMillis, delayMillis);
	}

	public void fadeOut(int durationMillis, int delayMillis) {
		animationController.fadeOut(this, durationMillis, delayMillis);
	}

	class OnHourCheckedListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			// The tag is the index set in initView.
			int tIndex = (Integer) view.getTag();
			setHourClicked(tIndex);
			// The 18:00 cell, or an end hour that stops at :00, allows only 00. This is reported
			// as a finished pick.
			if (tIndex == (mHoursArray.length - 1)
					|| (tIndex == mEndHourId && mEndMinuteId == 0)) {
				setMinuteClicked(0, true);
				setTextViewDisable(getMinuteTextView(1));
			} else if (tIndex == mBeginHourId && mBeginMinuteId == 1) {
				setMinuteClicked(1, false);
				setTextViewDisable(getMinuteTextView(0));
			} else if (tIndex < mHoursArray.length - 1) {
				setTextViewEnable(getMinuteTextView(0));
				setTextViewEnable(getMinuteTextView(1));
				setMinuteClicked(mOldMinuteId, false);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	class OnMinuteCheckedListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			int tIndex = (Integer) view.getTag();
			// A minute tap always completes the pick, so finish is true.
			setMinuteClicked(tIndex, true);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	public interface TimePickedCallback {
		void onTimePicked(TimePickerView timePicker, int selHour,
				int selMinute, String selTime, boolean finish);
	}

	private void setHour(String strHour) {
		mStringHour = strHour;
		// Keeps the text before the first space, so "10 点" becomes "10" and parses to 10.
		mStringHour = (mStringHour != null) ? mStringHour.substring(0,
				mStringHour.indexOf(" ")) : null;
		mSelHour = Integer.parseInt(mStringHour);
	}

	private void setMinute(String strMinute) {
		mStringMinute = strMinute;
		// The first two characters are the number, so "30 分" becomes "30".
		mStringMinute = (mStringMinute != null) ? mStringMinute.substring(0, 2)
				: null;
		mSelMinute = Integer.parseInt(mStringMinute);
	}

	private void invokeTimePickedCallback(boolean isFinish) {
		// No callback is made when no callback is set or when either part is an empty string.
		if (timePickedCallback != null && !"".equals(mStringHour)
				&& !"".equals(mStringMinute)) {
			String pickedTime = mStringHour + ":" + mStringMinute;
			timePickedCallback.onTimePicked(this, mSelHour, mSelMinute,
					pickedTime, isFinish);
		}
	}

	/**
	 * 获取设置时间
	 */
	public String getPickedTimeString() {
		return mStringHour + ":" + mStringMinute;
	}

	/**
	 * 获取设置时间的毫秒数
	 */
	public long getTimeInMills() {
		// mCalendar is assigned only by setScope, so one of those must be called first. Seconds
		// and milliseconds are left as they were in mCalendar.
		mCalendar.set(Calendar.HOUR_OF_DAY, mSelHour);
		mCalendar.set(Calendar.MINUTE, mSelMinute);
		return mCalendar.getTimeInMillis();
	}

}
