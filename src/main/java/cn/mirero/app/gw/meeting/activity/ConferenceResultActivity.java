/*
 * Shows a list of conference rooms handed in through the launching intent, reached either from a
 * shake or from a search, as set by the TYPE_INTENT extra. onCreate reads the extras first, then
 * builds the header count, the list adapter, the notification banner and the title buttons from
 * them. The refresh task reruns the stored search on a background thread, swaps in the returned
 * list and redraws the count. The search task fetches building data and opens the search screen. A
 * row tap opens the booking screen with the room and the current search context.
 */
package cn.mirero.app.gw.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.bean.BuildingsBasicData;
import cn.mirero.app.gw.meeting.bean.ConferenceRoom;
import cn.mirero.app.gw.meeting.bean.ConferenceSearchRequire;
import cn.mirero.app.gw.meeting.bean.SearchRoomsInfo;
import cn.mirero.app.gw.meeting.bean.SimpleResponse;
import cn.mirero.app.gw.meeting.business.Conference;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.meeting.view.RoomDetailView;
import cn.mirero.app.gw.net.util.NetworkUtil;

import java.util.ArrayList;

public class ConferenceResultActivity extends OfficeBaseActivity implements
		OnClickListener {

	/* 摇一摇搜索 和 搜索 来区分type*/
	public static final String TYPE_INTENT = "TYPE_INTENT";
	public static final int TYPE_SHAKE = 0;
	public static final int TYPE_SEARCH = 1;

	/* ConferenceRoom 列表*/
	private static final String TAG = "ConferenceResultActivity";
	public static final String KEY_ROOMS = "KEY_ROOMS";
	public static final String KEY_SEARCH_REQUIRE = "SEARCH_REQUIRE";

	/*先定义UI元素*/
	private ImageView backBtn, vRefresh, vSearch;
	private SharedPreferences pref;

	/**
	 * Shared by the adapter and the refresh task; the adapter reads this field directly, so
	 * reassigning it and calling notifyDataSetChanged is enough to show a new list.
	 */
	private ArrayList<ConferenceRoom> mListRooms;
	private View vNotificationCancelLayout, vNotificationLayout;
	private TextView totalRoom;
	private ListView detailListview;
	private RoomListAdapter mRoomListAdapter;

	/**
	 * Feeds the header text built in initTotalRoom, so it must be updated before that method is
	 * called again.
	 */
	private int roomCount;

	private AsyncToReSearchRooms mAsyncToReSearchRooms;// 重新查询会议室
	private AsyncToSearch mAsyncToSearch;
	/**
	 * Only set for the search entry type; it stays null for shake entries.
	 */
	private ConferenceSearchRequire mConferenceSearchRequire;

	/*根据Type对应的BuildingsBasicData*/
	private ArrayList<BuildingsBasicData> mBuildingsBasicData;
	/**
	 * Defaults to TYPE_SHAKE when the intent carries no type extra.
	 */
	private int mIntentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_office_conference_shakedetail_activity);
		addActivity(this);
		vSearch = (ImageView) findViewById(R.id.title_conference_search_button);
		vSearch.setOnClickListener(this);
		vSearch.setVisibility(View.GONE);

		vRefresh = (ImageView) findViewById(R.id.title_refresh_button);
		vRefresh.setOnClickListener(this);
		vRefresh.setVisibility(View.GONE);

		vNotificationLayout = findViewById(R.id.layout_notification);
		vNotificationLayout.setVisibility(View.GONE);

		// initRooms must run after the title buttons are found, because it changes their
		// visibility. It must also run before initTotalRoom and initNotification, which read
		// roomCount and mIntentType.
		initRooms();
		initBack();
		initTotalRoom();

		initList();
		initNotification();
		// Runs last, so the visibility it sets overrides the earlier setting made from initRooms.
		initSearchOrRefreshView();
	}

	/**
	 * 根据进入方式，设置Search 和 refresh View的Visiablity
	 */
	private void initSearchOrRefreshView() {
		// Any value other than the two known types leaves both buttons as they were.
		int fromPage = getResultFromValue();
		if (fromPage == TYPE_SHAKE) {
			vRefresh.setVisibility(View.VISIBLE);
			vSearch.setVisibility(View.GONE);
		} else if (fromPage == TYPE_SEARCH) {
			vRefresh.setVisibility(View.GONE);
			vSearch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化通知栏，若是摇一摇 且 关闭时候保存为true 则显示为不显示
	 */
	private void initNotification() {
		// The banner is shown for shake entries until the user closes it once; the stored flag
		// then hides it on every later visit.
		pref = getSharedPreferences("conferenceconfig", MODE_PRIVATE);
		boolean tIsClose = pref.getBoolean("closenotification", false);

		if (mIntentType == TYPE_SHAKE) {
			if (!tIsClose) {
				vNotificationLayout.setVisibility(View.VISIBLE);
				vNotificationCancelLayout = findViewById(R.id.layout_notification_cancel);
				vNotificationCancelLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// commit writes synchronously, so the flag is saved before the
								// banner hides.
								pref.edit().putBoolean("closenotification",
										true).commit();
								vNotificationLayout.setVisibility(View.GONE);
							}
						});
			} else {
				vNotificationLayout.setVisibility(View.GONE);
			}
		}
	}

	private void toBack() {
		finish();
	}

	/**
	 * 初始化数量 并设置String
	 */
	private void initTotalRoom() {
		totalRoom = (TextView) findViewById(R.id.detail_totalroom);
		// Example: with 12 rooms the text is the four-character prefix, then "12", then the rest.
		// The span starts at index 4 and ends at indexOf("个"), which is 6. Only the digits get the
		// colour, whatever their length.
		String text = "当前共有" + roomCount + "个会议室可预定";
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		ForegroundColorSpan span = new ForegroundColorSpan(
				Color.parseColor("#DF5138"));
		spannable.setSpan(span, 4, text.indexOf("个"),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		totalRoom.setText(spannable);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化会议室列表
	 */
	private void initList() {
		detailListview = (ListView) findViewById(R.id.detail_list);
		mRoomListAdapter = new RoomListAdapter(this);
		detailListview.setAdapter(mRoomListAdapter);
	}

	private void initBack() {
		backBtn = (ImageView) findViewById(R.id.title_back_button);
		backBtn.setOnClickListener(this);
	}

	/**
	 * 根据intent的信息初始化 不同的RoomArray
	 */
	@SuppressWarnings("unchecked")
	private void initRooms() {
		Intent intent = getIntent();
		// Search entries also carry the building data and the search requirement, which are passed
		// on to the booking screen.
		mIntentType = intent.getIntExtra(TYPE_INTENT, TYPE_SHAKE);
		if (mIntentType == TYPE_SHAKE) {
			setButtonForShake();

		} else if (mIntentType == TYPE_SEARCH) {
			mBuildingsBasicData = (ArrayList<BuildingsBasicData>) intent
					.getSerializableExtra("KEY_SEARCH_BASIC_DATA");
			mConferenceSearchRequire = (ConferenceSearchRequire) intent
					.getSerializableExtra(KEY_SEARCH_REQUIRE);
			setButtonForSearch();
		}
		// The KEY_ROOMS extra must be present, because size() is called on the result.
		mListRooms = (ArrayList<ConferenceRoom>) intent
				.getSerializableExtra(KEY_ROOMS);

		roomCount = mListRooms.size();
	}

	private void setButtonForShake() {
		vRefresh.setVisibility(View.GONE);
		vSearch.setVisibility(View.VISIBLE);
	}

	private void setButtonForSearch() {
		vSearch.setVisibility(View.GONE);
		vRefresh.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_button:
			toBack();
			break;

		case R.id.title_conference_search_button:
			// Both network buttons check connectivity first and show a toast instead of starting a
			// task when offline.
			if (NetworkUtil.isNetworkAvaliable(ConferenceResultActivity.this)) {
				mAsyncToSearch = new AsyncToSearch();
				mAsyncToSearch.execute("");
			} else {
				ToastUtils.toastShow(ConferenceResultActivity.this,
						R.string.network_error);
			}
			break;
		case R.id.title_refresh_button:// 这里是进行查询另一个列表
			if (NetworkUtil.isNetworkAvaliable(ConferenceResultActivity.this)) {
				mAsyncToReSearchRooms = new AsyncToReSearchRooms();
				mAsyncToReSearchRooms.execute("");
			} else {
				ToastUtils.toastShow(ConferenceResultActivity.this,
						R.string.network_error);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void cancelAsyncTask() {
		// Only tasks currently running are cancelled; a task still pending or already finished is
		// left alone.
		if (mAsyncToReSearchRooms != null
				&& mAsyncToReSearchRooms.getStatus() == Status.RUNNING) {
			mAsyncToReSearchRooms.cancel(true);
		}

		if (mAsyncToSearch != null
				&& mAsyncToSearch.getStatus() == Status.RUNNING) {
			mAsyncToSearch.cancel(true);
		}
	}

	/**
	 * 对重新查询两种类型的会议室的列表异步处理
	 */
	class AsyncToReSearchRooms extends AsyncTask<String, Integer, String> {
		SearchRoomsInfo tSearchRoomsInfo;

		/**
		 * The constructor runs on the thread that creates the task, the UI thread in onClick, so
		 * the progress dialog is shown before execute.
		 */
		public AsyncToReSearchRooms() {
			checkIsTimeOut();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// The five search fields of the stored requirement are passed straight to the service
			// call. Without a stored requirement, the task cancels itself, and AsyncTask then
			// calls onCancelled instead of onPostExecute.
			if (mConferenceSearchRequire != null) {
				tSearchRoomsInfo = Conference.searchRoomsInfo(
						mConferenceSearchRequire.getBuildingId(),
						mConferenceSearchRequire.getFloorId(),
						mConferenceSearchRequire.getStartTime(),
						mConferenceSearchRequire.getMinSeat(),
						mConferenceSearchRequire.getMaxSeat());

			} else {
				if (getStatus() == Status.RUNNING) {
					cancel(true);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Returns early when the activity is closing, so no views or toasts are touched.
			if (isFinishing()) {
				return;
			} else {
				dismissDialog();
				// There are four outcomes. A null response, or a successful one with a null list,
				// shows "try again". A failed response shows the server's message. An empty list
				// shows "no room". Otherwise the new rows are drawn.
				if (tSearchRoomsInfo != null) {
					SimpleResponse tSimpleResponse = tSearchRoomsInfo
							.getResult();
					if (tSimpleResponse.getSuccess()) {
						mListRooms = (ArrayList<ConferenceRoom>) tSearchRoomsInfo
								.getRooms();
						mRoomListAdapter.notifyDataSetChanged();
						// A null list counts as zero, so the header still redraws without error.
						roomCount = mListRooms != null ? mListRooms.size() : 0;
						initTotalRoom();
						if (mListRooms != null) {
							if (mListRooms.size() > 0) {
								mRoomListAdapter.notifyDataSetChanged();
							} else {
								ToastUtils
										.toastShow(ConferenceResultActivity.this,
												R.string.office_conference_no_room);
							}
						} else {
							ToastUtils.toastShow(ConferenceResultActivity.this,
									R.string.office_try_again);
						}
					} else {
						ToastUtils.toastShow(ConferenceResultActivity.this,
								tSimpleResponse.getMessage());
					}
				} else {
					ToastUtils.toastShow(ConferenceResultActivity.this,
							R.string.office_try_again);
				}

			}
		}

	}

	/**
	 * 搜索按钮的异步操作
	 */
	class AsyncToSearch extends AsyncTask<String, Integer, String> {
		/**
		 * This field shadows the activity field of the same name, so the search screen receives
		 * freshly fetched data.
		 */
		ArrayList<BuildingsBasicData> mBuildingsBasicData = null;

		public AsyncToSearch() {
			checkIsTimeOut();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			mBuildingsBasicData = Conference.getBuildingsBasicData();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			} else {
				dismissDialog();
				if (mBuildingsBasicData != null) {
					Intent intent = new Intent(ConferenceResultActivity.this,
							ConferenceSearchActivity.class);
					intent.putExtra(
							"KEY_SEARCH_BASIC_DATA",
							mBuildingsBasicData);
					// This screen closes after it starts the search screen, so it does not stay in
					// the back stack.
					startActivity(intent);
					ConferenceResultActivity.this.finish();
				} else {
					ToastUtils
							.toastShow(
									ConferenceResultActivity.this,
									ConferenceResultActivity.this
											.getString(R.string.office_try_again));

				}

			}
		}
	}

	// 会议室列表
	class RoomListAdapter extends BaseAdapter {

		private Context context;

		public RoomListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null or empty list both report zero rows.
			return mListRooms == null || mListRooms.size() == 0 ? 0
					: mListRooms.size();
		}

		@Override
		public ConferenceRoom getItem(int position) {

			// Relies on the ListView only asking for positions below getCount.
			return mListRooms != null ? ConferenceResultActivity.this.mListRooms
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new RoomDetailView is inflated only when there is no recycled view; recycled views
			// carry their holder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = new RoomDetailView(context,
						R.layout.meeting_office_conference_roomdetail_listitem_view);
				holder.roomdetailview = (RoomDetailView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (getCount() > 0) {
				final ConferenceRoom cr = getItem(position);
				holder.roomdetailview.setData(cr);
				// The listener is rebound on every bind, so a recycled view opens the room now
				// shown, not the one it held earlier.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ConferenceResultActivity.this,
								ConferenceBooking.class);
						intent.putExtra("KEY_CURRENT_ROOM", cr);
						intent.putExtra("KEY_START_TIME ",
								cr.freeStartTime);
						intent.putExtra("KEY_END_TIME",
								cr.freeEndTime);

						// The building data and requirement are only sent for search entries; for
						// shake entries, the booking screen gets just the room, its free times and
						// the list.
						if (mIntentType == TYPE_SEARCH) {
							intent.putExtra(
									"KEY_SEARCH_BASIC_DATA",
									mBuildingsBasicData);

							intent.putExtra(
									ConferenceResultActivity.KEY_SEARCH_REQUIRE,
									mConferenceSearchRequire);
						}
						intent.putExtra(ConferenceResultActivity.KEY_ROOMS,
								mListRooms);
						startActivity(intent);
					}
				});
			}

			return convertView;
		}

		private class ViewHolder {
			RoomDetailView roomdetailview;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back, then still passes the event to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
