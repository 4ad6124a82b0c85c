/*
 * Lays floors out as a grid of equal-width cells in horizontal LinearLayout rows. The array
 * mChecked runs parallel to the floor list, and each tapped cell flips its own entry there and
 * restyles itself. After each flip and after each setData, the checked entries are gathered in
 * list order and reported to the callback.
 */
package cn.mirero.app.gw.meeting.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.app.gw.meeting.bean.Floor;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼层选择控件：楼层按每行5个排列，可多选。每次勾选或取消后回调已选楼层的名称和id（按楼层顺序）
 */
public class FloorSelectorView extends LinearLayout {

	private static final String TAG = "FloorSelectorView";

	/** 每行显示列数 */
	private static final int COLUMN_SIZE = 5;

	private Context context;
	private List<Floor> mFloors;
	/**
	 * mChecked[i] tells whether mFloors.get(i) is selected, and setData recreates the array with
	 * every entry false.
	 */
	private boolean[] mChecked;
	private FloorPickedCallback floorPickedCallback;

	public interface FloorPickedCallback {
		/**
		 * @param checkedFloors 已选楼层的名称
		 * @param checkedFloorsIndex 已选楼层的id，作为查询条件floorId上送
		 */
		void onFloorPicked(ArrayList<String> checkedFloors, ArrayList<String> checkedFloorsIndex);
	}

	public FloorSelectorView(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
	}

	public FloorSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
	}

	public void setFloorPickedCallback(FloorPickedCallback callback) {
		this.floorPickedCallback = callback;
	}

	/**
	 * 设置楼层列表，之前的选择清空并回调一次（空选择）
	 */
	public void setData(List<Floor> floors) {
		mFloors = floors;
		// A fresh array of the list's size clears every earlier selection; floors must not be
		// null.
		mChecked = new boolean[mFloors.size()];
		removeAllViews();
		int margin = dip(2);
		LinearLayout row = null;
		for (int i = 0; i < mFloors.size(); i++) {
			// Every fifth floor starts a new row; e.g. 12 floors give rows of 5, 5 and 2.
			if (i % COLUMN_SIZE == 0) {
				row = new LinearLayout(context);
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			TextView tv = new TextView(context);
			tv.setText(mFloors.get(i).getFloorNum());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setPadding(0, dip(10), 0, dip(10));
			tv.setTag(i);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the index into both mFloors and mChecked.
					int index = (Integer) v.getTag();
					mChecked[index] = !mChecked[index];
					setCellStyle((TextView) v, mChecked[index]);
					invokeFloorPickedCallback();
				}
			});
			setCellStyle(tv, false);
			// Width 0 with weight 1 gives each cell an equal share of the row.
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(tv, lp);
		}
		// 最后一行不足5个时用空白补齐，保持每格宽度一致
		int rest = mFloors.size() % COLUMN_SIZE;
		// E.g. 12 floors leave rest 2, so three blank Views fill columns 3 to 5 and the two real
		// cells keep the width they have in full rows. With a multiple of 5, including no floors,
		// nothing is added.
		if (rest != 0) {
			for (int i = rest; i < COLUMN_SIZE; i++) {
				LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(margin, margin, margin, margin);
				row.addView(new View(context), lp);
			}
		}
		// Reports the now-empty selection, so the listener drops floors chosen from the previous
		// list.
		invokeFloorPickedCallback();
	}

	private void setCellStyle(TextView tv, boolean checked) {
		if (checked) {
			tv.setBackgroundColor(Color.parseColor("#288ce5"));
			tv.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			tv.setBackgroundColor(Color.parseColor("#ECEFF1"));
			tv.setTextColor(Color.parseColor("#939ca5"));
		}
	}

	private void invokeFloorPickedCallback() {
		// Without a callback, nothing is collected.
		if (floorPickedCallback == null) {
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		// The two lists stay aligned: position k in names and in ids refers to the same floor, in
		// mFloors order.
		for (int i = 0; i < mFloors.size(); i++) {
			if (mChecked[i]) {
				names.add(mFloors.get(i).getFloorNum());
				ids.add(String.valueOf(mFloors.get(i).getFloorId()));
			}
		}
		floorPickedCallback.onFloorPicked(names, ids);
	}

	private int dip(int value) {
		// The cast truncates; e.g. dip(2) at density 1.5 gives 3 px, and dip(10) at density 1.33
		// gives 13 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
