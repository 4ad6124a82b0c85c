/*
 * Tells single tap, double tap and long press apart on a conference view. The first press
 * schedules a check 500 ms later, each release before then increments count, and the check acts on
 * how many releases it saw.
 */
package com.mirero.ecloud.component;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.mirero.ecloud.ShowBigContentActivity;
import com.mirero.ecloud.ui.ConferenceScreen;
import com.mirero.ecloud.utils.DBLog;

public class ConferenceOnTouchListener implements View.OnTouchListener{
	private ConferenceScreen screen;
	private int count = 0;
	private String content;
	boolean isLongClick = false;
	public ConferenceOnTouchListener(String content,ConferenceScreen screen){
		this.content = content;
		this.screen = screen;
	}
	
	/**
	 * 区分单击、双击和长按
	 */
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		boolean isContinue = false;
		if(event.getAction() == MotionEvent.ACTION_DOWN ){
			
			// Only the first press of a sequence posts the check, on a Handler bound to the thread
			// delivering touch events.
			if(count == 0){
				Handler handler = new Handler();
				Runnable run = new Runnable() {
					@Override
					public void run() {
						// Two releases open the big-content view unless the text has an href=
						// link, one calls screen.withOnclick, and none means the finger is still
						// down, so the next release counts as a long press; three or more only
						// reset.
						if(count == 2){
							//双击
							try {
								
								showToast(content);
								if(!content.contains("href=")){
									Intent _Intent = new Intent(v.getContext(),
											ShowBigContentActivity.class);
									_Intent.putExtra("content", content);
									v.getContext().startActivity(_Intent);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
						}else if(count == 1){
							screen.withOnclick();
						}else if(count == 0){
							isLongClick = true;
						}
						count = 0;
					}
				};
				handler.postDelayed(run,500);
			}
		}else if( MotionEvent.ACTION_UP == event.getAction()){
			if(isLongClick){
				isLongClick = false;
				showToast("\u957f\u6309");
				isContinue = true;
			}else{
				count++;
				isContinue = true;
			}
		}else{
			// Other actions, such as moves, stop the parent from intercepting the gesture.
			v.getParent().requestDisallowInterceptTouchEvent(true); 
		}
		
		return isContinue;
	}

	protected void showToast(String string) {
		DBLog.lnLog(string);
	}
	
}
