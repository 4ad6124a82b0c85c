/*
 * Draws a month calendar entirely in code. The title arrows move mShowMonth by one month and
 * redraw. Each of the 42 day cells calls onDayClicked with its fixed index. refresh() is the one
 * routine that maps cell indexes to dates in mDays and repaints each cell's text, colour,
 * selection flag and mark, so both month navigation and day clicks end in it. mToday, mSelectedDay
 * and every date in mDays sit at midnight, so before() and isSameDay compare whole days.
 */
package cn.mirero.app.gw.meeting.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 月历控件：标题栏（上月、年月、下月）、星期栏和6行7列的日期格（DayView）。
 * 今天之前的日期不可选；点击可选日期后该日期成为选中日期，再回调 OnDayClickListener（参数为被点击的 DayView）。
 * 今天带标记图标，选中日期带选中图标。
 */
public class CalendarView extends LinearLayout {

	private static final String TAG = "CalendarView";

	/**
	 * Column 0 is Sunday, which matches refresh(), where the offset counts from Calendar.SUNDAY.
	 */
	private static final String[] WEEK_TITLES = new String[] { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Six rows always suffice: a 31-day month whose 1st falls on Saturday has offset 6 and needs 6
	 * + 31 = 37 cells, more than five rows (35) hold.
	 */
	private static final int ROW_SIZE = 6;
	private static final int COLUMN_SIZE = 7;

	private static final int COLOR_NORMAL = Color.parseColor("#333333");
	private static final int COLOR_DISABLED = Color.parseColor("#C0C6CC");
	private static final int COLOR_SELECTED = Color.WHITE;

	private Context context;
	/** 选中日期（0点） */
	private Calendar mSelectedDay;
	/** 今天（0点） */
	private Calendar mToday;
	/** 当前显示月份的1日 */
	private Calendar mShowMonth;

	private TextView vMonthTitle;
	/**
	 * A cell's index is row * COLUMN_SIZE + column, so index 9 is row 1, column 2.
	 */
	private DayView[] mDayViews = new DayView[ROW_SIZE * COLUMN_SIZE];
	/** 与 mDayViews 对应的日期，不属于当前月的格子为null */
	private Calendar[] mDays = new Calendar[ROW_SIZE * COLUMN_SIZE];

	private View.OnClickListener onDayClickListener;

	public CalendarView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Today is captured once, when the view is built, and refresh() compares against that
		// value.
		mToday = Calendar.getInstance();
		clearTime(mToday);
		mSelectedDay = (Calendar) mToday.clone();
		mShowMonth = (Calendar) mToday.clone();
		// mShowMonth stays on day 1, so adding or subtracting a month always lands on the 1st of
		// the target month, and refresh() can read that day's weekday directly.
		mShowMonth.set(Calendar.DAY_OF_MONTH, 1);

		// 标题栏
		LinearLayout title = new LinearLayout(context);
		title.setOrientation(HORIZONTAL);
		title.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = createTitleButton("<");
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add carries into the year, so going back from January gives December of
				// the previous year.
				mShowMonth.add(Calendar.MONTH, -1);
				refresh();
			}
		});
		TextView next = createTitleButton(">");
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowMonth.add(Calendar.MONTH, 1);
				refresh();
			}
		});
		vMonthTitle = new TextView(context);
		vMonthTitle.setGravity(Gravity.CENTER);
		vMonthTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		vMonthTitle.setTextColor(COLOR_NORMAL);
		title.addView(prev, new LayoutParams(dip(48), dip(40)));
		title.addView(vMonthTitle, new LayoutParams(0, dip(40), 1));
		title.addView(next, new LayoutParams(dip(48), dip(40)));
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 星期栏
		LinearLayout week = new LinearLayout(context);
		week.setOrientation(HORIZONTAL);
		for (int i = 0; i < COLUMN_SIZE; i++) {
			TextView tv = new TextView(context);
			tv.setText(WEEK_TITLES[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#939ca5"));
			week.addView(tv, new LayoutParams(0, dip(30), 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 日期格
		for (int r = 0; r < ROW_SIZE; r++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			for (int c = 0; c < COLUMN_SIZE; c++) {
				// The index is fixed per cell. What changes on each refresh is the date stored at
				// that index in mDays.
				final int index = r * COLUMN_SIZE + c;
				DayView dayView = new DayView(context);
				dayView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDayClicked(index, v);
					}
				});
				mDayViews[index] = dayView;
				row.addView(dayView, new LayoutParams(0, dip(40), 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// The grid is filled once at build time so the current month shows before any interaction.
		refresh();
	}

	private TextView createTitleButton(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(Color.parseColor("#288ce5"));
		return tv;
	}

	private void onDayClicked(int index, View v) {
		Calendar day = mDays[index];
		// 非本月及今天之前的日期不可选
		if (day == null || day.before(mToday)) {
			return;
		}
		// The clone keeps the selection independent of the Calendar objects held in mDays.
		mSelectedDay = (Calendar) day.clone();
		// Repainting first means the listener sees the new selection, both through
		// getSelectedDay() and on screen.
		refresh();
		if (onDayClickListener != null) {
			onDayClickListener.onClick(v);
		}
	}

	/**
	 * 按当前显示月份重新填充日期格
	 */
	private void refresh() {
		vMonthTitle.setText(mShowMonth.get(Calendar.YEAR) + "年"
				+ (mShowMonth.get(Calendar.MONTH) + 1) + "月");
		Calendar day = (Calendar) mShowMonth.clone();
		// 1日所在的列（星期日为第0列）
		int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int daysOfMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mDayViews.length; i++) {
			DayView dayView = mDayViews[i];
			// With offset 3, cell 0 gives -2 and stays blank. In a 30-day month, cell 33 gives 31
			// and is blank too.
			int dayOfMonth = i - offset + 1;
			if (dayOfMonth < 1 || dayOfMonth > daysOfMonth) {
				mDays[i] = null;
				dayView.setText("");
				dayView.isSelected = false;
				dayView.setMark(false);
				continue;
			}
			Calendar c = (Calendar) mShowMonth.clone();
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mDays[i] = c;
			dayView.setText(String.valueOf(dayOfMonth));
			// The selected day may be in another month. In that case no cell of the shown month is
			// marked as selected.
			boolean selected = isSameDay(c, mSelectedDay);
			dayView.isSelected = selected;
			if (selected) {
				dayView.setTextColor(COLOR_SELECTED);
			} else if (c.before(mToday)) {
				dayView.setTextColor(COLOR_DISABLED);
			} else {
				dayView.setTextColor(COLOR_NORMAL);
			}
			// The mark is on for the selected day and for today, and off for every other cell.
			dayView.setMark(selected || isSameDay(c, mToday));
		}
	}

	/**
	 * Comparing YEAR and DAY_OF_YEAR ignores the time of day.
	 */
	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * 选中的日期（当天0点），返回副本
	 */
	public Calendar getSelectedDay() {
		// Returning a copy means callers cannot change the internal selection.
		return (Calendar) mSelectedDay.clone();
	}

	public void setOnDayClickListener(View.OnClickListener listener) {
		this.onDayClickListener = listener;
	}

	/**
	 * Converts dp to pixels for the current screen density. The int cast drops any fraction.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
