/*
 * Detects a double tap on a chat message by timing successive ACTION_DOWN events, and on a double
 * tap opens ShowBigContentActivity with the message text unless that text contains an href= link.
 */
package com.mirero.ecloud.component;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mirero.ecloud.ShowBigContentActivity;

public class ChatCellOnTouchListener implements View.OnTouchListener {

	private int count = 0;
	private long firClick = 0;
	private long secClick = 0;

	private String content;

	public ChatCellOnTouchListener(String content) {
		this.content = content;
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		Log.i("", "onTouch  1");

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			/**
			 * 双击事件的制作
			 */
			count++;
			// count goes 1, 2 and is reset after the second press whatever the gap: presses at 0
			// and 700 ms open the view, while 0 and 1500 ms do nothing and the next press starts a
			// new pair.
			if (count == 1) {// 第一次单击事件发生
				firClick = System.currentTimeMillis();
			} else if (count == 2) {// 第二次单击事件发生
				secClick = System.currentTimeMillis();
				if (secClick - firClick < 1000) {// 判断两次时间间隔
					try {
						if (!content.contains("href=")) {
							Intent _Intent = new Intent(v.getContext(),
									ShowBigContentActivity.class);
							_Intent.putExtra("content", content);
							v.getContext().startActivity(_Intent);
						}
					} catch (Exception ex) {
					}
				}
				count = 0;
				firClick = 0;
				secClick = 0;
			}

		}
		// Returning false leaves the event to the view's other handlers.
		return false;
	}

}
