/*
 * A complaint form for a meeting-room booking. The room and booking ids come from the intent
 * extras, defaulting to 0. Submitting first checks the network, then runs AsyncToComplain with the
 * typed text. That task calls Conference.complaint in the background and then, on the UI thread,
 * shows success and closes the screen, or shows a failure message. cancelAsyncTask stops a
 * submission that is still running.
 */
package cn.mirero.app.gw.meeting.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.bean.RoomDetail;
import cn.mirero.app.gw.meeting.bean.SimpleResponse;
import cn.mirero.app.gw.meeting.business.Conference;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.net.util.NetworkUtil;

/**
 * 投诉
 * 
 */
public class ComplaintActivity extends OfficeBaseActivity
{
	
	/**
	 * Intent extra keys that callers use to pass the room id and booking id.
	 */
	public static final String KEY_ROOMID = "KEY_ROOMID";
	
	public static final String KEY_BOOKINGID = "KEY_BOOKINGID";
	
	/** 会议室 */
	private RoomDetail mRoomDetail;
	
	/** 会议室id */
	private int mRoomId;

	/** 预订id */
	private long mBookingId;
	
	/** 返回 */
	private ImageView vBack;
	
	/** 提交按钮 */
	private ImageView vSubmit;

	/** 投诉内容 */
	private EditText vContent;
	
	/** 异步提交投诉 */
	private AsyncToComplain mAsyncToComplain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_office_conference_complaint);
		addActivity(this);
		
		Intent intent = getIntent();
		mRoomDetail = (RoomDetail)getIntent().getSerializableExtra("KEY_ROOM_DETAIL");
		mRoomId = intent.getIntExtra(KEY_ROOMID, 0);
		mBookingId = intent.getLongExtra(KEY_BOOKINGID, 0);
		
		vBack = (ImageView)findViewById(R.id.title_back_button);
		vBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toBack();
			}
		});
		
		vSubmit = (ImageView) findViewById(R.id.title_submit_button);
		vContent = (EditText) findViewById(R.id.complaint_content);
		
		vSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network, only a toast is shown; otherwise each tap starts a new task,
				// which also shows a progress dialog.
				if (!NetworkUtil.isNetworkAvaliable(ComplaintActivity.this)) {
					ToastUtils.toastShow(ComplaintActivity.this, R.string.network_error);
				} else {
					mAsyncToComplain = new AsyncToComplain();
					mAsyncToComplain.execute(vContent.getText().toString());
				}
			}
		});
	}
	
	private void toBack(){
		finish();
	}
	@Override
	protected void cancelAsyncTask()
	{
		// Only a running task is cancelled; a cancelled AsyncTask does not call onPostExecute, so
		// the result toast is skipped.
		if (mAsyncToComplain != null && mAsyncToComplain.getStatus() == AsyncTask.Status.RUNNING)
		{
			mAsyncToComplain.cancel(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			toBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 提交投诉 */
	class AsyncToComplain extends AsyncTask<String, Integer, String>
	{
		SimpleResponse simpleResponse = null;
		public AsyncToComplain()
		{
			// The constructor runs on the thread that creates the task, here the UI thread, so the
			// progress dialog appears before execute() starts the background work.
			checkIsTimeOut();
			simpleResponse = null;
			showProgressDialog();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			// The server reply reaches onPostExecute through the simpleResponse field, not through
			// the return value.
			simpleResponse = Conference.complaint(mRoomId, mBookingId, params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// No dialog or toast work is done once the activity is finishing.
			if (!ComplaintActivity.this.isFinishing())
			{
				dismissDialog();
				
				// A null reply gives the plain failure text; a failed reply appends the server
				// message after a comma.
				if(null != simpleResponse)
				{
					if (simpleResponse.getSuccess()) 
					{   
						Toast.makeText(ComplaintActivity.this,
								ComplaintActivity.this.getString(R.string.office_conference_complaint_success),
								Toast.LENGTH_SHORT).show();
						toBack();
					} else{
						ToastUtils.toastShow(ComplaintActivity.this,
								ComplaintActivity.this.getString(R.string.office_conference_complaint_fail) + "," + simpleResponse.getMessage());
					}
				}else
				{
					ToastUtils.toastShow(ComplaintActivity.this,
							ComplaintActivity.this.getString(R.string.office_conference_complaint_fail));
				}
			}
		}
	}
}
