/*
 * A form that creates or edits a schedule and sends it through the bound CommunicationService.
 * onCreate picks the mode. It edits only when from_tag is 2 and the local row exists. Otherwise it
 * prepares a new schedule starting at the next full hour, with the current user as the only
 * member. The start and end Calendars and the member list are shared state, changed in place by
 * the pickers and the contact-selection result. call() checks the title, the time order and the
 * service connection, then sends times as whole seconds. The registered callback accepts only
 * replies carrying this page's scheduleId and closes the page on result 0. The service is bound in
 * onCreate and the callback registered once connected. The callback is unregistered before
 * unbinding in onDestroy.
 */
package com.mirero.ecloud.schedule.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ContactSelectActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.adapter.ScheduleMemberListAdapter;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IPublicshSheduleCallback;
import com.mirero.ecloud.store.ScheduleDAO;
import com.mirero.ecloud.ui.PublishScheduleScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 发布或修改日程（"schedule_id" 加 "from_tag" 2 为修改）：标题、内容、起止时间、提醒方式、参与人，
 * 经 IM 服务发布；服务器确认后关闭页面。参与人选自通讯录（ContactSelectActivity 来源 1），发布人自己也在内。
 */
public class PublishScheduleActivity extends BaseActivity implements PublishScheduleScreen, View.OnClickListener {

	public static final String TAG = "PublishScheduleActivity";
	/**
	 * Request code for the contact picker, checked again in onActivityResult.
	 */
	private static final int SELECT_CONTACT = 1;

