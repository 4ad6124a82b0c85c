/*
 * Runs the meeting-room search screen: the user picks a date, start time, building, floors and
 * seat range through pop-up selector views, and a search button runs a background query. The
 * selector callbacks store building, floor and seat picks in activity fields. The date and time
 * are instead read back from their on-screen text when a search starts. onClick opens or closes
 * one selector and closes the others, swapping each arrow icon between up and down. Building data
 * arrives as an intent extra in onCreate, and a non-empty successful search opens
 * ConferenceResultActivity with the rooms, the criteria and that same building data.
 */
package cn.mirero.app.gw.meeting.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.anim.AnimationController;
import cn.mirero.app.gw.meeting.bean.BuildingsBasicData;
import cn.mirero.app.gw.meeting.bean.ConferenceRoom;
import cn.mirero.app.gw.meeting.bean.ConferenceSearchRequire;
import cn.mirero.app.gw.meeting.bean.Floor;
import cn.mirero.app.gw.meeting.bean.SearchRoomsInfo;
import cn.mirero.app.gw.meeting.bean.SimpleResponse;
import cn.mirero.app.gw.meeting.business.Conference;
import cn.mirero.app.gw.common.util.TimeUtil;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.meeting.view.BuildingSelectorView;
import cn.mirero.app.gw.meeting.view.FloorSelectorView;
import cn.mirero.app.gw.meeting.view.SeatPickerView;
import cn.mirero.app.gw.meeting.view.TimePickerView;
import cn.mirero.app.gw.meeting.view.calendar.CalendarView;
import cn.mirero.app.gw.net.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Title: ConferenceSearchActivity
 * </p>
 * <p>
 * Description:
 *  会议室查询（首页）
 * </p>
 */
