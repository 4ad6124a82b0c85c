/*
 * Runs a camera barcode scanner and, depending on the type given in the starting Intent, turns a
 * decoded code into either a room-detail lookup or a check-in. The camera opens in initCamera once
 * the preview surface exists, and a CaptureActivityHandler is created there; handleDecode takes
 * each decoded Result together with the captured bitmap. For TYPE_INTENT_SCAN, AsyncToDetail
 * fetches the room by its code and opens ConferenceDetailActivity. For TYPE_INTENT_CHECKIN, the
 * code must match a reservation in the MyReservation extra; AsyncToCheckin then sends the
 * check-in, and AsyncToIsCheckIn reloads the bookings to confirm it before opening
 * ConferenceCheckout. Dialogs that end a failed attempt rebuild the handler for another scan, and
 * onPause tears down both the handler and the camera.
 */
package cn.mirero.app.gw.meeting.zxing.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.activity.ConferenceCheckout;
import cn.mirero.app.gw.meeting.activity.ConferenceDetailActivity;
import cn.mirero.app.gw.meeting.activity.OfficeBaseActivity;
import cn.mirero.app.gw.meeting.bean.CheckInResponse;
import cn.mirero.app.gw.meeting.bean.MyReservation;
import cn.mirero.app.gw.meeting.bean.Reservation;
import cn.mirero.app.gw.meeting.bean.RoomDetail;
import cn.mirero.app.gw.meeting.business.Conference;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.meeting.zxing.camera.CameraManager;
import cn.mirero.app.gw.meeting.zxing.decoding.CaptureActivityHandler;
import cn.mirero.app.gw.meeting.zxing.decoding.InactivityTimer;
import cn.mirero.app.gw.meeting.zxing.view.ViewfinderView;
import cn.mirero.app.gw.net.util.NetworkUtil;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class CaptureActivity extends OfficeBaseActivity implements
		SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to decide whether to
     * open the camera at once or wait for the callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Applied to both the left and right channels, a tenth of full volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    
    /**
     * Vibration length in milliseconds for each decoded result.
     */
    private static final long VIBRATE_DURATION = 200L;
    private ImageView cancelScanButton;
    
    public static final String KEY_INTENT_RESERVE = "KEY_INTENT_RESERVE";
    public static final String KEY_INTENT_TYPE = "KEY_INTENT_TYPE";
	public static final String KEY_RESULT = "KEY_RESULT";
	
	private AsyncToIsCheckIn mAsyncToIsCheckIn;
	private AsyncToDetail mAsyncToDetail;
	private AsyncToCheckin mAsyncToCheckin;
	
	/** 扫码的类型：查看会议室详情,签到扫码*/
    public static final int TYPE_INTENT_SCAN = 1;
    public static final int TYPE_INTENT_CHECKIN = 2;
    /**
     * Is -1 when the Intent carries no type; handleDecode then draws the result bitmap but starts
     * no request.
     */
    private int mIntentType;
    /**
     * Set only for TYPE_INTENT_CHECKIN, and every read of it lies on the check-in path that
     * handleDecode enters only for that type.
     */
    private MyReservation mMyReservation;
   
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_office_camera);
        // CameraManager.init runs here, before onResume or the surface callback can reach
        // CameraManager.get() in initCamera.
        CameraManager.init(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        cancelScanButton = (ImageView) findViewById(R.id.title_back_button);
        initData();
    }
    
    private void initData(){
    	Intent intent = getIntent();
		mIntentType = intent.getIntExtra(KEY_INTENT_TYPE,-1);
		if(mIntentType == TYPE_INTENT_CHECKIN){
			mMyReservation = (MyReservation)intent.getSerializableExtra(KEY_INTENT_RESERVE);
		}
    }
    
    /**
	 * 获取【返回】按钮，响应【返回】事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 【返回】事件响应
	 */
	private void toBack() {
		finish();
	}

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Neither field is ever given another value in this class, so every handler built in
        // initCamera or toReset receives null for both.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal turns the beep off, while vibration stays on whatever
        // the mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        
        //添加标题栏返回监听
        cancelScanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toBack();
			}
		});

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the decode handler and drops it so that initCamera builds a new one on the next
        // resume, then releases the camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Handle scan result
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Beep and vibration come before the text is checked, so even an empty result gives
        // feedback.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
		String resultString = result.getText();
		// Each failure branch goes through showDialog(String), whose confirm button calls toReset
		// to build a new handler for another attempt.
		if (TextUtils.isEmpty(resultString)) {
			showDialog(getString(R.string.scan_fail));
		} else if(!NetworkUtil.isNetworkAvaliable(this)){
			showDialog(getString(R.string.network_error));
		}else {
			viewfinderView.drawResultBitmap(barcode);
			if(mIntentType == TYPE_INTENT_SCAN){
				mAsyncToDetail = new AsyncToDetail(resultString);
				mAsyncToDetail.execute();
			}else if(mIntentType == TYPE_INTENT_CHECKIN){
				// The scanned code has to match a reservation held in the MyReservation extra, and
				// that reservation's canCheckIn flag has to be set, before any network call is
				// made.
				Reservation reservation = mMyReservation.getItemByCode(resultString);
				if(reservation != null){
					if(reservation.canCheckIn){
						mAsyncToCheckin = new AsyncToCheckin(resultString);
						mAsyncToCheckin.execute();
					}else{
						showDialog(getString(R.string.office_conference_cannot_checkin_time));
					}
				}else{
					showDialog(getString(R.string.office_conference_no_this_reserv));
				}
			}
		}
    }

    /**
     * Stops the current handler, if there is one, and replaces it with a new one built with the
     * same null formats and character set.
     */
    private void toReset() {
		if (handler != null) {
			handler.quitSynchronously();
		}
		handler = new CaptureActivityHandler(CaptureActivity.this,
				decodeFormats, characterSet);
    }

	/**
	 * A null or empty message skips the dialog and goes straight to toReset; e.g. a room lookup
	 * whose getError() is empty just starts a new attempt without telling the user.
	 */
	private void showDialog(String message) {
		if (!TextUtils.isEmpty(message)) {
			NotifyUtil.getInstance(this)
					.showConfirmDialog(message,
							getString(R.string.office_confirm),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NotifyUtil.getInstance(CaptureActivity.this).dismissDialog();
									toReset();
								}
							});
		} else {
			toReset();
		}
	}

    private void initCamera(SurfaceHolder surfaceHolder) {
    	try {
            // If the driver cannot be opened, initCamera returns before a handler is created, and
            // the camera-unavailable dialog is shown.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            showDialog();
            return;
        }
        // An existing handler is reused rather than replaced.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
        
        // The application-wide flag can mark the camera unusable even after the driver opened; the
        // dialog then only lets the user close the activity, and the handler created above stays
        // in place.
        if(!OaApplication.getInstance().ismCameraIsCanUse()) {
        	showDialog();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The hasSurface guard stops a second surfaceCreated call from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for surfaceCreated instead of opening the camera
        // on a destroyed surface.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        // The player is created only once and only while the beep is enabled; if a later resume
        // finds the ringer silenced, the existing player is kept but never started.
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.meeting_beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // When loading fails no player is left, and playBeepSoundAndVibrate checks for
                // that before starting the beep.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    
    @Override
	protected void cancelAsyncTask() {
    	// Only tasks still RUNNING are cancelled; with cancel(true) their onPostExecute does not
    	// run, so no dialog or screen change follows.
    	if(mAsyncToCheckin != null && mAsyncToCheckin.getStatus()== AsyncTask.Status.RUNNING){
    		mAsyncToCheckin.cancel(true);
    	}
    	if(mAsyncToDetail != null && mAsyncToDetail.getStatus()==AsyncTask.Status.RUNNING){
    		mAsyncToDetail.cancel(true);
    	}
    	if(mAsyncToIsCheckIn != null && mAsyncToIsCheckIn.getStatus() == AsyncTask.Status.RUNNING){
    		mAsyncToIsCheckIn.cancel(true);
    	}
	}
    
    /**
     * Unlike showDialog(String), this dialog's confirm button finishes the activity instead of
     * scanning again, and nothing is shown once the activity is finishing.
     */
    public void showDialog() {
		if (!isFinishing()) {
			NotifyUtil
					.getInstance(this)
					.showConfirmDialog(
							getString(R.string.scan_camera_cannot_use),
							getString(R.string.office_confirm),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NotifyUtil
											.getInstance(CaptureActivity.this)
											.dismissDialog();
									finish();
								}
							});
		}
	}
    
	class AsyncToCheckin extends AsyncTask<String, Integer, CheckInResponse> {

		String mScanResult = null;

		/**
		 * The constructor runs on the caller's thread, so the timeout check and progress dialog
		 * come before execute starts the request.
		 */
		public AsyncToCheckin(String resultString) {
			mScanResult = resultString;
			checkIsTimeOut();
			showProgressDialog();
		}

		@Override
		protected CheckInResponse doInBackground(String... params) {
			CheckInResponse response = null;
			// handleDecode never passes an empty code, but if it did this guard would return a
			// null response without any network call.
			if (!TextUtils.isEmpty(mScanResult)) {
				response = Conference.checkIn(mScanResult);
			}
			return response;
		}

		@Override
		protected void onPostExecute(CheckInResponse result) {
			super.onPostExecute(result);
			// The CheckInResponse is not read here; success is judged only from the booking list
			// that AsyncToIsCheckIn fetches next, and if the activity is finishing neither step
			// runs.
			if (!isFinishing()) {
				dismissDialog();

				// 签到后调用【我的预订】接口，确认是否签到成功
				mAsyncToIsCheckIn = new AsyncToIsCheckIn(mScanResult);
				mAsyncToIsCheckIn.execute();
			}
		}

	}
	
	class AsyncToDetail extends AsyncTask<String, Integer, RoomDetail> {
		
		String mScanResult = null;
		public AsyncToDetail(String scanResult) {
			mScanResult = scanResult;
			showProgressDialog();
		}

		@Override
		protected RoomDetail doInBackground(String... param) {
			RoomDetail tRoomDetail = null;
			if (!TextUtils.isEmpty(mScanResult)) {
				// The current time in milliseconds is sent along with the room code.
				tRoomDetail = Conference.roomDetailByRoomCode(mScanResult,
						System.currentTimeMillis());
			}
			return tRoomDetail;
		}

		@Override
		protected void onPostExecute(RoomDetail roomDetail) {
			super.onPostExecute(roomDetail);
			if (!isFinishing()) {
				dismissDialog();
				// Only a result that has a room and a non-empty times list opens
				// ConferenceDetailActivity and finishes this screen; every other non-null result
				// shows the server's error text through showDialog(String), and a null result asks
				// the user to try again.
				if (roomDetail != null) {
					if (roomDetail.getRoom() != null) {
						// 有会议室信息
						if (roomDetail.getTimes() != null) {
							// 空闲概要不为空
							if (roomDetail.getTimes().size() > 0) {
								Intent intent = new Intent(CaptureActivity.this, ConferenceDetailActivity.class);
								intent.putExtra("KEY_ROOM_DETAIL",
										roomDetail);
								startActivity(intent);
			            	    finish();
							} else {
								// 空闲概要为空
								showDialog(roomDetail.getError());
							}

						} else {
							//空闲概要为null
							showDialog(roomDetail.getError());
						}
					} else {
						// 没有会议室信息
						showDialog(roomDetail.getError());
					}

				} else {
					showDialog(getString(R.string.office_try_again));
				}
			}
		}
	}
	
	/**
	 * 签到后判断是否可以签出
	 */
	class AsyncToIsCheckIn extends AsyncTask<String, Integer, List<Reservation>>
	{

		String mScanResult = null;
		
		public AsyncToIsCheckIn(String result){
			mScanResult = result;
			checkIsTimeOut();
			showProgressDialog();
		}
		@Override
		protected List<Reservation> doInBackground(String... params) {
			// Fetches all of the user's bookings; the loop in onPostExecute picks out the one for
			// the scanned room.
			List<Reservation> ReservationList = Conference.myBooking();
			return ReservationList;
		}
		
		@Override
		protected void onPostExecute(List<Reservation> result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				dismissDialog();
				if(result != null && result.size() > 0){
					
					for(int i=0;i<result.size();i++){
						Reservation reservation = result.get(i);
						//找到扫描的会议室对应的预订，判断是否可签出
						if(reservation != null && mScanResult.equals(reservation.roomCode) && reservation.isCanCheckOut()){
							// The reservation passed to ConferenceCheckout comes from the Intent's
							// MyReservation, not from the list that was just loaded.
							Reservation tReservationCheckout = mMyReservation.getItemByCode(mScanResult);
							if(tReservationCheckout != null){
								ToastUtils.toastShow(CaptureActivity.this,R.string.office_conference_checkin_success);
								Intent intent = new Intent(CaptureActivity.this,ConferenceCheckout.class);
				    			intent.putExtra(KEY_INTENT_TYPE, TYPE_INTENT_CHECKIN);
				    			intent.putExtra("KEY_INTENT_CHECKOUT_RESERVE", tReservationCheckout);
				    			startActivity(intent);
				    			finish();
							}
							
							
							// Returns on the first matching booking even when the local lookup
							// found nothing, so in that case neither failure dialog is shown.
							return;
						}
					}
					// Bookings came back but none matched, e.g. the scanned room's booking is not
					// yet marked as checkout-able.
					showDialog(getString(R.string.office_conference_checkin_fail));
					
					
				}else{
					// A null or empty booking list is reported as having no reservation for this
					// room.
					showDialog(getString(R.string.office_conference_no_this_reserv));
				}
			}
		}
	}
}
