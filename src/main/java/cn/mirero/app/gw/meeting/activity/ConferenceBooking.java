/*
 * Lets the user book a conference room for a chosen time range and subject, then sends the booking
 * to the server. onCreate reads the room and its free window from the launching Intent. initviews
 * wires two time pickers that open under their tapped rows, and onClick toggles them while
 * current_selected_id tracks the open one. Each committed start or end time narrows the other
 * picker's range inside the free window. The booking button runs AsyncToBooking when the subject
 * is nonempty and a network is available, and on success it returns to the home screen.
 */
package cn.mirero.app.gw.meeting.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.bean.BuildingsBasicData;
import cn.mirero.app.gw.meeting.bean.ConferenceRoom;
import cn.mirero.app.gw.meeting.bean.ConferenceSearchRequire;
import cn.mirero.app.gw.meeting.bean.RoomDetail;
import cn.mirero.app.gw.meeting.bean.SimpleResponse;
import cn.mirero.app.gw.meeting.business.Conference;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.meeting.view.RoomDetailView;
import cn.mirero.app.gw.meeting.view.TimePickerView;
import cn.mirero.app.gw.net.util.NetworkUtil;

import java.util.ArrayList;

public class ConferenceBooking extends OfficeBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "ConferenceBooking";
    /**
     * Intent extra keys for the room and its free start and end times in milliseconds. The
     * KEY_START_TIME value ends in a space, so senders must pass the constant itself rather than a
     * typed string.
     */
    public static final String KEY_CURRENT_ROOM = "KEY_CURRENT_ROOM";
    public static final String KEY_START_TIME = "KEY_START_TIME ";
    public static final String KEY_END_TIME = "KEY_END_TIME";

    private RoomDetailView roomdetailview;

    private ConferenceRoom room;

    private TextView booking_starttime, booking_endtime;

    private EditText booking_subject;

    private RelativeLayout booking_starttime_layout, booking_endtime_layout;

    private ImageView booking_title_back_button;

    private ImageView starttime_down_arrow, endtime_down_arrow;

    private TimePickerView starttimePicker, endtimePicker;

    private ImageView vBooking;

    private String starttime, endtime;

    private String subject;

    /**
     * Id of the row whose picker was last opened, or -1 when no picker is tracked as open. onClick
     * uses it to close the previous picker when another row is tapped.
     */
    private int current_selected_id = -1;

    /**
     * Bounds of the room's free window in milliseconds, 0 when the extra is absent. Both pickers'
     * ranges are set inside these bounds.
     */
    private long freeStartTime, freeEndTime;
    
    //Intent数据来源,0：正常进入，1：扫描二维码进入
    public static final String KEY_INTENT_SOURCE = "KEY_SOURCE";
    /**
     * Value of KEY_INTENT_SOURCE for the scan path. Any other value, including the default 0,
     * takes the normal path in onCreate.
     */
    public static final int VALUE_SOURCE_SCANDETAIL = 1;
    
    private int mIntentSource;
    private int mIntentType;
    
    //扫描二维码返回后
    private RoomDetail mRoomDetail;
    private ArrayList<BuildingsBasicData> mBuildingsBasicData;
    private ConferenceSearchRequire mConferenceSearchRequire;
    private ArrayList<ConferenceRoom> mListRooms;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_office_conference_booking_activity);
        addActivity(ConferenceBooking.this);

        Intent intent = getIntent();
        room = (ConferenceRoom) intent
                .getSerializableExtra(ConferenceBooking.KEY_CURRENT_ROOM);
        freeStartTime = intent.getLongExtra(ConferenceBooking.KEY_START_TIME,
                0);
        freeEndTime = intent.getLongExtra(ConferenceBooking.KEY_END_TIME, 0);
        mIntentSource = intent.getIntExtra(KEY_INTENT_SOURCE, 0);
        
        // The scan path reads a room detail. Other launches read the intent type, the optional
        // search data and the room list instead.
        if(mIntentSource == VALUE_SOURCE_SCANDETAIL){
            mRoomDetail = (RoomDetail) getIntent().getSerializableExtra(
                    "KEY_ROOM_DETAIL");
        }else{
            mIntentType = intent.getIntExtra("TYPE_INTENT", 0);
            // Search data and requirements are read only for a launch from a search result list.
            if(mIntentType == ConferenceResultActivity.TYPE_SEARCH){
                mBuildingsBasicData = (ArrayList<BuildingsBasicData>) intent.getSerializableExtra("KEY_SEARCH_BASIC_DATA");
                mConferenceSearchRequire = (ConferenceSearchRequire) intent.getSerializableExtra("SEARCH_REQUIRE");
            }
            mListRooms = (ArrayList<ConferenceRoom>) intent.getSerializableExtra("KEY_ROOMS");
        }
        
      
        // initviews must run first, since it assigns roomdetailview and the pickers that setData
        // and the callbacks use.
        initviews();
        roomdetailview.setData(room);
    }

    private AsyncToBooking mAsyncToBooking;

    /**
     * Maps each time row's layout id to the picker it opens, so onClick can find the picker
     * belonging to the previously selected row.
     */
    private SparseArray<View> viewControler = new SparseArray<View>();

    /**
     * Shared by both pickers and dispatched on the picker's view id. Every pick updates the shown
     * text. A finishing pick also closes the picker, resets its arrow and current_selected_id, and
     * re-bounds the other picker. Example: with a free window of 9:00 to 12:00, finishing the
     * start at 10:00 limits the end picker to 10:00 to 12:00, and finishing the end at 11:00 then
     * limits the start picker to 9:00 to 11:00.
     */
    TimePickerView.TimePickedCallback timepickercallback = new TimePickerView.TimePickedCallback() {
        @Override
        public void onTimePicked(TimePickerView timePickerView,
                int visualHour, int visualMinute, String pickedTime,
                boolean isFinish) {
            int id = timePickerView.getId();
            switch (id) {
            case R.id.booking_starttime_picker:
                starttime = pickedTime;
                booking_starttime.setText(starttime);
                if (isFinish) {
                    if (starttimePicker.getVisibility() == View.VISIBLE) {
                        starttimePicker.fadeOut(300, 0);
                        starttime_down_arrow
                                .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                        current_selected_id = -1;
                    }
                    endtimePicker.setScope(starttimePicker.getTimeInMills(),
                            freeEndTime, false, false);
                }

                break;

            case R.id.booking_endtime_picker:
                endtime = pickedTime;
                booking_endtime.setText(endtime);
                if (isFinish) {
                    if (endtimePicker.getVisibility() == View.VISIBLE) {
                        endtimePicker.fadeOut(300, 0);
                        endtime_down_arrow
                                .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                        current_selected_id = -1;
                    }
                    starttimePicker.setScope(freeStartTime,
                            endtimePicker.getTimeInMills(), false, false);
                }

                break;
            }

        }
    };


    private void toBack() {
        finish();
    }
    private void initviews() {

        roomdetailview = (RoomDetailView) findViewById(R.id.room_detailview);

        booking_starttime = (TextView) findViewById(R.id.booking_starttime);
        booking_endtime = (TextView) findViewById(R.id.booking_endtime);

        booking_subject = (EditText) findViewById(R.id.booking_subject);
        // Tapping the subject field closes any open picker. Returning false leaves the touch
        // unconsumed, so the EditText still handles it normally.
        booking_subject.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /**
                 * Here is when the EditText is selected,close the time picker
                 */
                if (starttimePicker.getVisibility() == View.VISIBLE) {
                    starttimePicker.fadeOut(300, 0);
                    starttime_down_arrow
                            .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                    current_selected_id = -1;
                }
                if (endtimePicker.getVisibility() == View.VISIBLE) {
                    endtimePicker.fadeOut(300, 0);
                    endtime_down_arrow
                            .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                    current_selected_id = -1;
                }
                return false;
            }
        });
        starttime_down_arrow = (ImageView) findViewById(R.id.booking_starttime_down_arrow);
        endtime_down_arrow = (ImageView) findViewById(R.id.booking_endtime_down_arrow);
        booking_starttime_layout = (RelativeLayout) findViewById(R.id.booking_starttime_layout);
        booking_endtime_layout = (RelativeLayout) findViewById(R.id.booking_endtime_layout);
        starttimePicker = (TimePickerView) findViewById(R.id.booking_starttime_picker);
        endtimePicker = (TimePickerView) findViewById(R.id.booking_endtime_picker);

        viewControler.put(R.id.booking_starttime_layout, starttimePicker);
        viewControler.put(R.id.booking_endtime_layout, endtimePicker);

        starttimePicker.setTimePickedCallback(timepickercallback);
        endtimePicker.setTimePickedCallback(timepickercallback);
        // Both pickers start with the whole free window as their range. Later commits narrow it.
        starttimePicker.setScope(freeStartTime, freeEndTime, false, true);
        endtimePicker.setScope(freeStartTime, freeEndTime, true, true);
        booking_title_back_button = (ImageView) findViewById(R.id.booking_title_back_button);
        booking_title_back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toBack();
            }
        });

        vBooking = (ImageView) findViewById(R.id.title_booking_button);
        vBooking.setOnClickListener(this);

        booking_starttime_layout.setOnClickListener(this);
        booking_endtime_layout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // If another row's picker is tracked as open, close it and reset its arrow first, so it
        // does not stay open beside the new one. The lookup returns null for ids not in
        // viewControler, such as the booking button, so those are skipped.
        if (current_selected_id != -1 && current_selected_id != id) {
            View vi = viewControler.get(current_selected_id);
            if (vi != null) {
                if (vi instanceof TimePickerView) {
                    if (current_selected_id == R.id.booking_starttime_layout) {
                        starttime_down_arrow
                                .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                    } else if (current_selected_id == R.id.booking_endtime_layout) {
                        endtime_down_arrow
                                .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                    }
                    ((TimePickerView) vi).fadeOut(100, 100);
                }
            }
        }
        // Recorded before the switch. The branches below set it back to -1 whenever they close the
        // picker they handle.
        current_selected_id = id;
        switch (id) {
        case R.id.title_booking_button:
            // Booking needs a nonempty subject and a network connection. The times are taken from
            // the pickers as they stand, within their current scopes.
            if (booking_subject.getText().length() > 0) {
                if(NetworkUtil.isNetworkAvaliable(ConferenceBooking.this)){
                    mAsyncToBooking = new AsyncToBooking();
                    mAsyncToBooking.execute();
                }else{
                    ToastUtils.toastShow(ConferenceBooking.this, R.string.network_error);
                }
            } else {
                ToastUtils.toastShow(this,
                        R.string.office_conference_subject_no_empty);
            }
            break;
        // Acts as a toggle. An open end picker is first committed and closed. Then the start
        // picker opens if GONE, or, if VISIBLE, commits its time, re-bounds the end picker and
        // closes. A picker that is INVISIBLE matches neither branch and is left as it is.
        case R.id.booking_starttime_layout:
            if (endtimePicker.getVisibility() == View.VISIBLE) {
                endtime = endtimePicker.getPickedTimeString();
                booking_endtime.setText(endtime);
                starttimePicker.setScope(freeStartTime,
                        endtimePicker.getTimeInMills(), false, false);
                endtimePicker.fadeOut(300, 0);
                endtime_down_arrow
                        .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                current_selected_id = -1;
            }
            if (starttimePicker.getVisibility() == View.GONE) {
                starttimePicker.fadeIn(600, 100);
                starttime_down_arrow
                        .setBackgroundResource(R.drawable.meeting_office_arrow_up_selector);
            } else if (starttimePicker.getVisibility() == View.VISIBLE) {
                starttime = starttimePicker.getPickedTimeString();
                booking_starttime.setText(starttime);
                endtimePicker.setScope(starttimePicker.getTimeInMills(),
                        freeEndTime, false, false);
                starttimePicker.fadeOut(300, 0);
                starttime_down_arrow
                        .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                current_selected_id = -1;
            }
            break;
        // Mirrors the start row. It commits and closes an open start picker, then toggles the end
        // picker the same way.
        case R.id.booking_endtime_layout:
            if (starttimePicker.getVisibility() == View.VISIBLE) {
                starttime = starttimePicker.getPickedTimeString();
                booking_starttime.setText(starttime);
                endtimePicker.setScope(starttimePicker.getTimeInMills(),
                        freeEndTime, false, false);
                starttimePicker.fadeOut(300, 0);
                starttime_down_arrow
                        .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                current_selected_id = -1;
            }
            if (endtimePicker.getVisibility() == View.GONE) {
                endtimePicker.fadeIn(600, 100);
                endtime_down_arrow
                        .setBackgroundResource(R.drawable.meeting_office_arrow_up_selector);
            } else if (endtimePicker.getVisibility() == View.VISIBLE) {
                endtime = endtimePicker.getPickedTimeString();
                booking_endtime.setText(endtime);
                starttimePicker.setScope(freeStartTime,
                        endtimePicker.getTimeInMills(), false, false);
                endtimePicker.fadeOut(300, 0);
                endtime_down_arrow
                        .setBackgroundResource(R.drawable.meeting_office_arrow_down_selector);
                current_selected_id = -1;
            }
            break;
        }
    }
    
    /**
     * Hook from the base activity. It stops the booking request only while it is running.
     * cancel(true) interrupts the worker thread, and onPostExecute then does not run for that
     * task.
     */
    @Override
    protected void cancelAsyncTask() {
        if(mAsyncToBooking != null && mAsyncToBooking.getStatus() == AsyncTask.Status.RUNNING){
            mAsyncToBooking.cancel(true);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the booking request off the UI thread. The outcome comes back through simpleResponse
     * rather than the String result, which is always null.
     */
    class AsyncToBooking extends AsyncTask<String, Integer, String> {

        SimpleResponse simpleResponse= null;

        /**
         * Built on the UI thread in onClick, so the timeout check and progress dialog happen
         * before execute starts the background work.
         */
        public AsyncToBooking() {
            checkIsTimeOut();
            simpleResponse = null;
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            // Sends the room id, both picker times in milliseconds and the subject text.
            simpleResponse = Conference.bookingRoom(room.getRoomId(),
                    starttimePicker.getTimeInMills(),
                    endtimePicker.getTimeInMills(), booking_subject.getText()
                            .toString());

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing is shown if the activity is already finishing. A null response only
            // dismisses the dialog, with no toast.
            if(!isFinishing()){
                dismissDialog();
                if (simpleResponse != null) {
                    if (simpleResponse.getSuccess()) {
                        ToastUtils.toastShow(ConferenceBooking.this,
                                R.string.office_conference_book_ok);
                       
                      //跳转到主界面
                        Intent intent = new Intent(ConferenceBooking.this,ConferenceHomeActivity.class);
                        // CLEAR_TOP brings an existing home activity forward and removes the
                        // activities above it in the task. This screen also finishes itself.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ConferenceBooking.this.finish();
                    } else {
                        ToastUtils.toastShow(ConferenceBooking.this,
                                R.string.office_conference_book_fail);
                    }
                }
            }
        }
    }


}
