/*
 * Shows an 80 by 80 image that cycles through twelve frames, one every 100 ms, while the view is
 * attached to a window.
 */
package cn.mirero.app.gw.meeting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mirero.app.gw.R;

@SuppressLint("NewApi")
public class WaitingProgressBar extends LinearLayout {

	private Context context;
	private ImageView vImageView;
	private UpdateHandler mUpdateHandler;
	
	private int [] mImgs = new int[] {
		R.drawable.meeting_office_waitingprogressbar_status_1,
		R.drawable.meeting_office_waitingprogressbar_status_2,
		R.drawable.meeting_office_waitingprogressbar_status_3,
		R.drawable.meeting_office_waitingprogressbar_status_4,
		R.drawable.meeting_office_waitingprogressbar_status_5,
		R.drawable.meeting_office_waitingprogressbar_status_6,
		R.drawable.meeting_office_waitingprogressbar_status_7,
		R.drawable.meeting_office_waitingprogressbar_status_8,
		R.drawable.meeting_office_waitingprogressbar_status_9,
		R.drawable.meeting_office_waitingprogressbar_status_10,
		R.drawable.meeting_office_waitingprogressbar_status_11,
		R.drawable.meeting_office_waitingprogressbar_status_12
	};
	
	public WaitingProgressBar(Context context) {
		super(context);
		this.context = context;
		init();	
	}

	public WaitingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public WaitingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init(){
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		// These sizes are in pixels, not dp.
		LayoutParams tLayoutParams = new LayoutParams(80, 80);
		vImageView = new ImageView(context);
		vImageView.setLayoutParams(tLayoutParams);
		vImageView.setBackgroundResource(mImgs[0]);
		addView(vImageView);
		// The handler binds to the constructing thread's Looper, so construct this on a thread
		// that has one. The chain runs while the view is attached to a window.
		mUpdateHandler =  new UpdateHandler();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Clears any pending frame before starting at frame 0, so repeated attaches never run two
		// chains at once.
		mUpdateHandler.removeCallbacksAndMessages(null);
		mUpdateHandler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain, so no messages remain queued after the view leaves the window.
		mUpdateHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	
	class UpdateHandler extends Handler {
		 @Override
	     public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries the index of the frame to show. Each message schedules the next
			// one.
			int tPosition = msg.what;
			if(vImageView != null){
				vImageView.setBackgroundResource(mImgs[tPosition]);
			}
			tPosition ++;
			// After the twelfth frame, index 11, it wraps back to 0.
			if(tPosition == mImgs.length){
				tPosition = 0;
			}
			sendEmptyMessageDelayed(tPosition, 100);
		 }
	}
	
}
