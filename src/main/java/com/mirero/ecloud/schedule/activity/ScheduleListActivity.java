/*
 * Shows the user's schedules, either from a chosen day onward or only the unread ones. onCreate
 * sets startDay to midnight of the day passed in the intent, or of today, and wires the date
 * picker and the tabs. Both change startDay or readTag and then call reload. reload queries
 * ScheduleDAO with the day's start in seconds and replaces the contents of scheduleModels in
 * place, so the adapter holding that list only needs a notify. onResume and onPause switch the
 * in_schedule_screen preference. The service callback reloads the list on the UI thread for every
 * schedule notice or deletion.
 */
package com.mirero.ecloud.schedule.activity;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IScheduleNoticeCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ScheduleDAO;
import com.mirero.ecloud.ui.ScheduleScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日程列表：从所选日期（通知带来的 year/month/day，默认今天）起的日程，或全部未读日程。
 * 点一条打开详情并记为已读，长按进入日程的讨论组，标题栏按钮新建日程。
 * 在前台时偏好 in_schedule_screen 为 true，服务据此不再弹日程通知；收到日程通知时刷新。
 */
public class ScheduleListActivity extends BaseActivity implements ScheduleScreen {

	public static final String TAG = "ScheduleListActivity";

	/**
	 * The adapter holds this same instance. loadSchedule refills it rather than replacing it.
	 */
	private ArrayList<ScheduleModel> scheduleModels = new ArrayList<ScheduleModel>();
	private ScheduleAdapter adapter;
	private TextView dateText;
	private RadioGroup tabGroup;
	/**
	 * Always at midnight of the shown day. Its time in seconds is the lower bound of the query.
	 */
	private Calendar startDay = Calendar.getInstance();
	/** 1 按日期列出，0 只列未读 */
	private int readTag = 1;
	private SharedPreferences mPrefs;
	private ICommunicationService iCommunicationService;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list);
		// The preference file is named by the package-name string, so other components can open
		// the same file by that name.
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.schedule_title);
		setFunctionText(getString(R.string.schedule_new));
		Intent intent = getIntent();
		// The day is taken from the intent only when a "year" extra is present. A missing month or
		// day falls back to today's. The month is 0-based, as in Calendar.
		if (intent.hasExtra("year")) {
			startDay.set(intent.getIntExtra("year", startDay.get(Calendar.YEAR)),
					intent.getIntExtra("month", startDay.get(Calendar.MONTH)),
					intent.getIntExtra("day", startDay.get(Calendar.DAY_OF_MONTH)));
		}
		// Truncating to midnight makes the list start at the beginning of the day rather than at
		// the current time.
		startDay.set(Calendar.HOUR_OF_DAY, 0);
		startDay.set(Calendar.MINUTE, 0);
		startDay.set(Calendar.SECOND, 0);
		dateText = (TextView) findViewById(R.id.schedule_date_tv);
		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(ScheduleListActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// Only the date changes. The time stays at midnight from onCreate.
						startDay.set(year, month, day);
						reload();
					}
				}, startDay.get(Calendar.YEAR), startDay.get(Calendar.MONTH), startDay.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		tabGroup = (RadioGroup) findViewById(R.id.schedule_tab_rg);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The unread tab gives readTag 0. Any other checked button gives 1. reload also
				// hides the date text for 0.
				setReadTag(checkedId == R.id.schedule_tab_unread ? 0 : 1);
				reload();
			}
		});
		ListView listView = (ListView) findViewById(R.id.schedule_lv);
		listView.setEmptyView(findViewById(R.id.schedule_empty_tv));
		adapter = new ScheduleAdapter(this, scheduleModels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScheduleModel model = scheduleModels.get(position);
				// Marks the row read in the database and in memory, so it is no longer bold even
				// before the next reload.
				if (model.getReadFlag() == 0) {
					ScheduleDAO.getInstance().updateUnreadSchedule(model.getScheduleId(), 1, userid);
					model.setReadFlag(1);
				}
				Intent intent = new Intent(ScheduleListActivity.this, ScheduleDetailActivity.class);
				intent.putExtra("schedule_id", model.getScheduleId());
				intent.putExtra("readtag", getReadTag());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startChat(scheduleModels.get(position));
				// Returning true consumes the long press, so the item click does not also open the
				// details.
				return true;
			}
		});
		bindService(new Intent(this, CommunicationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// commit() writes at once, so the flag is already true when a notice arrives after this.
		mPrefs.edit().putBoolean("in_schedule_screen", true).commit();
		// Reloading on every resume picks up changes made in the detail and publish screens.
		reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPrefs.edit().putBoolean("in_schedule_screen", false).commit();
		// the schedules shown are read once the list is left (an opened one already is): the schedule chat's unread count clears
		if (isFinishing()) {
			for (ScheduleModel model : scheduleModels) {
				ScheduleDAO.getInstance().updateUnreadSchedule(model.getScheduleId(), 1, userid);
			}
		}
		// Runs on every pause, including when another screen covers this one.
		ChatDAO.getInstance().updateMessageRead(ChatDAO.SCHEDULE_CHATID, userid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterScheduleNotice(scheduleNoticeCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(serviceConnection);
	}

	private void reload() {
		// The date text is updated even in unread mode, where it is hidden.
		dateText.setText(dateFormat.format(startDay.getTime()));
		dateText.setVisibility(readTag == 0 ? View.GONE : View.VISIBLE);
		ArrayList<ScheduleModel> list = new ArrayList<ScheduleModel>();
		// Results go into a fresh list first. loadSchedule then copies them into the list the
		// adapter shows.
		ScheduleDAO.getInstance().loadSchedule(startDay.getTimeInMillis() / 1000, readTag, 0, userid, list);
		loadSchedule(list);
	}

	@Override
	public ArrayList<ScheduleModel> getScheduleModels() {
		return scheduleModels;
	}

	@Override
	public void loadSchedule(ArrayList<ScheduleModel> data) {
		// Clearing and refilling keeps the instance the adapter holds. Assigning a new list would
		// leave the adapter showing the old rows.
		scheduleModels.clear();
		scheduleModels.addAll(data);
		notifyChanged();
	}

	@Override
	public void notifyChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public int getReadTag() {
		return readTag;
	}

	@Override
	public void setReadTag(int read) {
		this.readTag = read;
	}

	/**
	 * 进入日程的讨论组（发布时带了讨论组的日程才有）
	 */
	@Override
	public void startChat(ScheduleModel scheduleModel) {
		// Schedules with no discussion group ignore the long press.
		if (TextUtils.isEmpty(scheduleModel.getChatid())) {
			return;
		}
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatid", scheduleModel.getChatid());
		// Opens the chat as type 1, with the schedule title as its subject.
		intent.putExtra("chattype", 1);
		intent.putExtra("subject", scheduleModel.getTitle());
		startActivity(intent);
	}

	@Override
	protected void call() {
		Intent intent = new Intent(this, PublishScheduleActivity.class);
		// from_tag 1 makes the publish screen create a new schedule.
		intent.putExtra("from_tag", 1);
		startActivity(intent);
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private final IScheduleNoticeCallback.Stub scheduleNoticeCallback = new IScheduleNoticeCallback.Stub() {
		@Override
		public void onScheduleNotice(String scheduleid) throws RemoteException {
			// Both notices reload the whole list whatever the schedule id. They arrive on a binder
			// thread, hence reloadOnUi.
			reloadOnUi();
		}

		@Override
		public void onScheduleDeleteNotice(String scheduleid) throws RemoteException {
			reloadOnUi();
		}
	};

	private void reloadOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reload();
			}
		});
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// Notices are delivered only after this registration. Until then the list changes
				// only on resume or user action.
				iCommunicationService.registerScheduleNotice(scheduleNoticeCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// onDestroy unregisters only when this field is not null.
			iCommunicationService = null;
		}
	};

	/**
	 * 日程行：日期头（同一天只有第一条有）、时间、标题、发起人；未读的标题加粗
	 */
	private class ScheduleAdapter extends ArrayAdapter<ScheduleModel> {

		private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		private LayoutInflater inflater;

		/**
		 * The resource id 0 is never inflated, because getView inflates schedule_list_item itself.
		 */
		ScheduleAdapter(Context context, ArrayList<ScheduleModel> list) {
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused. Every view is set on each call, so no value from an
				// earlier row remains.
				convertView = inflater.inflate(R.layout.schedule_list_item, null);
			}
			ScheduleModel model = getItem(position);
			TextView date = (TextView) convertView.findViewById(R.id.schedule_item_date_tv);
			TextView time = (TextView) convertView.findViewById(R.id.schedule_item_time_tv);
			TextView title = (TextView) convertView.findViewById(R.id.schedule_item_title_tv);
			TextView creator = (TextView) convertView.findViewById(R.id.schedule_item_creator_tv);
			// The date header shows only when the model's date is not empty. That is how the first
			// row of each day carries it.
			date.setVisibility(TextUtils.isEmpty(model.getDate()) ? View.GONE : View.VISIBLE);
			date.setText(model.getDate());
			// Seconds are turned into milliseconds with 1000L. A start of 3600 seconds becomes
			// 3,600,000 ms, shown in HH:mm.
			time.setText(timeFormat.format(new Date(model.getStarttime() * 1000L)) + " - "
					+ timeFormat.format(new Date(model.getEndtime() * 1000L)));
			title.setText(model.getTitle());
			// Unread rows (readFlag 0) are bold. All others are set back to normal, which a
			// recycled view needs.
			title.setTypeface(null, model.getReadFlag() == 0 ? Typeface.BOLD : Typeface.NORMAL);
			creator.setText(model.getCreatorName());
			return convertView;
		}
	}
}
