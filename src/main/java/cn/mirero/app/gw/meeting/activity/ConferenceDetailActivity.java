/*
 * Shows one meeting room's details and its list of time slots, using a RoomDetail passed in the
 * launching Intent under KEY_ROOM_DETAIL. onCreate binds the views, reads the room and its slots,
 * and fills the header with today's weekday and date, the building and room label, the seat count
 * and the equipment icons. It attaches TimesListAdapter only when slots exist. Each row shows a
 * time range plus either a booker's name with a complaint action, or a free duration with a
 * booking action. Tapping the action opens ConferenceBooking or ComplaintActivity with the room
 * data and closes this screen; the adapter reads mTimes, mRoom and mRoomDetail from the enclosing
 * activity.
 */
package cn.mirero.app.gw.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.bean.ConferenceRoom;
import cn.mirero.app.gw.meeting.bean.RoomDetail;
import cn.mirero.app.gw.meeting.util.DateUtil;
import cn.mirero.app.gw.meeting.util.ImageUtils;
import cn.mirero.app.gw.meeting.util.TextUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Name: ConferenceDetailActivity Comment:会议室详情
 */
public class ConferenceDetailActivity extends OfficeBaseActivity {
	private static final String TAG = "ConferenceDetailActivity";

	public static final String KEY_ROOM_DETAIL = "KEY_ROOM_DETAIL";

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one; Calendar numbers Sunday as 1, so Sunday maps to
	 * index 0, matching this order.
	 */
	private static final String[] weekdays = new String[] { "星期日", "星期一",
		"星期二", "星期三", "星期四", "星期五", "星期六" };

	private List<RoomDetail.DayFreeTimeline> mTimes;

	private ImageView backBtn;
	private ImageView video;
	private ImageView phone;
	private ImageView projection;
	private ListView timelist;

	private RoomDetail mRoomDetail;
	private ConferenceRoom mRoom;

	private TextView week;
	private TextView day;
	private TextView info;
	private TextView capacity;

