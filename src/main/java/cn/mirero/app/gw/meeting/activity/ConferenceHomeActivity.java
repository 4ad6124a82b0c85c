/*
 * Runs the conference home screen, where buttons and a phone shake each start a background fetch
 * and then open another screen with the result. The check-in and my-reservations buttons load the
 * user's bookings into mListMyReserve, then route to check-out, QR scan or the reservation list. A
 * shake, detected on the accelerometer, loads today's bookable rooms and opens the results screen.
 * The search button loads building data for the search screen. Each resume reloads the bookings
 * only to refresh the badge count, and isFinishShaking blocks new shake searches until the current
 * one is handled.
 */
package cn.mirero.app.gw.meeting.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.bean.BookableRoomOfCurrentDay;
import cn.mirero.app.gw.meeting.bean.BuildingsBasicData;
import cn.mirero.app.gw.meeting.bean.ConferenceRoom;
import cn.mirero.app.gw.meeting.bean.MyReservation;
import cn.mirero.app.gw.meeting.bean.Reservation;
import cn.mirero.app.gw.meeting.bean.SimpleResponse;
import cn.mirero.app.gw.meeting.business.Conference;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.meeting.view.BadgeView;
import cn.mirero.app.gw.meeting.zxing.activity.CaptureActivity;
import cn.mirero.app.gw.net.util.NetworkUtil;
import cn.mirero.app.gw.view.util.NotifyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ConferenceHomeActivity
 * @Description: 会议室首页
 * 
 */
public class ConferenceHomeActivity extends OfficeBaseActivity implements View.OnClickListener, SensorEventListener {

