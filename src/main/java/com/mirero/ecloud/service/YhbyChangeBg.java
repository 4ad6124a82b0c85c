/*
 * Queues message type codes from notifyChanged and, on its own thread, delivers each one to
 * ChatScreen.YhbyChangedBg after a pause of 800 ms for type 1 and 500 ms for other types. Delivery
 * goes through a Handler tied to the Looper of the thread that constructed this object, so the
 * screen call runs there. The thread ends when a wake-up finds the queue empty, which is what
 * stopYhby's notifyAll causes.
 */
package com.mirero.ecloud.service;

import android.os.Handler;
import android.os.Message;

import com.mirero.ecloud.ui.ChatScreen;

import java.util.Vector;

public class YhbyChangeBg  extends Thread{
	private Vector<Integer> queue = new Vector<Integer>();
	private boolean isRunning = true;
	private ChatScreen screen;
	
	public YhbyChangeBg(ChatScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		while(isRunning){
			synchronized (queue) {
	            if (queue.isEmpty()) {
	                if (isRunning) {
	                    try {
	                        queue.wait();
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                } else {
	                    break;
	                }
	            }
	            if (!queue.isEmpty()) {
                	Integer type = queue.remove(0);
                	if(type == 1 || type == 1){
                		try {
                			// wait releases the queue lock, so notifyChanged can still enqueue
                			// during the delay. The delay keeps waiting until its full time has passed.
                			delay(800);
                		} catch (InterruptedException e) {
                			e.printStackTrace();
                		}
                	}else{
                		try {
                			delay(500);
                		} catch (InterruptedException e) {
                			e.printStackTrace();
                		}
                	}
                	// This is still sent when stopYhby cuts the delay short, so an item already
                	// removed from the queue is always delivered.
                	handler.sendEmptyMessage(type);
                } else {
                    // 如果队列空了，停止执行任务。
                    isRunning = false;
                    break;
                }
	          }
		}
		
	}
	
	private void delay(long ms) throws InterruptedException {
		long end = System.nanoTime() + ms * 1000000L;
		long left = ms;
		// left is recomputed from the deadline, so an early wake caused by notifyChanged resumes
		// the remaining time. For example, a wake at 300 ms into an 800 ms delay waits about 500
		// ms more.
		while (isRunning && left > 0) {
			queue.wait(left);
			left = (end - System.nanoTime()) / 1000000L;
		}
	}
	
	public void notifyChanged(int msgType){
		synchronized (queue) {
			queue.add(msgType);
			queue.notify();
		}
	}
	
	public void stopYhby(){
		synchronized (queue) {
            isRunning = false;
            queue.notifyAll();
        }
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			screen.YhbyChangedBg(msg.what);
		}
		
	};

}
