/*
 * Shows the user's meeting-room reservations in a swipeable list built from a MyReservation passed
 * as an intent extra. The list view and adapter are set up only when that extra is present, and
 * otherwise both stay null. A hint line is coloured from a marker substring to its end, and the
 * adapter's tasks are cancelled before the base class cancellation runs.
 */
package cn.mirero.app.gw.meeting.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.adapter.MyReservationAdapter;
import cn.mirero.app.gw.meeting.bean.MyReservation;
import cn.mirero.app.gw.meeting.bean.Reservation;
import cn.mirero.app.gw.meeting.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Title: MyReservationActivity
 * </p>
 * <p>
 * Description:
 *  我的预订(会议室)
 * </p>
 */
public class MyReservationActivity extends OfficeBaseActivity {

	public static final String KEY_INTENT_MYRESERVE = "KEY_INTENT_MYRESERVE";
	
	private static final String TAG = "MReservationActivity";

	/**
	 * Starts empty and is replaced by the list from the intent extra when one is present.
	 */
	private List<Reservation> mListReservation = new ArrayList<Reservation>();

	private ImageView backBtn;
	private SwipeListView mResvList;
	
	/**
	 * A click
	 */
	private final int FLING_CLICK = 0x00;
	/**
	 * going to left
	 */
	private final int FLING_LEFT = 0x01;
	
	private int mFlingState = FLING_CLICK;
	/** 滑动提示 */
	private TextView swipeHint;
	
	private MyReservationAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_office_conference_mreservation_activity);
		addActivity(this);

		initback();
		
		initSwipeHint();
		
		MyReservation tMyReservation = (MyReservation) getIntent().
				getSerializableExtra(KEY_INTENT_MYRESERVE);
		if (tMyReservation != null) {
			mListReservation = tMyReservation.getListMyReserve();
			// The list view is looked up only in this branch, so without the extra mAdapter stays
			// null and cancelAsyncTask has to guard against it.
			mResvList = (SwipeListView) findViewById(R.id.mresv_list);
			mAdapter = new MyReservationAdapter(this, mListReservation, mResvList);
			mResvList.setAdapter(mAdapter);
		}
	}

	/** 供公用按钮点击关闭当前窗口（finish） */
	private void toBack() {
		finish();
	}
	
	private void initSwipeHint() {
		swipeHint = (TextView) findViewById(R.id.mresv_swipe_hint);
		String str = getString(R.string.office_conference_remove_book);
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#DF5138"));
		// The span begins where the office_conference_get string first occurs inside the hint text
		// and runs to the end, so that string must appear in the hint.
		ssb.setSpan(foregroundColorSpan, str.indexOf(getString(R.string.office_conference_get)), str.length() , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		swipeHint.setText(ssb);
	}
	
	private void initback() {
		backBtn = (ImageView) findViewById(R.id.title_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toBack();
			}
		});
	}

	@Override
	public void checkIsTimeOut() {
		super.checkIsTimeOut();
	}

	@Override
	protected void cancelAsyncTask() {
		// The adapter's cancellation runs only when it exists and has rows, and the base
		// cancellation always follows.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			mAdapter.cancelAsyncTask();
		}
		super.cancelAsyncTask();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The back key finishes the activity and is still passed on to the superclass.
		case KeyEvent.KEYCODE_BACK:
			toBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
