/*
 * Shows a reservation's room number, free time range and subject, and checks the user out of that
 * reservation when the slider is completed. onCreate reads the reservation from the Intent and
 * fills the text views only when it is present. A completed slide with a network connection starts
 * AsyncToCheckout, which sends the reservation's booking id and reports the server's answer in a
 * toast, finishing the screen on success.
 */
package cn.mirero.app.gw.meeting.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.bean.Reservation;
import cn.mirero.app.gw.meeting.bean.SimpleResponse;
import cn.mirero.app.gw.meeting.business.Conference;
import cn.mirero.app.gw.meeting.util.DateUtil;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.meeting.view.SliderView;
import cn.mirero.app.gw.net.util.NetworkUtil;

public class ConferenceCheckout extends OfficeBaseActivity {

    public static final String KEY_INTENT_TYPE = "KEY_INTENT_TYPE";
    public static final int TYPE_INTENT_MAIN = 1;
    public static final int TYPE_INTENT_CHECKIN = 2;
    /**
     * Extra key carrying the Reservation to check out, passed as a Serializable.
     */
    public static final String KEY_INTENT_CHECKOUT_RESERVE = "KEY_INTENT_CHECKOUT_RESERVE";
    private int mIntentType;
    private TextView vRoomNum;
    private TextView vTime;
    private TextView vSubject;
    private ImageView checkin_title_back_button;
    private SliderView vSliderView;

    private Reservation mReservationCheckout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the check-in layout, so the view ids below are the check-in ones.
        setContentView(R.layout.meeting_office_conference_checkin_activity);
        addActivity(ConferenceCheckout.this);
        
        Intent data = getIntent();
        mIntentType = data.getIntExtra(KEY_INTENT_TYPE, -1);
        mReservationCheckout = (Reservation) data.getSerializableExtra(KEY_INTENT_CHECKOUT_RESERVE);
        
        checkin_title_back_button = (ImageView) findViewById(R.id.checkin_title_back_button);
        checkin_title_back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toBack();
            }
        });

        vRoomNum = (TextView) findViewById(R.id.checkin_roominfo);
        vTime = (TextView) findViewById(R.id.checkin_freetime);
        vSubject = (TextView) findViewById(R.id.checkin_subject);

        vSliderView = (SliderView) findViewById(R.id.slider_layout);
        vSliderView.setOnSlideSuccessListener(new SliderView.OnSlideSuccessListener() {

            @Override
            public void onSlideSuccess() {
              // The request starts only when a network is available. Otherwise a network error
              // toast is shown and nothing is sent.
              if(NetworkUtil.isNetworkAvaliable(ConferenceCheckout.this)){
                  mAsyncToCheckout = new AsyncToCheckout();
                  // doInBackground ignores the empty string argument.
                  mAsyncToCheckout.execute("");
              }else{
                  ToastUtils.toastShow(ConferenceCheckout.this, R.string.network_error);
              }
            }
        });
        
        // Without a reservation, the three fields keep whatever text the layout gives them.
        if(null != mReservationCheckout){
            vRoomNum.setText(mReservationCheckout.getRoomNum());
            // The range is the formatted free start time and the formatted free end time, joined
            // by a hyphen.
            vTime.setText(new StringBuilder().append(DateUtil.getFormatTime(mReservationCheckout.getFreeStartTime())).append("-").append(DateUtil.getFormatTime(mReservationCheckout.getFreeEndTime())).toString());
            vSubject.setText(mReservationCheckout.getSubject());
        }
    }
    
    private void toBack(){
        finish();
    }
    
    private AsyncToCheckout mAsyncToCheckout;
    /**
     * Sends the checkout off the UI thread and passes the outcome back through simpleResponse. The
     * String result is always null.
     */
    class AsyncToCheckout extends AsyncTask<String, Integer, String> {

        SimpleResponse simpleResponse = null;

        public AsyncToCheckout() {
            checkIsTimeOut();
            simpleResponse = null;
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // With no reservation nothing is sent, simpleResponse stays null, and onPostExecute
            // only dismisses the dialog.
            if (null != mReservationCheckout) {
                simpleResponse = Conference.checkOut(mReservationCheckout
                        .getBookingId());
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!isFinishing()){
                dismissDialog();
                if (simpleResponse != null) {
                    // Success shows a toast and closes the screen. Failure shows the failure text,
                    // a comma and the server message, and leaves the screen open for another
                    // slide.
                    if (simpleResponse.getSuccess()) {
                        Toast.makeText(
                                ConferenceCheckout.this,
                                ConferenceCheckout.this
                                        .getString(R.string.office_conference_checkout_success),
                                Toast.LENGTH_SHORT).show();
                        toBack();
                    } else {
                        Toast.makeText(ConferenceCheckout.this,
                                new StringBuilder().append(getString(R.string.office_conference_checkout_fail)).append(",").append(simpleResponse.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    
    /**
     * Cancels the checkout request only while it is running. cancel(true) interrupts the worker
     * thread, and onPostExecute then does not run for that task.
     */
    @Override
    protected void cancelAsyncTask() {
        if(mAsyncToCheckout != null && mAsyncToCheckout.getStatus() == AsyncTask.Status.RUNNING){
            mAsyncToCheckout.cancel(true);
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
}
