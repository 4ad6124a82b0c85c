/*
 * Shows a press-and-hold voice recorder as a bottom popup and hands the recorded file's path back
 * to a Cordova caller. Pressing inside the record area starts recording (MP3 through AudioProcess
 * when format is 1, otherwise AMR through MediaRecorder), with a one-second Timer counting into
 * second. Sliding onto the play or delete zone before releasing chooses replay or deletion;
 * releasing anywhere else sends. Timer tasks run off the UI thread and post to Handlers that
 * update the views. Replay switches to a second panel whose buttons drive a MediaPlayer and a
 * second Timer counting into size, and both send paths call callbackContext.success with the file
 * path before dismissing.
 */
package cn.mirero.app.gw.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;

public class RecordPopWindow extends PopupWindow implements View.OnClickListener {

	private Activity context;
	
	private RelativeLayout relativeLayout_record,linearLayout_close;
	private LinearLayout linearLayout_record,linearLayout_play;
	private TextView textView_recordText,textView_recordTime,textView_play;
	private ImageButton imageButton_play,imageButton_delete,imageButton_recording,imageButton_record
	,imageButton_cencel,imageButton_send;
	private RoundProgressBar roundProgressBar;
	private ImageView imageView_arc;
	/**
	 * Screen-pixel bounds compared against raw touch coordinates: each *S is the lower and each *B
	 * the upper bound, for the record area and for the play and delete drop zones, all filled once
	 * in initView from the display size.
	 */
	private int recordXB,recordXS,recordYB,recordYS,
		playXB,playXS,playYB,playYS,deleteXB,deleteXS,deleteYB,deleteYS;
	private int recordSize;