	private int roomId;
	private long startTime;
	private String scannerResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.meeting_office_conference_detail_activity);

		addActivity(this);

		initBack();
		initViews();

		Intent intent = getIntent();
		// Null when the extra is absent; mRoom and mTimes then stay null, so neither the header
		// nor the list gets filled.
		mRoomDetail = (RoomDetail) intent.getSerializableExtra(KEY_ROOM_DETAIL);

		if (mRoomDetail != null) {
			mRoom = mRoomDetail.getRoom();

			mTimes = mRoomDetail.getTimes();
		}

		if (mRoom != null) {

			// 填充顶部信息
			initWeekAndDay();

			String ri = new StringBuilder().append(mRoom.buildingNum)
			.append("  ").append(mRoom.roomNum).toString();
			// TextUtil.setBold is applied to characters 0 to 2 of the label; for building "A1" and
			// room "305" the text is "A1  305" and that range covers "A1".
			SpannableString sps = TextUtil.setBold(ri, 0, 2, 17);
			info.setText(sps);

			String roomcp = mRoom.seatsCount + "人";
			int len = roomcp.length();

			// For seatsCount 12 the text is "12人" with len 3, so TextUtil.setSize targets only the
			// final character 人 (range 2 to 3).
			SpannableString s = TextUtil.setSize(roomcp, len - 1, len, 34);

			capacity.setText(s);

			// 设置参数
			ImageUtils.setBackground(video, R.id.room_video, mRoom.isHasVideo);
			ImageUtils.setBackground(phone, R.id.room_phone, mRoom.isHasPhone);
			ImageUtils.setBackground(projection, R.id.room_projection,
					mRoom.isHasProjection);

		}

		// With an empty or absent slot list, no adapter is set and the list shows nothing.
		if (mTimes != null && mTimes.size() > 0) {
			timelist.setAdapter(new TimesListAdapter(this));
		}

	}

	private void toBack() {
		finish();

	}

	private void initWeekAndDay() {
		Date d = new Date();

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.get(Calendar.DAY_OF_WEEK);

		// 获得星期几
		String weekStr = weekdays[c.get(Calendar.DAY_OF_WEEK) - 1];

		SpannableString ss = TextUtil.setBold(weekStr, 0, weekStr.length(), 17);

		week.setText(ss);

		// Calendar.MONTH is zero-based, hence the +1; March 5 gives "3月5日".
		day.setText(new StringBuilder()
				.append(c.get(Calendar.MONTH) + 1).append("月")
				.append(c.get(Calendar.DAY_OF_MONTH)).append("日").toString());
	}

	private void initViews() {
		week = (TextView) findViewById(R.id.room_detail_week);
		day = (TextView) findViewById(R.id.room_detail_day);
		info = (TextView) findViewById(R.id.room_detail_info);
		capacity = (TextView) findViewById(R.id.room_detail_capacity);

		video = (ImageView) findViewById(R.id.room_detail_video);
		phone = (ImageView) findViewById(R.id.room_detail_phone);
		projection = (ImageView) findViewById(R.id.room_detail_projection);

		timelist = (ListView) findViewById(R.id.room_detail_timelist);

	}

	private void initBack() {
		backBtn = (ImageView) findViewById(R.id.title_back_button);
		// The title back button and the hardware back key both end in toBack.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toBack();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the activity on the back key, then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	class TimesListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private String starttime;
		private String endtime;

		public TimesListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the outer activity's mTimes on every call.
			return mTimes != null ? mTimes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mTimes != null ? mTimes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when convertView is null, and its
			// ViewHolder is kept in the view's tag.
			final RoomDetail.DayFreeTimeline ct = mTimes.get(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.meeting_office_conference_detail_listitem,
						null);
				holder.timeinterval = (TextView) convertView
						.findViewById(R.id.conference_datail_timeinterval);
				holder.freeorgname = (TextView) convertView
						.findViewById(R.id.conference_datail_freeorgname);
				// Saves the layout's own text colors on first inflation, so a recycled row turned
				// black for a booked slot can be restored when it shows a free slot.
				holder.freeorgnameColors = holder.freeorgname.getTextColors();
				holder.bookortousu = (TextView) convertView
						.findViewById(R.id.conference_datail_bookortousu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			starttime = DateUtil.formatTime(ct.freeStartTime);
			endtime = DateUtil.formatTime(ct.freeEndTime);

			holder.timeinterval.setText("");
			holder.timeinterval.setText(starttime + " - " + endtime);

			// A non-empty userRealName marks the slot as booked.
			if (ct.userRealName.length() > 0) {
				holder.freeorgname.setTextColor(Color.BLACK);
				holder.freeorgname.setText(ct.userRealName);
				holder.bookortousu.setText("投诉");
			} else {
				holder.freeorgname.setTextColor(holder.freeorgnameColors);
				holder.bookortousu.setText("预定");

				// The third argument selects the part returned: 0 for hours, 1 for minutes.
				int h = DateUtil.getTimeInterval(ct.freeStartTime,
						ct.freeEndTime, 0);
				int m = DateUtil.getTimeInterval(ct.freeStartTime,
						ct.freeEndTime, 1);

				String hStr = "空闲 " + h + "小时";

				TextUtil.setSize(hStr, hStr.indexOf("小"), hStr.length(), 17);

				// Minutes below ten are zero-padded: h=1, m=5 gives "空闲 1小时 05分".
				String mStr = m < 10 ? " 0" + m + "分" : " " + m + "分";

				String Str = hStr + mStr;

				SpannableString ss = new SpannableString(Str);

				// In "空闲 1小时 05分", 小 is at index 4 and 时 at 5, so this span covers 4 to 6 ("小时");
				// the next span covers 分 to the end. Both use 12 dip.
				ss.setSpan(new AbsoluteSizeSpan(12, true), Str.indexOf("小"),
						Str.indexOf("时") + 1, 34);

				ss.setSpan(new AbsoluteSizeSpan(12, true), Str.indexOf("分"),
						Str.length(), 17);

				holder.freeorgname.setText("");
				holder.freeorgname.setText(ss);
			}

			// A fresh listener is set on each bind so it captures this row's ct; the action is
			// chosen from the button's current text.
			holder.bookortousu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v instanceof TextView) {

						TextView view = (TextView) v;

						String t = view.getText().toString();

						if ("预定".equals(t)) {
							Intent intent = new Intent(
									ConferenceDetailActivity.this,
									ConferenceBooking.class);

							intent.putExtra("KEY_SOURCE", ConferenceBooking.VALUE_SOURCE_SCANDETAIL);

							intent.putExtra(KEY_ROOM_DETAIL, mRoomDetail);

							// The chosen slot's times are written into the shared mRoom before it
							// goes into the Intent, so the booking screen receives this slot's
							// range.
							mRoom.setFreeStartTime(ct.freeStartTime);
							mRoom.setFreeEndTime(ct.freeEndTime);

							intent.putExtra("KEY_CURRENT_ROOM", mRoom);

							intent.putExtra("KEY_START_TIME ", ct.freeStartTime);
							intent.putExtra("KEY_END_TIME", ct.freeEndTime);

							startActivity(intent);
							finish();
						} else if ("投诉".equals(t)) {
							Intent intent = new Intent(
									ConferenceDetailActivity.this,
									ComplaintActivity.class);
							// Like the booking branch, this starts the next screen and then
							// finishes this one.
							intent.putExtra(KEY_ROOM_DETAIL, mRoomDetail);
							intent.putExtra("KEY_ROOMID", mRoom.getRoomId());
							intent.putExtra("KEY_BOOKINGID", ct.getBookingId());

							startActivity(intent);

							finish();

						}

					}
				}
			});

			return convertView;
		}

		/**
		 * Holds one row's views plus the name view's original colors.
		 */
		private class ViewHolder {
			TextView timeinterval;
			TextView freeorgname;
			ColorStateList freeorgnameColors;
			TextView bookortousu;
		}

	}

}