	private EditText titleEdit, contentEdit;
	private TextView startText, endText, typeText;
	/**
	 * The adapter receives this same list instance. Adding to it and calling updateGridView is
	 * enough to refresh the grid.
	 */
	private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
	private ScheduleMemberListAdapter memberAdapter;
	/**
	 * start and end are changed in place by pickTime and converted to seconds only in call().
	 */
	private Calendar start = Calendar.getInstance();
	private Calendar end = Calendar.getInstance();
	/**
	 * Index into typeItems, so it must stay within that array for showValues. It defaults to 1 and
	 * is only set from a dialog position or a clamped stored value.
	 */
	private int type = 1;
	/**
	 * Sent with the publish request and compared with every server reply to pick out this page's
	 * answer.
	 */
	private String scheduleId;
	private String chatid = "";
	/** 1 新建，2 修改 */
	private int operType = 1;
	private String[] typeItems;
	private ICommunicationService iCommunicationService;
	private ProgressDialog progressDialog;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_publish);
		typeItems = getResources().getStringArray(R.array.schedule_type);
		initHeader();
		hiddenFunctionButton();
		setFunctionText(getString(R.string.schedule_publish));
		titleEdit = (EditText) findViewById(R.id.schedule_title_et);
		contentEdit = (EditText) findViewById(R.id.schedule_content_et);
		startText = (TextView) findViewById(R.id.schedule_start_tv);
		endText = (TextView) findViewById(R.id.schedule_end_tv);
		typeText = (TextView) findViewById(R.id.schedule_type_tv);
		startText.setOnClickListener(this);
		endText.setOnClickListener(this);
		typeText.setOnClickListener(this);
		findViewById(R.id.schedule_add_member_btn).setOnClickListener(this);
		GridView memberGrid = (GridView) findViewById(R.id.schedule_member_gv);
		memberAdapter = new ScheduleMemberListAdapter(this, listData);
		memberGrid.setAdapter(memberAdapter);

		String id = getIntent().getStringExtra("schedule_id");
		// Without a schedule_id extra no query runs. A missing row falls through to the
		// new-schedule branch below.
		ScheduleModel model = id == null ? null : ScheduleDAO.getInstance().queryScheduleByID(id, userid);
		// Both conditions are required. from_tag 2 with no stored row still creates a new schedule
		// under a fresh id.
		if (getIntent().getIntExtra("from_tag", 1) == 2 && model != null) {
			operType = 2;
			setTopTitle(R.string.schedule_modify_title);
			setScheduleId(id);
			setScheduleParamValue(model);
			// In edit mode the member list comes only from the stored members. The current user is
			// not added here.
			listData.addAll(ScheduleDAO.getInstance().loadScheduleMember(id));
		} else {
			setTopTitle(R.string.schedule_new);
			// New schedules get the current time in milliseconds as their id.
			setScheduleId(String.valueOf(System.currentTimeMillis()));
			// Rounds up to the next full hour. At 14:25 the start becomes 15:00:00 and the end
			// 16:00, one hour (3,600,000 ms) later.
			start.add(Calendar.HOUR_OF_DAY, 1);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			end.setTimeInMillis(start.getTimeInMillis() + 60 * 60 * 1000L);
			// The publisher starts as a member of every new schedule, so their id is in the ids
			// sent by call().
			ChatMemberModel self = new ChatMemberModel();
			self.setUserid(userid);
			self.setUsername(app.getLoginInfo().getUsername());
			self.setSex(app.getLoginInfo().getSex());
			listData.add(self);
		}
		showValues();
		// iCommunicationService stays null until onServiceConnected runs. call() refuses to
		// publish before that.
		bindService(new Intent(this, CommunicationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void showValues() {
		startText.setText(format.format(start.getTime()));
		endText.setText(format.format(end.getTime()));
		typeText.setText(typeItems[type]);
		updateGridView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.schedule_start_tv) {
			pickTime(start);
		} else if (id == R.id.schedule_end_tv) {
			pickTime(end);
		} else if (id == R.id.schedule_type_tv) {
			new AlertDialog.Builder(this).setItems(typeItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					type = which;
					showValues();
				}
			}).show();
		} else if (id == R.id.schedule_add_member_btn) {
			// Sends the current members as a JSON array of userid and username, so the selection
			// screen knows who is already chosen. If building the array fails, the entries added
			// so far are still sent.
			JSONArray exist = new JSONArray();
			try {
				for (ChatMemberModel member : listData) {
					JSONObject object = new JSONObject();
					object.put("userid", member.getUserid());
					object.put("username", member.getUsername());
					exist.put(object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, ContactSelectActivity.class);
			intent.putExtra("origin", ContactSelectActivity.ORIGIN_SCHEDULE);
			intent.putExtra("value", exist.toString());
			startActivityForResult(intent, SELECT_CONTACT);
		}
	}

	private void pickTime(final Calendar calendar) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Keeps the calendar's hour and minute. The month is 0-based, as both DatePicker
				// and Calendar use it.
				calendar.set(year, month, day);
				// The time dialog opens only after a date is chosen. Its initial values are the
				// calendar's current hour and minute, shown in 24-hour form.
				new TimePickerDialog(PublishScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds are zeroed so start and end compare at whole minutes.
						calendar.set(Calendar.SECOND, 0);
						showValues();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_CONTACT && resultCode == RESULT_OK && data != null) {
			try {
				// The result is a JSON array of objects with userid and username. Each contact is
				// appended as it comes, without searching listData for the same userid. If parsing
				// fails partway, the contacts added before the failure stay, and the grid still
				// refreshes.
				JSONArray array = new JSONArray(data.getStringExtra("data"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject contact = array.getJSONObject(i);
					ChatMemberModel member = new ChatMemberModel();
					member.setUserid(contact.getInt("userid"));
					member.setUsername(contact.getString("username"));
					getListData().add(member);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateGridView();
		}
	}

	/**
	 * 发布
	 */
	@Override
	protected void call() {
		// Only the title is trimmed, and a title of spaces alone is refused. The content is sent
		// exactly as typed.
		String title = titleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, R.string.schedule_title_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// after() is false for equal times, so a schedule whose end equals its start is rejected
		// like one that ends earlier.
		if (!end.after(start)) {
			Toast.makeText(this, R.string.schedule_time_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if (iCommunicationService == null) {
			Toast.makeText(this, R.string.disconnect_im_server, Toast.LENGTH_SHORT).show();
			return;
		}
		// Ids follow listData order. For a new schedule the publisher's id is first.
		int[] memberIds = new int[listData.size()];
		for (int i = 0; i < listData.size(); i++) {
			memberIds[i] = listData.get(i).getUserid();
		}
		try {
			// The dialog is indeterminate and cancelable. It closes on the server reply or on a
			// RemoteException below.
			progressDialog = ProgressDialog.show(this, null, getString(R.string.schedule_publishing), true, true);
			// Milliseconds are divided by 1000 and cast to int seconds. chatid is "" unless an
			// edited schedule had one.
			iCommunicationService.publishSchedule(userid, scheduleId, title, contentEdit.getText().toString(), chatid,
					(int) (start.getTimeInMillis() / 1000), (int) (end.getTimeInMillis() / 1000), type, operType, memberIds);
		} catch (RemoteException e) {
			// No reply will arrive for a call that threw, so the dialog is closed and the failure
			// shown here.
			e.printStackTrace();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(this, R.string.schedule_publish_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public ArrayList<ChatMemberModel> getListData() {
		return listData;
	}

	@Override
	public void updateGridView() {
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPublishComplete() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Toast.makeText(this, R.string.schedule_publish_success, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	@Override
	public void setScheduleParamValue(ScheduleModel scheduleModel) {
		titleEdit.setText(scheduleModel.getTitle());
		contentEdit.setText(scheduleModel.getContent());
		// Stored seconds become milliseconds. The 1000L keeps the multiplication in long.
		start.setTimeInMillis(scheduleModel.getStarttime() * 1000L);
		end.setTimeInMillis(scheduleModel.getEndtime() * 1000L);
		// An out-of-range stored type falls back to 1. With three items, a stored 7 becomes 1,
		// while 2 stays 2.
		type = scheduleModel.getType() >= 0 && scheduleModel.getType() < typeItems.length ? scheduleModel.getType() : 1;
		// A null chatid is replaced by "" so the publish call always sends a string.
		chatid = scheduleModel.getChatid() == null ? "" : scheduleModel.getChatid();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (iCommunicationService != null) {
				// Unregistering first stops the service from calling a callback whose activity is
				// gone. This is skipped if the service never connected.
				iCommunicationService.unregisterPublishSchedule(publishCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(serviceConnection);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * 服务器对发布的答复：result 0 为成功；只处理本页发布的日程
	 */
	private final IPublicshSheduleCallback.Stub publishCallback = new IPublicshSheduleCallback.Stub() {
		@Override
		public void onPublisSchedule(final int result, String scheduleid, int opertype) throws RemoteException {
			// Replies for other schedules are ignored. scheduleId is always set in onCreate before
			// the service connects.
			if (!scheduleId.equals(scheduleid)) {
				return;
			}
			// The reply arrives on a binder thread, so the dialog and toast work is posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result == 0) {
						onPublishComplete();
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(PublishScheduleActivity.this, R.string.schedule_publish_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// The callback is registered only once the binder is available, so no reply can
				// arrive before this point.
				iCommunicationService.registerPublishSchedule(publishCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Setting the field to null makes call() show the disconnected message and makes
			// onDestroy skip unregistering.
			iCommunicationService = null;
		}
	};
}