	/**
	 * isClick marks a gesture that began inside the record area; isPlay and isDelete record which
	 * drop zone the finger is over, and all three are cleared after each release.
	 */
	private  boolean isClick = false,isPlay = false,isDelete=false;
	private MediaRecorder mediaRecorder;
	private File file;
	private int recordTime;
	/**
	 * second counts recording seconds and is reset to 0 by the stop methods; size counts playback
	 * seconds and drives the progress ring.
	 */
	private int second = 0,size=0;
	private Timer timer,timer2;
	private TimerTask timerTask;
	private MediaPlayer player;
	private AudioProcess mAudioProcess;
	int minBufferSize;
	/**
	 * Capture settings for the MP3 path's AudioRecord: 8000 Hz, mono, 16-bit PCM.
	 */
	static int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncodeing = AudioFormat.ENCODING_PCM_16BIT;
	private final Handler mHandler = new Handler();
	private int format;   //录音格式，1表示Mp3
	/**
	 * The order inflate, initView, setListener, initSetting matters: listeners need the views that
	 * initView finds, and initSetting installs the same inflated view as the popup content.
	 */
	public RecordPopWindow(Activity context, int recordTime, CallbackContext callbackContext, int format) {
		super(context);
		this.context = context;
		this.recordTime = recordTime;//录音时间
		this.format = format;
		this.callbackContext = callbackContext;//返回的上下文对象
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindow_record, null);	
		initView(view);
		setListener();
		initSetting(view);
	}

	/**
	 * Full-width, content-height, focusable popup with a fully transparent background, so only the
	 * inflated layout is visible.
	 */
	private void initSetting(View view) {
		this.setContentView(view);    
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);    
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);    
		this.setFocusable(true);    
		this.setAnimationStyle(R.style.dialogAnimation);
		ColorDrawable dw = new ColorDrawable(0x00000000);    
		this.setBackgroundDrawable(dw);   
	}

	private void initView(View view) {
		relativeLayout_record = (RelativeLayout) view.findViewById(R.id.relativeLayout_record);
		linearLayout_record = (LinearLayout) view.findViewById(R.id.linearLayout_record);
		textView_recordText = (TextView) view.findViewById(R.id.textView_recordText);
		imageButton_play = (ImageButton) view.findViewById(R.id.imageButton_play);
		imageButton_delete = (ImageButton) view.findViewById(R.id.imageButton_delete);
		imageButton_recording = (ImageButton) view.findViewById(R.id.imageButton_recording);
		imageButton_cencel = (ImageButton) view.findViewById(R.id.imageButton_cencel);
		imageButton_send = (ImageButton) view.findViewById(R.id.imageButton_send);
		imageButton_record = (ImageButton) view.findViewById(R.id.imageButton_record);
		roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
		textView_recordTime = (TextView) view.findViewById(R.id.textView_recordTime);
		imageView_arc = (ImageView) view.findViewById(R.id.imageView_arc);
		textView_play = (TextView) view.findViewById(R.id.textView_play);
		linearLayout_close = (RelativeLayout) view.findViewById(R.id.linearLayout_close);
		linearLayout_play = (LinearLayout) view.findViewById(R.id.linearLayout_play);
		DisplayMetrics metric = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int popH = dip2px(context, 210);
		recordSize = dip2px(context, 113);
		int playSize = dip2px(context, 65);
		int width = metric.widthPixels;  
		int height = metric.heightPixels;
		// Example with a 1080x1920 screen at density 3: recordSize is 339, so the record area
		// spans x 371..709 and y 1290..1920 (popH 630); the play zone is x 0..195, y 1290..1585,
		// and the delete zone is x 785..1080 on the same rows.
		recordXB = width/2+ recordSize/2;
		recordXS = width/2- recordSize/2;
		recordYB = height;
		recordYS =height - popH;
		playXB = playSize;
		playXS = 0;
		playYB = recordYS+playSize+100 ;
		playYS = recordYS;
		deleteXB =width;
		deleteXS =width-playSize-100;
		deleteYB = playYB;
		deleteYS = playYS;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation; for example 65 dp at density
	 * 2.75 gives 178.75 + 0.5 = 179.25, returned as 179.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	private void setListener() {
		relativeLayout_record.setOnTouchListener(new MyOnTouchListener());
		relativeLayout_record.setOnClickListener(this);
		imageButton_recording.setOnClickListener(this);
		imageButton_cencel.setOnClickListener(this);
		imageButton_send.setOnClickListener(this);
		linearLayout_close.setOnClickListener(this);
	}
	
	private class MyOnTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			float x = event.getRawX();
			float y = event.getRawY();
			
			// Only gestures that began in the record area update the zone state; the play zone is
			// tested before the delete zone, and anything outside both reverts to the send state.
			if (action == MotionEvent.ACTION_MOVE && isClick) {
				if(x<=playXB&&x>=playXS&&y<=playYB&&y>=playYS){
					isPlay=true;
					imageButton_play.setBackgroundResource(R.drawable.record_play_hl);
					textView_recordText.setText("松手试听");
				}else if(x<=deleteXB&&x>=deleteXS&&y<=deleteYB&&y>=deleteYS){
					isDelete=true;
					imageButton_delete.setBackgroundResource(R.drawable.record_delete_hl);
					textView_recordText.setText("松手删除");
				}else {
					isPlay=false;
					isDelete=false;
					textView_recordText.setText("松手发送");
					imageButton_play.setBackgroundResource(R.drawable.record_play);
					imageButton_delete.setBackgroundResource(R.drawable.record_delete);
				}
			}
			// The press must land inside the record area; presses elsewhere never start recording,
			// so the later release finds isClick false and sends nothing.
			if (action == MotionEvent.ACTION_DOWN && x<=recordXB&&x>=recordXS&&y<=recordYB&&y>=recordYS) {
				isClick = true;
				imageButton_record.setBackgroundResource(R.drawable.record_hl);
				imageButton_delete.setVisibility(View.VISIBLE);
				textView_recordTime.setVisibility(View.VISIBLE);
				imageView_arc.setVisibility(View.VISIBLE);
				linearLayout_play.setVisibility(View.VISIBLE);
				textView_recordTime.setText("0''");
				textView_recordText.setText("松手发送");
				if (format == 1){
					startRecordMp3();
				} else {
					startRecordAmr();
				}

			}
			if (action == MotionEvent.ACTION_UP) {
				try{

					imageButton_record.setBackgroundResource(R.drawable.record);
					imageButton_play.setBackgroundResource(R.drawable.record_play);
					imageButton_delete.setBackgroundResource(R.drawable.record_delete);
					
					imageButton_delete.setVisibility(View.INVISIBLE);
					textView_recordTime.setVisibility(View.INVISIBLE);
					imageView_arc.setVisibility(View.GONE);
					// Reads second as the progress maximum before the stop call, because both stop
					// methods reset second to 0.
					roundProgressBar.setMax(second);
					linearLayout_play.setVisibility(View.INVISIBLE);
					if (format == 1){
						stopRecordMp3();
					} else {
						stopAmr();
					}
					textView_recordText.setText("按住说话");
					// Replay only prepares the player and shows the playback panel; playback
					// starts when imageButton_recording is tapped.
					if(isPlay){
					System.out.println("------------UP>>>>>>>>>>>重放录音");
						linearLayout_record.setVisibility(View.VISIBLE);
						relativeLayout_record.setVisibility(View.GONE);
						if(file != null && file.exists()){
							try {
								player = new MediaPlayer();
								player.setDataSource(file.getPath());
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										imageButton_recording.setBackgroundResource(R.drawable.record_playing);
										// On completion the tick timer stops and handler receives
										// what 0, which resets the progress ring.
										timer2.cancel();
										handler.sendEmptyMessage(0);
										size = 0;
										
									}
								});
								player.prepare();
							} catch (IOException e) {
								e.printStackTrace();
							}
			         	}
					}else if(isDelete){
						System.out.println("------------UP>>>>>>>>>>>删除录音");
						if(file != null && file.exists()){
							file.delete();
			         	}
					}else if (!isPlay&&!isDelete&&isClick) {
						System.out.println("------------UP>>>>>>>>>>>发送录音");
						callbackContext.success(file.getPath());
						dismiss();
					}
					// Flags are cleared on every release so the next press starts from the send
					// state.
					isClick = false;
					isDelete = false;
					isPlay = false;
				}catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			// Returning false lets the view's own touch handling run; because setListener also
			// gave the layout a click listener, the layout is clickable and consumes the press, so
			// the later MOVE and UP events keep arriving here.
			return false;
		}
	}
	
    private void startRecordAmr(){
    	// Runs once per second on the Timer thread, starting one second after the press; views are
    	// touched only through the Handlers. With a recordTime of 60, the sixtieth tick posts to
    	// endHandler, which stops and sends the recording.
    	TimerTask timerTask = new TimerTask() {
    		public void run() {
    			second ++;
        		recordHandler.sendEmptyMessage(0);
        		if(second>=recordTime){
        			endHandler.sendEmptyMessage(0);
        		}
    		}
    	};
    	timer = new Timer();
    	timer.schedule(timerTask, 1000,1000);
    	try {
    		// Each recording gets a new file named with the current time in milliseconds, under
    		// the folder from getSDPath.
    		file = new File(getSDPath(),"wandaOAVoice_"+System.currentTimeMillis()+".amr");
    	    mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, then prepare before start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			timer.cancel();
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			second = 0;
			isClick = false;
		}
    } 
    
    
	/**
	 * The Handlers are created with the window and run handleMessage on that thread, so Timer
	 * threads reach the views through them: recordHandler shows the elapsed seconds, endHandler
	 * finishes at the time limit, and handler sets the progress ring to msg.what.
	 */
	private Handler recordHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			textView_recordTime.setText(second+"''");
		}
	};

	private Handler endHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (format == 1){
				stopRecordMp3();
			} else {
				stopAmr();
			}
			callbackContext.success(file.getPath());
			dismiss();
		}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			roundProgressBar.setProgress(msg.what);
		}
	};
    
	/**
	 * Does nothing when no recorder exists; stop can throw when too little audio was captured, so
	 * it is caught to let release, timer cancellation and the reset of second still run.
	 */
	protected void stopAmr() {
		if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();           
            mediaRecorder = null;
            if (timer != null){
            	timer.cancel();
            }
            second = 0;
        }
	}

	/**
	 * Uses external storage when it is mounted and the app cache directory otherwise, creates the
	 * voice folder beneath it, and returns that path with a trailing slash.
	 */
	public String getSDPath(){ 
	    File sdDir = null; 
	    boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);            
	    if (sdCardExist) { 
	        sdDir = Environment.getExternalStorageDirectory();
	    }else{
	    	sdDir = context.getCacheDir();
	    } 
	    isFolderExists(sdDir.toString()+"/WandaOa/Voice/");
	    return sdDir.toString()+"/WandaOa/Voice/";
	} 
	
	/**
	 * Returns true if the folder exists or was created, with any missing parent folders.
	 */
	boolean isFolderExists(String strFolder) {  
	    File file = new File(strFolder);    
	    if (!file.exists()) {  
	        if (file.mkdirs()) {  
	            return true;  
	        } else  
	            return false;  
	    }  
	    return true;  
	}

	@Override
	public void onClick(View v) {
		// The enter and exit trace calls bracket the switch for every click, whether or not a case
		// matches.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		// Close discards everything: it deletes the file, releases the player and playback timer,
		// and dismisses without calling the callback.
		case R.id.linearLayout_close:
			if(file != null && file.exists()){
				file.delete();
     	    }
			if(player != null){
				player.stop();
				player.release();
				player = null;
			}
			if(timer2 != null){
				timer2.cancel();
				timer2 = null;
				size = 0;
			}
			dismiss();
			break;
		case R.id.imageButton_recording:
			if(player != null){
				// Toggles playback: pausing cancels the tick timer but keeps size, so resuming
				// continues the progress from where it stopped with a fresh timer.
				if(player.isPlaying()){
					player.pause();
					timer2.cancel();
					imageButton_recording.setBackgroundResource(R.drawable.record_playing);
				}else {
					player.start();
					TimerTask timerTask = new TimerTask() {
			    		public void run() {
							// size wraps to 0 once it reaches recordTime; the progress message is
							// sent before the wrap, so the ring still shows recordTime first.
							size ++;
							handler.sendEmptyMessage(size);
							if(size>=recordTime){
								size =0;
							}
			    		}
			    	};
			    	timer2 = new Timer();
			    	timer2.schedule(timerTask, 1000,1000);
			    	imageButton_recording.setBackgroundResource(R.drawable.record_pause);
				}
			}
			break;
		// Cancel deletes the recording and returns to the record panel for a new attempt without
		// closing the popup.
		case R.id.imageButton_cencel:
			if(file != null && file.exists()){
				file.delete();
     	    }
			linearLayout_record.setVisibility(View.GONE);
			relativeLayout_record.setVisibility(View.VISIBLE);
			if(player != null){
				player.stop();
				player.release();
				player = null;
			}
			if(timer2 != null){
				timer2.cancel();
				timer2 = null;
				size = 0;
			}
			roundProgressBar.setProgress(0);
			imageButton_recording.setBackgroundResource(R.drawable.record_playing);
			break;
		// Send stops playback, resets the panel and reports the kept file's path to the caller
		// before dismissing.
		case R.id.imageButton_send:
			linearLayout_record.setVisibility(View.GONE);
			relativeLayout_record.setVisibility(View.VISIBLE);
			if(player != null){
				player.stop();
				player.release();
				player = null;
			}
			if(timer2 != null){
				timer2.cancel();
				timer2 = null;
				size = 0;
			}
			callbackContext.success(file.getPath());
			roundProgressBar.setProgress(0);
			imageButton_recording.setBackgroundResource(R.drawable.record_playing);
			dismiss();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	/**
	 * file is set when AudioProcess reports the name through the listener; the AudioRecord buffer
	 * is the minimum size for 8000 Hz mono 16-bit PCM, and frequence is set on AudioProcess before
	 * start.
	 */
	private void startRecordMp3(){
		TimerTask timerTask = new TimerTask() {
			public void run() {
				second ++;
				recordHandler.sendEmptyMessage(0);
				if(second>=recordTime){
					endHandler.sendEmptyMessage(0);
				}
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 1000,1000);
		mAudioProcess = AudioProcess.getInstance();
		mAudioProcess.getName(new AudioProcess.OnRecordListener() {
			@Override
			public void method(String s) {
				file = new File(s);
			}
		});
		minBufferSize= AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncodeing);//计算最小缓冲区
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,frequency,channelConfiguration,audioEncodeing,minBufferSize);
		mAudioProcess.frequence=frequency;
		mAudioProcess.start(audioRecord, minBufferSize);
	}

	/**
	 * Cancels the tick timer and resets second even when no recording was started.
	 */
	private void stopRecordMp3() {
		if (timer != null){
			timer.cancel();
		}
		second = 0;
		// nothing to stop when no recording was started yet
		if (mAudioProcess != null) {
			// Recording stops first (stop waits for the recording thread), then the MP3 is written.
			mAudioProcess.stop();
			mAudioProcess.writeMP3();
		}
	}
	private CallbackContext callbackContext;
}