public class ConferenceSearchActivity extends OfficeBaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key for the ArrayList of BuildingsBasicData read in toGetBasicData and passed
	 * on unchanged to the result screen.
	 */
	public static final String KEY_SEARCH_BASIC_DATA = "KEY_SEARCH_BASIC_DATA";

	private static final String TAG = "SearchActivity";

	private AnimationController animationController;
	private CalendarView calendarView;

	private TimePickerView timePickerView;

	private TextView vSearch_day;
	private TextView vSearch_starttime;

	private TextView vSearchButton;
	/**
	 * 楼栋选择控件
	 */
	private BuildingSelectorView vBuildingSelectorView;
	/**
	 * 楼层选择控件
	 */
	private FloorSelectorView vFloorSelectorView;
	private ImageView vDate_down_arrow;
	private ImageView vTime_down_arrow;
	/**
	 * 候选楼层文字显示
	 */
	private TextView vSearch_floors;
	/**
	 * 楼栋选择文字显示
	 */
	private TextView vSearch_building;
	
	private ImageView vBuilding_down_arrow;
	
	private ImageView vFloor_down_arrow;
	/**
	 * 点击返回按钮
	 */
	private ImageView title_back_button;
	private SeatPickerView seatPickerView;
	
	private RelativeLayout search_starttime_layout,
						   search_floors_layout;
	/** 存儲控件與控件自身一些屬性例如，TAG、顯示或者隱藏的操作 */
	private SparseArray<View> viewControler;
	/**
	 * Set to the clicked view's id in onClick and reset to -1 whenever a date, time or floor panel
	 * is closed.
	 */
	private int current_selected_id = -1;
	private List<Floor> mListFloors;
	private String mBuildingNum;
	private String searchFloors;
	private String searchDate;
	final String[] DEFAULT_FLOORSARRAY = new String[] {"1", "2", "3", "5",
		"6", "7", "8", "9", "10", "11", "12","15"};
	
	private boolean isFirst = true;
	/**
	 * Seat range defaults of 0 and -1 stay in place until SeatPickerView reports a pick, and they
	 * are sent as-is to the search if the user never touches the seat picker.
	 */
	private int mSelMinSeat = 0;
	private int mSelMaxSeat = -1;
	/**
	 * Comma-separated floor indexes from FloorSelectorView, sent as the floor filter; it is empty
	 * when no floors are checked.
	 */
	private String mSelFloorIdsString = "";
	/**
	 * Hour and minute are stored from the time picker, but the search builds its time from the
	 * vSearch_starttime text, not from these fields.
	 */
	private int mSelHour;
	private int mSelMinute;
	
	/**
	 * Stays 0 until a building is picked in vBuildingSelectorView.
	 */
	private int mBuildingId;
	private ArrayList<BuildingsBasicData> mBuildingsBasicData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_office_conference_search_activity);
		addActivity(this);
		viewControler = new SparseArray<View>();
		animationController = new AnimationController();
		// initViews must run first because initCallback registers listeners on the views it finds,
		// and toGetBasicData then fills vBuildingSelectorView.
		initViews();
		initCallback();
		toGetBasicData();
	}

	/** 供公用按钮点击关闭当前窗口（finish） */
	private void toBack() {
		finish();
	}

	private void toGetBasicData() {
		// The result is null when the caller sent no extra, and then the building selector is left
		// without data.
		mBuildingsBasicData = (ArrayList<BuildingsBasicData>) getIntent().
				getSerializableExtra(KEY_SEARCH_BASIC_DATA);
		if (mBuildingsBasicData != null) {
			vBuildingSelectorView.setData(mBuildingsBasicData);
		}
	}
	
	private void initCallback() {
		vBuildingSelectorView.setBuildingSelectCallback(new BuildingSelectorView.BuildingSelectCallback() {
			
			@Override
			public void onSelectBuilding(BuildingSelectorView selector, int pickedBuilding) {
				// pickedBuilding is an index into mBuildingsBasicData, and the building id, number
				// and floor list all come from that one entry.
				mBuildingId = mBuildingsBasicData.get(pickedBuilding).getBuildingId();
				mBuildingNum = mBuildingsBasicData.get(pickedBuilding).getBuildingNum();
				vSearch_building.setText(mBuildingNum);
				
				mListFloors = mBuildingsBasicData.get(pickedBuilding).getFloors();
				// A null floor list leaves the floor selector holding whatever data it had before.
				if (mListFloors != null) {
					vFloorSelectorView.setData(mListFloors);
				}
				// After a pick, the building panel fades out over 300 ms and its arrow goes back
				// to pointing down.
				if (vBuildingSelectorView.getVisibility() == View.VISIBLE) {
					animationController.fadeOut(vBuildingSelectorView, 300, 0);
					vBuilding_down_arrow.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				}
			}
		});
		
		calendarView.setOnDayClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The day is shown as four-digit year, month and day joined by dashes, and
				// setScope then limits the time picker to that selected day.
				searchDate = DateFormat.format("yyyy-MM-dd",
						calendarView.getSelectedDay()).toString();
				vSearch_day.setText(searchDate);
				timePickerView.setScope(calendarView.getSelectedDay());
				if (calendarView.getVisibility() == View.VISIBLE) {

					animationController.fadeOut(calendarView, 300, 0);

					animationController.fadeIn(vSearch_day, 600, 100);

					vDate_down_arrow
							.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
					// Closing the calendar here clears the selected-panel marker, the same as the
					// matching branch in onClick.
					current_selected_id = -1;
				}
			}
		});
		seatPickerView.setSeatPickedCallback(new SeatPickerView.SeatPickedCallback() {
			
			@Override
			public void onSeatPicked(int minSeat, int maxSeat) {
				// Stores the range exactly as the picker reports it, and it is used by the next
				// search.
				mSelMinSeat = minSeat;
				mSelMaxSeat = maxSeat;
			}
		});
		vFloorSelectorView.setFloorPickedCallback(new FloorSelectorView.FloorPickedCallback() {
			
			@Override
			public void onFloorPicked(ArrayList<String> checkedfloors,
					ArrayList<String> checkedfloorsIndex) {
				StringBuilder sb = new StringBuilder();
				mSelFloorIdsString = "";
				// Joins the indexes with commas and no trailing comma, so indexes "0", "2" and "5"
				// become "0,2,5".
				for (int i = 0; i < checkedfloorsIndex.size(); i++) {
					mSelFloorIdsString += checkedfloorsIndex.get(i);
					if (i != (checkedfloorsIndex.size() - 1)) {
						mSelFloorIdsString += ",";
					}
				}
				// Display names are joined with a trailing comma that is trimmed below: "1" and
				// "3" give "1,3," and then "1,3". An empty list gives "", which has length 0 and
				// falls to the else branch.
				for (String f : checkedfloors) {
					sb = sb.append(f);
					sb = sb.append(",");
				}
				String tp = sb.toString();
				if (tp.length() > 1) {
					searchFloors = tp.substring(0, tp.length() - 1);
				} else {
					searchFloors = "";
				}
				// Text longer than 33 characters gets a single line break inserted at position 33,
				// so a long floor list wraps onto a second line; text beyond 66 characters gets no
				// further break.
				if (searchFloors.length() > 33) {
					StringBuffer stringBuffer = new StringBuffer(searchFloors);
					stringBuffer.insert(33, "\n");
					searchFloors = stringBuffer.toString();
				}
				vSearch_floors.setText(searchFloors);
			}
		});
	}
	
	private void initViews() {

		title_back_button = (ImageView) findViewById(R.id.title_back_button);
		title_back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toBack();
			}
		});
		// 日期选择控件
		calendarView = (CalendarView) this.findViewById(R.id.datepicker);
		
		seatPickerView = (SeatPickerView) this.findViewById(R.id.seatpicker);
		vFloorSelectorView = (FloorSelectorView) this.findViewById(R.id.floorpicker);

		vSearch_day = (TextView) findViewById(R.id.search_day);
		// Shows the calendar's initially selected day, so a search made without opening the
		// calendar uses that day.
		searchDate = DateFormat.format("yyyy-MM-dd",
				calendarView.getSelectedDay()).toString();
		vSearch_day.setText(searchDate);

		vSearch_starttime = (TextView) findViewById(R.id.search_starttime);

		vSearch_building = (TextView) findViewById(R.id.search_building_num);

		vSearch_floors = (TextView) findViewById(R.id.search_floors);

		vBuildingSelectorView = (BuildingSelectorView) findViewById(R.id.buildingSelectorView1);
		
		vDate_down_arrow = (ImageView) findViewById(R.id.date_down_arrow);

		// The arrow, the title and the day text all route to the same date branch in onClick.
		vDate_down_arrow.setOnClickListener(this);
		
		findViewById(R.id.date_title).setOnClickListener(this);

		findViewById(R.id.search_day).setOnClickListener(this);
		findViewById(R.id.search_buildings_layout).setOnClickListener(this);

		vTime_down_arrow = (ImageView) findViewById(R.id.time_down_arrow);
		
		vBuilding_down_arrow = (ImageView) findViewById(R.id.building_down_arrow);
		
		vFloor_down_arrow = (ImageView) findViewById(R.id.floor_down_arrow);

		search_starttime_layout = (RelativeLayout) findViewById(R.id.search_starttime_layout);
		// 时间选择控件
		timePickerView = (TimePickerView) findViewById(R.id.timepicker);
		// Each pick updates the start-time text. When noneed is false the picker stays open, and
		// only when it is true does the picker fade out and reset its arrow.
		timePickerView.setTimePickedCallback(new TimePickerView.TimePickedCallback() {

			@Override
			public void onTimePicked(TimePickerView view, int hour,
					int minute, String formatedTimeString,boolean noneed) {
				mSelHour = hour;
				mSelMinute = minute;
				vSearch_starttime.setText(formatedTimeString);
				if (noneed == false) {
					return;
				}
				if (timePickerView.getVisibility() == View.VISIBLE) {
					timePickerView.fadeOut(300, 0);
					vTime_down_arrow
							.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
					current_selected_id = -1;
				}			}
		});
		// Limits the time picker to the calendar's initial day, matching what
		// setOnDayClickListener does on later day changes.
		timePickerView.setScope(calendarView.getSelectedDay());
		
		search_floors_layout = (RelativeLayout) findViewById(R.id.search_floors_layout);

		search_starttime_layout.setOnClickListener(this);
		search_floors_layout.setOnClickListener(this);

		// Maps the id of each clickable view to the panel it opens.
		viewControler.put(R.id.date_down_arrow, calendarView);
		viewControler.put(R.id.search_starttime_layout, timePickerView);
		viewControler.put(R.id.search_floors_layout, vFloorSelectorView);
		vSearchButton = (TextView) findViewById(R.id.oa_conference_search);
		vSearchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The id is recorded first, and any branch below that closes a panel resets it to -1.
		current_selected_id = v.getId();

		switch (current_selected_id) {
		// Toggles the calendar: from GONE it fades in and hides the day text, and from VISIBLE it
		// does the reverse. Any other visibility changes nothing. The time and floor panels are
		// then closed if they are open.
		case R.id.date_title:
		case R.id.date_down_arrow:
		case R.id.search_day:
			if (calendarView.getVisibility() == View.GONE) {
				animationController.fadeIn(calendarView, 600, 100);
				animationController.fadeOut(vSearch_day, 300, 100);
				vDate_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_up_selector);
			} else if (calendarView.getVisibility() == View.VISIBLE) {
				animationController.fadeOut(calendarView, 300, 0);
				animationController.fadeIn(vSearch_day, 600, 100);
				vDate_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			if (timePickerView.getVisibility() == View.VISIBLE) {
				timePickerView.fadeOut(300, 0);
				vTime_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			if (vFloorSelectorView.getVisibility() == View.VISIBLE) {
				animationController.fadeOut(vFloorSelectorView, 300, 0);
				vFloor_down_arrow
				.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			break;
		// Toggles the time picker through its own fadeIn and fadeOut, then closes the calendar and
		// floor panels if they are open.
		case R.id.search_starttime_layout:
			if (timePickerView.getVisibility() == View.GONE) {
				timePickerView.fadeIn(600, 100);
				vTime_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_up_selector);
			} else if (timePickerView.getVisibility() == View.VISIBLE) {
				timePickerView.fadeOut(300, 0);
				vTime_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			if (calendarView.getVisibility() == View.VISIBLE) {
				animationController.fadeOut(calendarView, 300, 0);
				animationController.fadeIn(vSearch_day, 600, 100);

				vDate_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			if (vFloorSelectorView.getVisibility() == View.VISIBLE) {
				animationController.fadeOut(vFloorSelectorView, 300, 0);
				vFloor_down_arrow
				.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			break;
		// Toggles the building panel, then closes the calendar and time panels if they are open.
		case R.id.search_buildings_layout:
			if (vBuildingSelectorView.getVisibility() == View.GONE) {
				animationController.fadeIn(vBuildingSelectorView, 600, 100);
				vBuilding_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_up_selector);
			} else if (vBuildingSelectorView.getVisibility() == View.VISIBLE) {
				animationController.fadeOut(vBuildingSelectorView, 300, 0);
				vBuilding_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
			}
			if (calendarView.getVisibility() == View.VISIBLE) {
				animationController.fadeOut(calendarView, 300, 0);
				animationController.fadeIn(vSearch_day, 600, 100);

				vDate_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			if (timePickerView.getVisibility() == View.VISIBLE) {
				timePickerView.fadeOut(300, 0);
				vTime_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			break;
		// Toggles the floor panel, then closes the calendar, time and building panels if any of
		// them is open.
		case R.id.search_floors_layout:
			if (vFloorSelectorView.getVisibility() == View.GONE) {
				animationController.fadeIn(vFloorSelectorView, 600, 100);
				vFloor_down_arrow
				.setBackgroundResource(R.drawable.meeting_office_arrow_up_selector);
			} else if (vFloorSelectorView.getVisibility() == View.VISIBLE) {
				animationController.fadeOut(vFloorSelectorView, 300, 0);
				vFloor_down_arrow
				.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			if (calendarView.getVisibility() == View.VISIBLE) {
				animationController.fadeOut(calendarView, 300, 0);
				animationController.fadeIn(vSearch_day, 600, 100);

				vDate_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			if (timePickerView.getVisibility() == View.VISIBLE) {
				timePickerView.fadeOut(300, 0);
				vTime_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
				current_selected_id = -1;
			}
			if (vBuildingSelectorView.getVisibility() == View.VISIBLE) {
				animationController.fadeOut(vBuildingSelectorView, 300, 0);
				vBuilding_down_arrow
						.setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
			}
			break;
		// A new task is created for each click only when the network is available, and the field
		// then points to the latest one.
		case R.id.oa_conference_search:
			if (NetworkUtil.isNetworkAvaliable(this)) {
				mAsyncToSearchRooms = new AsyncToSearchRooms();
				mAsyncToSearchRooms.execute("");
			} else {
				ToastUtils.toastShow(this, R.string.network_error);
			}
			break;
		}
	}

	/**
	 * The constructor runs on the UI thread inside onClick, so the date and time text are read
	 * there. doInBackground then queries on a worker thread and keeps the response in a field for
	 * onPostExecute.
	 */
	class AsyncToSearchRooms extends AsyncTask<String, Integer, String> {
		private SearchRoomsInfo tSearchRoomsInfo;
		private ArrayList<ConferenceRoom> tListRooms;
		private Long datetime;

		public AsyncToSearchRooms() {
			checkIsTimeOut();
			showProgressDialog();
			String dateStr = vSearch_day.getText().toString();
			String timeStr = vSearch_starttime.getText().toString();
			// Builds the search time from the displayed date and time strings, so the query
			// matches what the user sees.
			datetime = TimeUtil.getDateTime(dateStr, timeStr);
		}

		@Override
		protected String doInBackground(String... arg0) {
			tSearchRoomsInfo = Conference.searchRoomsInfo(mBuildingId,
					mSelFloorIdsString, datetime, mSelMinSeat, mSelMaxSeat);
			// The return value is unused; the response is passed through tSearchRoomsInfo instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the activity is already finishing, the dialog and the results are both left
			// untouched.
			if (isFinishing()) {
				return;
			}
			dismissDialog();
			// Outcomes in order: a null response or a null room list shows the try-again toast, a
			// null result shows a fixed message, a failed result shows the server message, an
			// empty list shows the no-room toast, and otherwise the result screen opens.
			if (tSearchRoomsInfo != null) {
				SimpleResponse tSimpleResponse = tSearchRoomsInfo
						.getResult();
				if (tSimpleResponse != null) {
					if (tSimpleResponse.getSuccess()) {
						tListRooms = (ArrayList<ConferenceRoom>) tSearchRoomsInfo
								.getRooms();
						if (tListRooms != null) {
							if (tListRooms.size() > 0) {
								saveSearchFrom(TYPE_FROM_SEARCH);
								Intent intent = new Intent(
										ConferenceSearchActivity.this,
										ConferenceResultActivity.class);
								intent.putExtra("TYPE_INTENT", ConferenceResultActivity.TYPE_SEARCH);
								intent.putExtra(KEY_SEARCH_BASIC_DATA,
										mBuildingsBasicData);
								// Carries the same criteria that were used for this query, so the
								// result screen gets the building, floor indexes, time and seat
								// range together.
								intent.putExtra("SEARCH_REQUIRE", new ConferenceSearchRequire(
										mBuildingId, mSelFloorIdsString, datetime,
										mSelMinSeat, mSelMaxSeat));
								intent.putExtra("KEY_ROOMS", tListRooms);
								startActivity(intent);
							} else {
								ToastUtils.toastShow(
										ConferenceSearchActivity.this,
										R.string.office_conference_no_room);
							}
						} else {
							ToastUtils.toastShow(ConferenceSearchActivity.this,
									R.string.office_try_again);
						}
					} else {
						ToastUtils.
							toastShow(ConferenceSearchActivity.this, tSimpleResponse.getMessage());
					}
				} else {
					ToastUtils.toastShow(ConferenceSearchActivity.this,
							"错误信息为空");
				}
			} else {
				ToastUtils.toastShow(ConferenceSearchActivity.this,
						R.string.office_try_again);
			}

		}

	}

	@Override
	protected void cancelAsyncTask() {
		// Only a task in the RUNNING state is cancelled, with interruption. A pending or finished
		// task, or a null field before the first search, is left alone.
		if (mAsyncToSearchRooms != null
				&& mAsyncToSearchRooms.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncToSearchRooms.cancel(true);
		}
	}
	
	private AsyncToSearchRooms mAsyncToSearchRooms;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key finishes the activity and is still passed on to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
