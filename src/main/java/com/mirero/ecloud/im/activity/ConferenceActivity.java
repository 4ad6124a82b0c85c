/*
 * Collects a conference reservation in this activity's fields and sends it as JSON to the
 * reservConference endpoint through Retrofit. Text fields are edited in ConferenceModifyActivity
 * and come back through onActivityResult. The start time comes from a date picker followed by a
 * time picker, the length from a fixed list and the invitees from ContactSelectActivity. After
 * every change, showValues redraws all labels from the fields. call validates the title and the
 * connection, builds a Conference and closes the activity only when the server answers with status
 * 0.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ConferenceDurationAdapter;
import com.mirero.ecloud.im.activity.conferenceList.UtilsForConferenceList;
import com.mirero.ecloud.im.net.WxRetrofitUtil;
import com.mirero.ecloud.im.net.api.ReservConferenceApi;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.model.Conference;
import com.mirero.ecloud.ui.ConferenceScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 预约会议：填写主题、开始时间、时长、地点、备注，选择是否视频会议和参会人，提交到会议中间件
 * （middleware/conference/reservConference）。会议信息随后由 IM 服务器同步下来。
 */
public class ConferenceActivity extends BaseActivity implements ConferenceScreen, View.OnClickListener {

	public static final String TAG = "ConferenceActivity";
	/** 来源标记的 extra 名：1 表示从会话列表的“+”菜单进入 */
	public static final String FromConversationTag = "fromconversationtag";

	/**
	 * Request codes that onActivityResult uses to tell an edited text field apart from a contact
	 * selection.
	 */
	private static final int MODIFY = 1;
	private static final int SELECT_CONTACT = 2;
	/** 可选的会议时长（分钟） */
	private static final int[] LENGTHS = { 30, 60, 90, 120, 180, 240 };

