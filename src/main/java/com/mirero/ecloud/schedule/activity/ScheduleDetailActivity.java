/*
 * Shows one schedule's details and members, and lets the user edit it, delete it, start a chat or
 * change its reminder type. The schedule id comes from the launching intent. onCreate builds the
 * views and the controller, and each onResume asks the controller for the schedule and its
 * members, which come back through bindData and loadMember. bindData also starts a short
 * background task that decides whether the content box can be expanded. Fields shared by the click
 * handlers, the type dialog and back() hold the current type and expand state, and back() hands
 * the id and type to the caller.
 */
package com.mirero.ecloud.schedule.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.MemberGridView;
import com.mirero.ecloud.controller.ScheduleDetailController;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.adapter.ScheduleMemberListAdapter;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ScheduleDetailScreen;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日程详情界面
 */
public class ScheduleDetailActivity extends BaseActivity implements ScheduleDetailScreen, OnClickListener {
	public static final String TAG = "ScheduleDetailActivity";
	/**
	 * Request code for the contact screen opened from the member grid; onActivityResult reacts
	 * only to results carrying this code.
	 */
	private static final int USER_IFON = 3;
	private NotificationManager mNotiManager;
	private TextView titleText;
	private TextView contentText;
	private LinearLayout contentView;
	private TextView typeText;
	private TextView creatorText;
	private TextView timeText;
	private ImageButton editButton;
	private ImageButton deleteButton;
	private ImageView chatView;
	private FrameLayout clock_notice_fl;
	private ToggleButton moreBtn;

	private MemberGridView memberGridView;
	private ScheduleMemberListAdapter memberListAdapter;
	/**
	 * Backing list handed to the adapter; loadMember refills it in place so the adapter keeps the
	 * same reference.
	 */
	private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();

	private String scheduleId;
	private ScheduleDetailController controller;
	private Calendar calendar = Calendar.getInstance();
	private String[] typeItems;
	/**
	 * Whether the content text is expanded; both click paths and ContentLine read or write it,
	 * which keeps them in step.
	 */
	private boolean isOpen = false;
	private int readtag = 1;
	/**
	 * Last known reminder type index, set from the loaded model or from the type dialog and
	 * returned by back().
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail);
		readtag = getIntent().getIntExtra("readtag", 1);
		scheduleId = getIntent().getStringExtra("schedule_id");
		//cancel from pushed notify list
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the schedule id as an int, so schedule_id must be a numeric
		// string; Long.valueOf throws on null or non-numeric text.
		mNotiManager.cancel(Long.valueOf(scheduleId).intValue());
		initTitleView();
		initView();
		initMemberView();
		// The controller is created after the views exist, since its callbacks write into them.
		controller = new ScheduleDetailController(this, this);
		controller.initialize(userid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just creation, so changes made in the edit screen are reloaded
		// when the user comes back.
		controller.queryScheduleModel(scheduleId);
		controller.loadMember(scheduleId);
	}

	private void initTitleView() {
		initHeader();
		// 标题
		setTopTitle(getResources().getString(R.string.scheduleDetail));
	}

	/**
	 * Returns the schedule id and current type with RESULT_OK; the back key also goes through
	 * here.
	 */
	@Override
	protected void back() {
		Intent i = new Intent();
		i.putExtra("schedule_id", scheduleId);
		i.putExtra("type", type);
		setResult(RESULT_OK, i);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the contact screen closes this screen too, passing finish=true to the
		// caller.
		if (resultCode == RESULT_OK && requestCode == USER_IFON) {
			Intent i = new Intent();
			i.putExtra("finish", true);
			setResult(RESULT_OK, i);
			ScheduleDetailActivity.this.finish();
		}
	}

