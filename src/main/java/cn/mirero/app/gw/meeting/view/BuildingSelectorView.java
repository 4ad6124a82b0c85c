/*
 * Vertical list of tappable building rows that setData rebuilds, with single selection and a
 * callback carrying the tapped row's list position. The position is stored as each row's tag, and
 * refreshStyle compares those tags with mSelectedIndex to highlight the selected row.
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

import cn.mirero.app.gw.meeting.bean.BuildingsBasicData;

import java.util.ArrayList;

/**
 * 楼栋选择控件：下拉面板列出楼栋，点击某一楼栋时回调其在列表中的位置
 */
public class BuildingSelectorView extends LinearLayout {

	private static final String TAG = "BuildingSelectorView";

	private Context context;
	private ArrayList<BuildingsBasicData> mBuildings;
	private BuildingSelectCallback buildingSelectCallback;
	/** 当前选中的楼栋位置 */
	private int mSelectedIndex = -1;

	public interface BuildingSelectCallback {
		void onSelectBuilding(BuildingSelectorView selector, int index);
	}

	public BuildingSelectorView(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
	}

	public BuildingSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
	}

	public void setBuildingSelectCallback(BuildingSelectCallback callback) {
		this.buildingSelectCallback = callback;
	}

	/**
	 * 设置楼栋列表，每个楼栋一行
	 */
	public void setData(ArrayList<BuildingsBasicData> buildings) {
		// buildings must not be null, and the list is kept by reference; an empty list leaves the
		// panel with no rows.
		mBuildings = buildings;
		mSelectedIndex = -1;
		removeAllViews();
		int padding = dip(12);
		for (int i = 0; i < mBuildings.size(); i++) {
			TextView tv = new TextView(context);
			tv.setText(mBuildings.get(i).getBuildingNum());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(padding, padding, padding, padding);
			// The tag holds the building's position and is read back both by the click listener
			// and by refreshStyle.
			tv.setTag(i);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select((Integer) v.getTag());
				}
			});
			addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Dividers go only between rows, so n buildings give 2n-1 children; dividers are plain
			// Views without tags, and the TextView check in refreshStyle skips them.
			if (i < mBuildings.size() - 1) {
				View divider = new View(context);
				divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
				addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
		}
		// Paints every row in the unselected color, since mSelectedIndex was just reset.
		refreshStyle();
	}

	private void select(int index) {
		// Tapping the selected row again still fires the callback, and there is no way to
		// deselect.
		mSelectedIndex = index;
		refreshStyle();
		if (buildingSelectCallback != null) {
			buildingSelectCallback.onSelectBuilding(this, index);
		}
	}

	private void refreshStyle() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				TextView tv = (TextView) child;
				// The tag is unboxed to an int for the comparison; only tagged TextViews from
				// setData reach this line.
				if (((Integer) tv.getTag()) == mSelectedIndex) {
					tv.setTextColor(Color.parseColor("#288ce5"));
				} else {
					tv.setTextColor(Color.parseColor("#333333"));
				}
			}
		}
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