	private TextView titleTv, startTv, lengthTv, addressTv, remarkTv, memberTv;
	private CheckBox videoCb;
	/**
	 * These start as empty strings rather than null, so the labels and the modify screen get blank
	 * text at first.
	 */
	private String title = "", address = "", remark = "";
	private Calendar start = Calendar.getInstance();
	private int length = 60;
	/**
	 * A JSON array of every contact picked so far; it is passed back to the contact selector as
	 * "value" and grows with each selection.
	 */
	private String membersJson = "";
	/**
	 * User ids of the invitees, kept free of duplicates; its size drives both the member label and
	 * the member count that is sent.
	 */
	private List<Integer> inviteeList = new ArrayList<Integer>();
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conference_reserve);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.conference_reserve_title);
		setFunctionText(getString(R.string.conference_submit));
		titleTv = (TextView) findViewById(R.id.conf_title_tv);
		startTv = (TextView) findViewById(R.id.conf_start_tv);
		lengthTv = (TextView) findViewById(R.id.conf_length_tv);
		addressTv = (TextView) findViewById(R.id.conf_address_tv);
		remarkTv = (TextView) findViewById(R.id.conf_remark_tv);
		memberTv = (TextView) findViewById(R.id.conf_member_tv);
		videoCb = (CheckBox) findViewById(R.id.conf_video_cb);
		// 默认从下一个整点开始
		start.add(Calendar.HOUR_OF_DAY, 1);
		// For example, opening the screen at 14:25 gives 15:25 after the add, then 15:00 once
		// minutes and seconds are zeroed.
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		withOnclick();
		showValues();
	}

	@Override
	public void withOnclick() {
		titleTv.setOnClickListener(this);
		startTv.setOnClickListener(this);
		lengthTv.setOnClickListener(this);
		addressTv.setOnClickListener(this);
		remarkTv.setOnClickListener(this);
		memberTv.setOnClickListener(this);
	}

	private void showValues() {
		titleTv.setText(title);
		startTv.setText(format.format(start.getTime()));
		lengthTv.setText(UtilsForConferenceList.getMeetingLength(length));
		addressTv.setText(address);
		remarkTv.setText(remark);
		// With no invitees the member label stays blank instead of showing a count of zero.
		memberTv.setText(inviteeList.size() == 0 ? "" : String.format(getString(R.string.conference_member_count), inviteeList.size()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.conf_title_tv) {
			modify(ConferenceModifyActivity.MODULE_TITLE, title);
		} else if (id == R.id.conf_address_tv) {
			modify(ConferenceModifyActivity.MODULE_ADDRESS, address);
		} else if (id == R.id.conf_remark_tv) {
			modify(ConferenceModifyActivity.MODULE_REMARK, remark);
		} else if (id == R.id.conf_start_tv) {
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The date is stored before the time dialog opens, and that dialog is seeded
					// from start. If the time dialog is cancelled, start keeps the new date with
					// the old hour and minute, and the label shows it only at the next showValues.
					start.set(year, month, day);
					new TimePickerDialog(ConferenceActivity.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute) {
							start.set(Calendar.HOUR_OF_DAY, hour);
							start.set(Calendar.MINUTE, minute);
							showValues();
						}
					}, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), true).show();
				}
			}, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
		} else if (id == R.id.conf_length_tv) {
			String[] items = new String[LENGTHS.length];
			for (int i = 0; i < LENGTHS.length; i++) {
				items[i] = UtilsForConferenceList.getMeetingLength(LENGTHS[i]);
			}
			new AlertDialog.Builder(this).setTitle(R.string.conference_length)
					.setAdapter(new ConferenceDurationAdapter(this, items), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes both the dialog rows and LENGTHS, so the rows must
							// stay built in LENGTHS order; for example, tapping the third row sets
							// 90 minutes.
							length = LENGTHS[which];
							showValues();
						}
					}).show();
		} else if (id == R.id.conf_member_tv) {
			Intent intent = new Intent(this, ContactSelectActivity.class);
			intent.putExtra("origin", ContactSelectActivity.ORIGIN_SCHEDULE);
			intent.putExtra("value", membersJson);
			startActivityForResult(intent, SELECT_CONTACT);
		}
	}

	private void modify(int module, String content) {
		Intent intent = new Intent(this, ConferenceModifyActivity.class);
		intent.putExtra("module", module);
		intent.putExtra("content", content);
		startActivityForResult(intent, MODIFY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results change nothing and skip the redraw.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == MODIFY) {
			String result = data.getStringExtra("result");
			// Any module other than remark or address, including a missing module, updates the
			// title.
			int module = data.getIntExtra("module", ConferenceModifyActivity.MODULE_TITLE);
			if (module == ConferenceModifyActivity.MODULE_REMARK) {
				remark = result;
			} else if (module == ConferenceModifyActivity.MODULE_ADDRESS) {
				address = result;
			} else {
				title = result;
			}
		} else if (requestCode == SELECT_CONTACT) {
			try {
				JSONArray selected = new JSONArray(data.getStringExtra("data"));
				JSONArray all = TextUtils.isEmpty(membersJson) ? new JSONArray() : new JSONArray(membersJson);
				for (int i = 0; i < selected.length(); i++) {
					JSONObject contact = selected.getJSONObject(i);
					// Contacts whose userid is already invited are skipped, so a person picked
					// twice is added only once to both inviteeList and membersJson.
					if (!inviteeList.contains(contact.getInt("userid"))) {
						inviteeList.add(contact.getInt("userid"));
						all.put(contact);
					}
				}
				membersJson = all.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showValues();
	}

	/**
	 * 提交预约
	 */
	@Override
	protected void call() {
		// The title is the only required field, and both checks run before any request is built.
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, R.string.conference_title_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ECloudApp.i().isConnect() || ECloudApp.i().isNoNetwork()) {
			Toast.makeText(this, R.string.disconnect_im_server, Toast.LENGTH_LONG).show();
			return;
		}
		Conference conf = new Conference();
		conf.setTerminal(1);
		conf.setUserid(userid);
		conf.setTitle(title);
		conf.setAddress(address);
		conf.setRemark(remark);
		// The start time is sent in seconds; the length is sent in the minutes chosen from
		// LENGTHS.
		conf.setStarttime(start.getTimeInMillis() / 1000);
		conf.setLength((long) length);
		conf.setConferenceType(videoCb.isChecked() ? 1 : 0);
		// Sends the invitee count plus one; for example, three invitees give 4.
		conf.setMemberCount(inviteeList.size() + 1);
		conf.setInviteeList(inviteeList);
		conf.setLanguage(ECloudApp.i().getLoginInfo().getConferenceLanguage());
		// The conference user id is sent only when the login info holds a non-empty value, which
		// is parsed as an integer.
		if (ECloudApp.i().getLoginInfo().getConferenceUserId().length() > 0) {
			conf.setConfUserId(Integer.valueOf(ECloudApp.i().getLoginInfo().getConferenceUserId()));
		}
		conf.setMsgid(String.valueOf(System.currentTimeMillis()));
		conf.setT(System.currentTimeMillis() / 1000);
		// mdkey is derived from userid and the t that was just set, so t must be assigned first.
		conf.setMdkey(Const.getWXmd5(userid, String.valueOf(conf.getT())));
		String json = new Gson().toJson(conf);
		// The dialog is modal and cannot be cancelled, so the form cannot be touched while the
		// request is pending; both callbacks dismiss it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.conference_submitting), true, false);
		ReservConferenceApi api = WxRetrofitUtil.getRetrofit().create(ReservConferenceApi.class);
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
		api.reservConference(body).enqueue(new Callback<ConfeResp>() {
			@Override
			public void onResponse(Call<ConfeResp> call, Response<ConfeResp> response) {
				progressDialog.dismiss();
				ConfeResp resp = response.body();
				// Success requires a parsed body with status 0. Otherwise the server's result text
				// is shown, or a generic failure text when there is no body.
				if (resp != null && resp.getStatus() == 0) {
					Toast.makeText(ConferenceActivity.this, R.string.conference_reserve_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ConferenceActivity.this, resp != null ? resp.getResult() : getString(R.string.publish_conference_fail), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<ConfeResp> call, Throwable t) {
				progressDialog.dismiss();
				Toast.makeText(ConferenceActivity.this, R.string.publish_conference_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