	private void initView() {
		typeItems = getResources().getStringArray(R.array.schedule_type);
		titleText = (TextView) findViewById(R.id.title_text);
		contentText = (TextView) findViewById(R.id.content_text);
		// Starts at three lines; ContentLine adjusts this once the real line count is known.
		contentText.setLines(3);
		contentView = (LinearLayout) findViewById(R.id.content_view);
		contentView.setOnClickListener(this);
		contentText.setMaxLines(getWallpaperDesiredMinimumHeight());
		typeText = (TextView) findViewById(R.id.type_text);
		creatorText = (TextView) findViewById(R.id.creator_text);
		clock_notice_fl=(FrameLayout) findViewById(R.id.clock_notice_fl);
		clock_notice_fl.setOnClickListener(this);
		moreBtn = (ToggleButton) findViewById(R.id.more_view);
		moreBtn.setOnClickListener(this);
		timeText = (TextView) findViewById(R.id.time_text);
		editButton = (ImageButton) findViewById(R.id.edit_button);
		editButton.setOnClickListener(this);
		deleteButton = (ImageButton) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);
		chatView = (ImageView) findViewById(R.id.in_chat_view);
		chatView.setOnClickListener(this);
	}

	private void initMemberView() {
		memberGridView = (MemberGridView) findViewById(R.id.member_item_gv);
		memberListAdapter = new ScheduleMemberListAdapter(this, listData);
		memberGridView.setAdapter(memberListAdapter);
		memberGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ChatMemberModel memberModel = listData.get(arg2);
				// Only members found in the local organization store open the contact screen; taps
				// on others do nothing.
				if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid()) != null) {
					Intent intent = new Intent(ScheduleDetailActivity.this, ContactViewActivity.class);
					intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
					intent.putExtra("from_tag", "from_chat");
					startActivityForResult(intent, USER_IFON);
				}
			}
		});
	}

	@Override
	public Object getUiScreen() {
		return ScheduleDetailActivity.this;
	}

	@Override
	public void bindData(ScheduleModel model) {
		titleText.setText(model.getTitle());
		contentText.setText(model.getContent());

		String time = getTime(model.getStarttime(), model.getEndtime());
		timeText.setText(time);

		// The field keeps the numeric type for back(); the local string below shadows it only for
		// the label text.
		type = model.getType();
		String type = "提醒  " + ConstantModel.getScheduleType(model.getType());

		typeText.setText(type);
		creatorText.setText(model.getCreatorName() + "  发起");
		ContentLine contentLine = new ContentLine();
		// A new task is made on each bind, since an AsyncTask instance can run only once.
		contentLine.execute();
	}

	/**
	 * Converts second timestamps to milliseconds and builds an MM/dd HH:mm range. If start and end
	 * share month and day, the end shows only its time, e.g. 9:05 to 10:30 on one day gives "MM/dd
	 * 09:05 - 10:30". Otherwise both ends show month and day. Only month and day are compared, not
	 * the year.
	 */
	private String getTime(long starttime, long endtime) {
		calendar.setTimeInMillis(starttime * 1000);
		int sMonth = calendar.get(Calendar.MONTH);
		int sDay = calendar.get(Calendar.DAY_OF_MONTH);
		int sHour = calendar.get(Calendar.HOUR_OF_DAY);
		int sMins = calendar.get(Calendar.MINUTE);

		calendar.setTimeInMillis(endtime * 1000);
		int eMonth = calendar.get(Calendar.MONTH);
		int eDay = calendar.get(Calendar.DAY_OF_MONTH);
		int eHour = calendar.get(Calendar.HOUR_OF_DAY);
		int eMins = calendar.get(Calendar.MINUTE);

		String times;
		if (sMonth == eMonth) {
			if (sDay == eDay) {
				times = format(sMonth + 1) + "/" + format(sDay) + " " + format(sHour) + ":" + format(sMins) + " - " + format(eHour)
						+ ":" + format(eMins);
			} else {
				times = format(sMonth + 1) + "/" + format(sDay) + " " + format(sHour) + ":" + format(sMins) + " - "
						+ format(eMonth + 1) + "/" + format(eDay) + " " + format(eHour) + ":" + format(eMins);
			}
		} else {
			times = format(sMonth + 1) + "/" + format(sDay) + " " + format(sHour) + ":" + format(sMins) + " - "
					+ format(eMonth + 1) + "/" + format(eDay) + " " + format(eHour) + ":" + format(eMins);
		}
		return times;
	}

	/**
	 * Pads one-character numbers with a leading zero: 7 becomes "07", while 12 stays "12".
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}

	@Override
	public void loadMember(ArrayList<ChatMemberModel> list) {
		// Clearing before adding replaces the list rather than appending, so repeated loads on
		// resume don't duplicate members.
		listData.clear();
		listData.addAll(list);
		memberListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit_button) {// 编辑
			Intent intent = new Intent(this, PublishScheduleActivity.class);
			intent.putExtra("schedule_id", scheduleId);
			intent.putExtra("from_tag", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.delete_button) {// 删除
			controller.deleteSchedule();
		} else if (v.getId() == R.id.in_chat_view) {// 发起讨论
			// A chat is started only when the schedule has more than one member.
			if (listData.size() > 1) {
				controller.startChat();
			}
		}else if(v.getId()==R.id.clock_notice_fl){
			creatDialog();
		} else if (v.getId() == R.id.more_view) {
			// The toggle's checked state, already flipped by the click, decides between expanding
			// and collapsing. Expanding uses getWallpaperDesiredMinimumHeight() as the line cap.
			if (moreBtn.isChecked()) {
				contentText.setMaxLines(getWallpaperDesiredMinimumHeight());
				isOpen = true;
			} else {
				contentText.setMaxLines(3);
				isOpen = false;
			}
		} else if (v.getId() == R.id.content_view) {
			// Tapping the content area flips the state itself and sets the toggle to match.
			if (!isOpen) {
				contentText.setMaxLines(getWallpaperDesiredMinimumHeight());
				isOpen = true;
				moreBtn.setChecked(true);
			} else {
				contentText.setMaxLines(3);
				isOpen = false;
				moreBtn.setChecked(false);
			}
		}
	}
	

	public void creatDialog(){
        AlertDialog.Builder dialog_con = new AlertDialog.Builder(this);
        dialog_con.setTitle(getResources().getString(R.string.hint));
        dialog_con.setItems(typeItems, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into typeItems. It is stored, sent to the controller and
				// shown at once, without waiting for a reload.
				type = which;
				controller.updateScheduleType(scheduleId, which);
				String type = "提醒  " + ConstantModel.getScheduleType(which);
				typeText.setText(type);
				dialog.dismiss();
			}
		});
        // With a null listener, Cancel only dismisses the dialog.
        dialog_con.setNegativeButton(getResources()
                .getString(R.string.cancel), null);
        dialog_con.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is routed through back() so the result intent is set before the screen
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected String getTAG() {
		return ScheduleDetailActivity.TAG;
	}

	private class ContentLine extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		private void start() {
			execute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The pause runs off the UI thread. The line count is then read in onPostExecute
				// on the UI thread, after the text set in bindData has had time to lay out.
				Thread.sleep(700);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			int lineCount = contentText.getLineCount();
			// More than eight lines: show the toggle, collapse to three lines unless already
			// expanded, and keep the area clickable.
			if (lineCount > 8) {
				moreBtn.setVisibility(View.VISIBLE);
				contentText.setMinLines(3);
				contentText.setMaxLines(isOpen ? getWallpaperDesiredMinimumHeight() : 3);
				contentView.setClickable(true);
			} else {
				// Eight or fewer lines: the toggle is hidden and the box is fixed to the line
				// count with a floor of three, so 1 line shows as 3 and 6 as 6.
				if (lineCount < 3) {
					lineCount = 3;
				}
				moreBtn.setVisibility(View.GONE);
				contentView.setClickable(false);
				contentText.setLines(lineCount);
			}
		}
	}
}