	private static final String TAG = "ConferenceActivity";
	/**
	 * Values stored in AsyncToActivity.tType that choose which screen to open once bookings load;
	 * TYPE_INTENT_MYRESERVE is also sent to CaptureActivity as its intent type.
	 */
	private static final int TYPE_INTENT_CHECK = 1;
	private static final int TYPE_INTENT_MYRESERVE = 2;
	private ImageView vBackBtn;
	private ImageView vSearch;
	private TextView vMyreservation;
	private TextView vCheck;
	private TextView vScanner;
	private TextView mUnReadMessageView;
	private AsyncToResult mAsyncToResult;
	private AsyncToActivity mAsyncToActivity;
	private AsyncMyReserveNumUpdate mAsyncMyReserveNumUpdate;
	private AsyncToSearch mAsyncToSearch;
	/**
	 * Written by background tasks and read in onPostExecute; null is treated as "not loaded or
	 * failed" (try-again toast), an empty list as "no reservations".
	 */
	private List<Reservation> mListMyReserve;
	private BadgeView mBadgeView;
	private SensorManager sensorManager = null;
	private Vibrator vibrator = null;
	/**
	 * True when a shake may start a new search; cleared as the shake is accepted and set again
	 * once AsyncToResult reports or the network check fails.
	 */
	private boolean isFinishShaking = true;
	/**
	 * Badge ceiling: counts above this show the capped text instead of the number.
	 */
	private final int MORE_NUMBER = 10;
	/**
	 * Per-axis threshold in m/s²; the accelerometer includes gravity (about 9.8), so a phone lying
	 * still does not pass 15 and only a real shake does.
	 */
	private final int MIN_MOVE_DISTANCE = 15;
	/**
	 * Vibration length in milliseconds given to Vibrator.vibrate as shake feedback.
	 */
	private final int MIN_VIBRATE_TIME = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_office_conference_home_activity);
		addActivity(this);
		initViews();
		// The services are only fetched here; the listener is registered in onResume and removed
		// in onPause.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
	}

	/**
	 * Badge shows the booking count; both a null and an empty list hide it through a count of 0.
	 */
	private void toUpdateMyReserveNum() {
		if (mListMyReserve != null && mListMyReserve.size() > 0) {
			updateUnReadMessageCount(mListMyReserve.size());
		} else {
			updateUnReadMessageCount(0);
		}
	}

	/**
	 * Checks null before empty so a failed load asks the user to retry instead of claiming there
	 * are no bookings.
	 */
	private void toMyReserveActivity() {
		Intent intent;
		if (mListMyReserve != null) {
			if (mListMyReserve.size() > 0) {
				intent = new Intent(ConferenceHomeActivity.this, MyReservationActivity.class);
				intent.putExtra("KEY_INTENT_MYRESERVE", new MyReservation(mListMyReserve));
				startActivity(intent);
			} else {
				ToastUtils.toastShow(ConferenceHomeActivity.this, R.string.office_conference_no_my_reserv);
			}
		} else {
			ToastUtils.toastShow(ConferenceHomeActivity.this, R.string.office_try_again);
		}
	}

	/**
	 * Picks the first action that applies: a pending check-out wins, then check-in via the QR
	 * scanner, else a dialog that check-in is not possible at this time. E.g. with one booking to
	 * check out and two to check in, only index 0 of the check-out list is sent to
	 * ConferenceCheckout.
	 */
	private void toCheckActivity() {
		Reservation tReservationCheckout;
		MyReservation tMyReservation;
		Intent intent;
		if (mListMyReserve != null && mListMyReserve.size() > 0) {
			tMyReservation = new MyReservation(mListMyReserve);
			// 有需要签出的会议
			if (tMyReservation.getCheckOutSize() > 0) {
				// Only the first pending check-out is handled per tap.
				tReservationCheckout = tMyReservation.getListCheckOut().get(0);
				intent = new Intent(ConferenceHomeActivity.this, ConferenceCheckout.class);
				intent.putExtra("KEY_INTENT_TYPE", ConferenceCheckout.TYPE_INTENT_MAIN);
				intent.putExtra("KEY_INTENT_CHECKOUT_RESERVE", tReservationCheckout);
				startActivity(intent);
			} else {
				if (tMyReservation.getCheckInSize() > 0) {
					intent = new Intent(ConferenceHomeActivity.this, CaptureActivity.class);
					intent.putExtra("KEY_INTENT_TYPE", TYPE_INTENT_MYRESERVE);
					intent.putExtra("KEY_INTENT_RESERVE", tMyReservation);
					startActivity(intent);
				} else {
					if (mListMyReserve != null && mListMyReserve.size() > 0) {
						NotifyUtil.getInstance(ConferenceHomeActivity.this).showConfirmDialog(ConferenceHomeActivity.this
								.getString(R.string.office_conference_cannot_checkin_time), ConferenceHomeActivity.this
								.getString(R.string.office_confirm), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								NotifyUtil.getInstance(ConferenceHomeActivity.this).dismissDialog();
							}
						});
					}
				}
			}
		} else if (mListMyReserve == null) {
			ToastUtils.toastShow(ConferenceHomeActivity.this, R.string.office_try_again);
		} else {
			ToastUtils.toastShow(ConferenceHomeActivity.this, R.string.office_conference_no_my_reserv);
		}
	}

	/**
	 * Refreshes bookings for the badge only, with no dialog or navigation, so it runs quietly on
	 * every resume.
	 */
	class AsyncMyReserveNumUpdate extends AsyncTask<String, Integer, String> {

		public AsyncMyReserveNumUpdate() {
			super();
			// Runs on the creating thread before execute, like the other task constructors.
			ConferenceHomeActivity.this.checkIsTimeOut();
		}

		@Override
		protected String doInBackground(String... params) {
			mListMyReserve = Conference.myBooking();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			toUpdateMyReserveNum();
		}

	}

	/**
	 * Loads bookings and then navigates according to tType.
	 */
	class AsyncToActivity extends AsyncTask<String, Integer, String> {

		int tType;

		public AsyncToActivity(int intentType) {
			super();
			ConferenceHomeActivity.this.checkIsTimeOut();
			tType = intentType;
			// Cleared before the fetch so routing never acts on a list from an earlier load.
			mListMyReserve = null;
			// dialog
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			mListMyReserve = Conference.myBooking();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the activity is already finishing, neither the dialog dismissal nor navigation
			// happens.
			if (!ConferenceHomeActivity.this.isFinishing()) {
				dismissDialog();
				// Badge is refreshed before routing so it matches the list just loaded.
				toUpdateMyReserveNum();
				switch (tType) {
					case TYPE_INTENT_CHECK:
						toCheckActivity();
						break;
					case TYPE_INTENT_MYRESERVE:
						toMyReserveActivity();
						break;
				}
			}
		}
	}

	/**
	 * Handles a shake: loads today's bookable rooms and opens the results screen.
	 */
	public class AsyncToResult extends AsyncTask<String, Integer, String> {
		BookableRoomOfCurrentDay tBookableRoomOfCurrentDay;
		ArrayList<ConferenceRoom> rooms;

		public AsyncToResult() {
			super();
			ConferenceHomeActivity.this.checkIsTimeOut();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			tBookableRoomOfCurrentDay = Conference.getBookableRoomOfCurrentDay();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!ConferenceHomeActivity.this.isFinishing()) {
				ConferenceHomeActivity.this.dismissDialog();
				if (tBookableRoomOfCurrentDay != null) {
					SimpleResponse tSimpleResponse = tBookableRoomOfCurrentDay.getResult();
					// On a failed response the server's own message is shown instead of the
					// generic retry text.
					if (tSimpleResponse.getSuccess()) {
						rooms = (ArrayList<ConferenceRoom>) tBookableRoomOfCurrentDay.getRooms();
						// Stops shake detection before leaving so further motion cannot start
						// another search; onResume registers the listener again.
						disableSensor();
						saveSearchFrom(TYPE_FROM_SHAKE);
						Intent intent = new Intent(ConferenceHomeActivity.this, ConferenceResultActivity.class);
						intent.putExtra("TYPE_INTENT", ConferenceResultActivity.TYPE_SHAKE);
						intent.putExtra("KEY_ROOMS", rooms);
						startActivity(intent);
					} else {
						ToastUtils.toastShow(ConferenceHomeActivity.this, tSimpleResponse.getMessage());
					}
				} else {
					ToastUtils.toastShow(ConferenceHomeActivity.this, R.string.office_try_again);
				}
				// Re-arms shake detection for the success, failure and null cases alike.
				isFinishShaking = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableSensor();
		// Reloads on every resume so changes made on other screens, such as a check-in, show in
		// the badge.
		if (NetworkUtil.isNetworkAvaliable(this)) {
			mAsyncMyReserveNumUpdate = new AsyncMyReserveNumUpdate();
			mAsyncMyReserveNumUpdate.execute();
		} else {
			ToastUtils.toastShow(this, R.string.network_error);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		disableSensor();
	}

	private void enableSensor() {
		// SENSOR_DELAY_NORMAL is enough for shake detection; events arrive in onSensorChanged.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void disableSensor() {
		// Unregisters only the accelerometer registration made in enableSensor.
		sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		vBackBtn = (ImageView) findViewById(R.id.title_back_button);
		vScanner = (TextView) findViewById(R.id.scaner);
		vCheck = (TextView) findViewById(R.id.checkin);
		vSearch = (ImageView) findViewById(R.id.title_conference_search_button);
		vMyreservation = (TextView) findViewById(R.id.mreservation_nav);
		mUnReadMessageView = (TextView) findViewById(R.id.rl_unread_message);
		vBackBtn.setOnClickListener(this);
		vScanner.setOnClickListener(this);
		vCheck.setOnClickListener(this);
		vSearch.setOnClickListener(this);
		vMyreservation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case matches a view wired in initViews; network-dependent actions check
		// connectivity first and toast instead of starting a task.
		int resId = v.getId();
		Intent intent;
		switch (resId) {
		// 返回
			case R.id.title_back_button:
				finish();
				break;
			// 预定
			case R.id.title_conference_search_button:
				if (NetworkUtil.isNetworkAvaliable(this)) {
					mAsyncToSearch = new AsyncToSearch();
					mAsyncToSearch.execute();
				} else {
					ToastUtils.toastShow(this, R.string.network_error);
				}
				break;
			// 扫描会议室编号
			case R.id.scaner:
				intent = new Intent(ConferenceHomeActivity.this, CaptureActivity.class);
				// The scanner opens in plain scan mode with no reservation data, unlike the
				// check-in route.
				intent.putExtra("KEY_INTENT_TYPE", CaptureActivity.TYPE_INTENT_SCAN);
				startActivity(intent);
				break;
			// 签入
			case R.id.checkin:
				if (NetworkUtil.isNetworkAvaliable(this)) {
					mAsyncToActivity = new AsyncToActivity(TYPE_INTENT_CHECK);
					mAsyncToActivity.execute();
				} else {
					ToastUtils.toastShow(this, R.string.network_error);
				}
				break;
			// 我的预定
			case R.id.mreservation_nav:
				if (NetworkUtil.isNetworkAvaliable(this)) {
					mAsyncToActivity = new AsyncToActivity(TYPE_INTENT_MYRESERVE);
					mAsyncToActivity.execute();
				} else {
					ToastUtils.toastShow(this, R.string.network_error);
				}
				break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int acc) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		// Example: values (3, 9.8, 2) stay below 15 on every axis and are ignored; (18, 9.8, 2)
		// passes on the x axis and starts a search.
		if (isFinishShaking && sensorType == Sensor.TYPE_ACCELEROMETER
				&& (Math.abs(values[0]) > MIN_MOVE_DISTANCE || Math.abs(values[1]) > MIN_MOVE_DISTANCE || Math
						.abs(values[2]) > MIN_MOVE_DISTANCE)) {
			// Cleared before the network check so the stream of sensor events during one shake
			// starts only one task.
			isFinishShaking = false;
			if (NetworkUtil.isNetworkAvaliable(this)) {
				vibrator.vibrate(MIN_VIBRATE_TIME);
				mAsyncToResult = new AsyncToResult();
				mAsyncToResult.execute("");
			} else {
				// No task will run to re-arm detection, so it is reset here.
				isFinishShaking = true;
				ToastUtils.toastShow(this, R.string.network_error);
			}
		}
	}

	@Override
	protected void cancelAsyncTask() {
		// Only RUNNING tasks are cancelled; a cancelled task gets onCancelled instead of
		// onPostExecute, so its navigation never happens.
		if (mAsyncToResult != null && mAsyncToResult.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncToResult.cancel(true);
		}
		if (mAsyncToActivity != null && mAsyncToActivity.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncToActivity.cancel(true);
		}
		if (mAsyncToSearch != null && mAsyncToSearch.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncToSearch.cancel(true);
		}
		if (mAsyncMyReserveNumUpdate != null
				&& mAsyncMyReserveNumUpdate.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncMyReserveNumUpdate.cancel(true);
		}
	}

	/**
	 * Creates the badge on first use, anchored top-right on mUnReadMessageView. Example: 12 shows
	 * the capped string built with 10, 3 shows "3", 0 hides it.
	 */
	private void updateUnReadMessageCount(int unReadMessageCount) {
		if (mBadgeView == null) {
			mBadgeView = new BadgeView(this, mUnReadMessageView);
			mBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		}

		if (unReadMessageCount > 0) {
			if (unReadMessageCount > MORE_NUMBER) {
				mBadgeView.setText(getString(R.string.office_unread_message_count, MORE_NUMBER));
			} else {
				mBadgeView.setText(Integer.toString(unReadMessageCount));
			}
			mBadgeView.show();
		} else {
			mBadgeView.hide();
		}
	}

	@Override
	public void onBackPressed() {
		// Cancels pending fetches first so none opens a screen after the user has left.
		cancelAsyncTask();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// android 返回键功能
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes on key down, and the event still goes on to the base class.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels the application-wide auto-login when this screen is destroyed.
		OaApplication.getInstance().cancelAutoLogin();
		super.onDestroy();
	}

	/**
	 * Loads building data for the search screen; unlike the other tasks it shows its progress
	 * dialog in onPreExecute rather than in the constructor.
	 */
	class AsyncToSearch extends AsyncTask<String, Integer, String> {
		ArrayList<BuildingsBasicData> mBuildingsBasicData = null;

		public AsyncToSearch() {
			super();
			ConferenceHomeActivity.this.checkIsTimeOut();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// dialog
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

			if (!ConferenceHomeActivity.this.isFinishing()) {
				// dialog
				dismissDialog();
				// A null result is treated as failure and asks the user to retry.
				if (mBuildingsBasicData != null) {
					Intent intent = new Intent(ConferenceHomeActivity.this, ConferenceSearchActivity.class);
					intent.putExtra("KEY_SEARCH_BASIC_DATA", mBuildingsBasicData);
					startActivity(intent);
				} else {
					ToastUtils.toastShow(ConferenceHomeActivity.this,
							ConferenceHomeActivity.this.getString(R.string.office_try_again));
				}
			}
		}
	}

}
