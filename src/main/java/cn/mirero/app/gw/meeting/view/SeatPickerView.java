/*
 * Presents four seat-count options as tappable rows and reports the chosen minimum and maximum
 * through SeatPickedCallback. The arrays seats, mMinSeatsArray, mMaxSeatsArray, resIds and tvIds
 * are parallel by index, so option i uses entry i of each. initView labels each row, marks index 3
 * as selected and installs click listeners. A click on a different row highlights it, updates
 * mMinSeat and mMaxSeat, restores the row named by oldIndex, then moves oldIndex and calls the
 * callback.
 */
package cn.mirero.app.gw.meeting.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 座位查询view
 *
 */
public class SeatPickerView extends LinearLayout {
    private static final String TAG = "SeatPickerView";

    /**
     * Starting value of oldIndex, so the fourth row begins selected.
     */
    private static final int DEFAULT_CHECKED_INDEX = 3;//默认选中第四个

    private Context context;

    private int oldIndex = DEFAULT_CHECKED_INDEX;
    private String[] seats = new String[]{"6人", "12人", ">12人", "全部"};
    private String[] seatsArray = new String[]{"<6", "<12", ">12", "全部"};

    /**
     * Bounds per option: "6人" gives 0 and 6, "12人" 6 and 12, ">12人" 12 and -1, and "全部" 0 and -1.
     */
    private int[] mMinSeatsArray = new int[]{0, 6, 12, 0};
    private int[] mMaxSeatsArray = new int[]{6, 12, -1, -1};

    /**
     * Current bounds handed to the callback; check sets them again on each change.
     */
    private int mMinSeat = 0;
    private int mMaxSeat = -1;

    private String checkedSeats;

    private int[] resIds = new int[]{R.id.level_1, R.id.level_2, R.id.level_3, R.id.level_4,};
    private int[] tvIds = new int[]{R.id.search_capacity1, R.id.search_capacity2, R.id.search_capacity3, R.id.search_capacity4,};

    public interface SeatPickedCallback {
        public void onSeatPicked(int min, int max);
    }

    private SeatPickedCallback seatPickedCallback;

    public SeatPickerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SeatPickerView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {

        final LinearLayout vv = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.meeting_office_conference_seatpicker_view, this, true);

        for (int i = 0; i < resIds.length; i++) {
            final LinearLayout ll = (LinearLayout) vv.findViewById(resIds[i]);
            final TextView tv = (TextView) vv.findViewById(tvIds[i]);
            // The "全部" label gets no span; the other labels shrink their last character.
            if (seats[i].equals("全部")) {
                tv.setText(seats[i]);
            } else {
                SpannableString ss = new SpannableString(seats[i]);// 定义显示的文字
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(10, true); // 设置字体大小
                // Sizes the last character, the 人 suffix, at 10 dip, since the second
                // AbsoluteSizeSpan argument makes the size device-independent.
                ss.setSpan(ass, seats[i].length() - 1, seats[i].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tv.setText(ss);
            }
            // A final copy, so each listener keeps its own row index.
            final int index = i;
            if (index == DEFAULT_CHECKED_INDEX) {//默认全部被选中
                check(tv, index, ll);
                mMinSeat = mMinSeatsArray[index];
                mMaxSeat = mMaxSeatsArray[index];
            }

            ll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    /* 注：方法监测耗时开始 */
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Tapping the selected row returns before any state change, so the callback
                    // fires only on a real change; the trace exit call is made on this path too,
                    // so enter and exit stay paired.
                    if (index == oldIndex) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    check(tv, index, view);
                    if (index != oldIndex) {
                        // Runs while oldIndex still names the previous row; updating oldIndex
                        // first would uncheck the row just selected.
                        uncheckOld(vv);
                        oldIndex = index;
                    }

                    if (seatPickedCallback != null) {
                        seatPickedCallback.onSeatPicked(mMinSeat, mMaxSeat);
                    }
                    /* 注：方法监测耗时结束 */
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }
    }

    /**
     * Looks up the previous row's views by id again rather than holding references to them.
     */
    private void uncheckOld(LinearLayout vv) {
        if (oldIndex >= 0) {
            LinearLayout oll = (LinearLayout) vv.findViewById(resIds[oldIndex]);
            TextView otv = (TextView) vv.findViewById(tvIds[oldIndex]);
            uncheck(otv, oll);
        }
    }

    private void uncheck(TextView tv, LinearLayout v) {
        v.setBackgroundColor(Color.parseColor("#ECEFF1"));
        tv.setTextColor(Color.parseColor("#939ca5"));
        checkedSeats = "";
    }

    private void check(TextView tv, int index, View v) {
        v.setBackgroundColor(Color.parseColor("#288ce5"));
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        mMinSeat = mMinSeatsArray[index];
        mMaxSeat = mMaxSeatsArray[index];
    }

    public void setSeatPickedCallback(SeatPickedCallback seatPickedCallback) {
        this.seatPickedCallback = seatPickedCallback;
    }


}
