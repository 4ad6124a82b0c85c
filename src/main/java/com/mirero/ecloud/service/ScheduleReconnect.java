/*
 * Runs a reconnect loop for CommunicationService on its own thread. The thread waits on lock until
 * notifyConnect sets isConnecting, then repeats a cycle: check the network, pause for a growing
 * delay, call reconnectIfNecessary, and wait for a login answer. notifyConnected and
 * notifyCancelConnect clear isConnecting and wake the thread so the round ends early, and
 * stopSchedule clears isRunning to end the thread. Each round finishes by clearing isConnecting
 * and broadcasting the reconnect action, and status flags are pushed to ECloudApp.i().
 */
package com.mirero.ecloud.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.utils.DBLog;

public class ScheduleReconnect extends Thread{
	
	private Object lock = new Object();
	private CommunicationService communicationService;
	private boolean isRunning;
	/**
	 * True from notifyConnect until notifyConnected, notifyCancelConnect or the end of a round
	 * clears it.
	 */
	private boolean isConnecting;
	private ConnectivityManager mConnMan;
	
	public ScheduleReconnect(CommunicationService communicationService){
		this.communicationService = communicationService;
		mConnMan = (ConnectivityManager)communicationService.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void run(){
		isRunning = true;
		
		while(isRunning){
			Log.i("ScheduleReconnect", "等待接收重连计划");
			DBLog.writeLoseMesage( "ScheduleReconnect:等待接收重连计划");
			synchronized (lock) {
				try {
					// A request made before the thread reaches this wait is kept in isConnecting.
					while(!isConnecting && isRunning)
						lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
				if(isRunning){
					// times counts attempts in this round and selects the pause before each:
					// attempt 1 runs at once, attempt 2 waits 5 s, and attempt 3 and later wait 10
					// s. nonetImes counts no-network checks over the whole round and is not reset
					// when the network returns.
					int times = 1;
					int nonetImes = 0;
					while(isConnecting && isRunning){
						if(!isNetworkAvailable()){
							Log.i("ScheduleReconnect", "暂时无网络连接，取消本次重连");
							DBLog.writeLoseMesage( "ScheduleReconnect:暂时无网络连接，取消本次重连");
							// Each of the first five no-network checks sleeps 5 s. The sixth
							// check, after about 25 s of sleeping, gives up: it clears
							// isConnecting, which ends the inner loop, and announces the
							// disconnect.
							if(nonetImes<5){
								nonetImes++;
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								isConnecting = false;
								ECloudApp.i().setConnect(false);
								ECloudApp.i().setNoNetwork(true);
								ECloudApp.i().clearUserLogintype();
								Intent intent = new Intent("com.mirero.ecloud.im.disconnect");
								communicationService.sendBroadcast(intent);
								communicationService.out0069Queue.clear();
								
							}
						}else{//有网络连接
							// The network is back after an earlier give-up, so the flag is cleared
							// and the same disconnect action is sent once more.
							if(ECloudApp.i().isNoNetwork()){
								ECloudApp.i().setNoNetwork(false);
								Intent intent = new Intent("com.mirero.ecloud.im.disconnect");
								communicationService.sendBroadcast(intent);
							}
							
							Log.i("ScheduleReconnect", "接收到重连计划，10秒后执行重连");
							DBLog.writeLoseMesage( "ScheduleReconnect:接收到重连计划，10秒后执行重连");
							
							// Unlike sleep, lock.wait releases lock, so notifyConnected or
							// notifyCancelConnect can end this pause early. The check at the
							// bottom of the loop then sees isConnecting as false.
							if(times>5){
								try {
									lock.wait(10*1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else if(times > 1){
								try {
									if(times<3)
										lock.wait(5*1000);
									else
										lock.wait(10*1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// The sixth attempt marks the app disconnected and clears
							// out0069Queue, but retries go on every 10 s until a login answer, a
							// cancel or stopSchedule.
							if(times == 6){
								ECloudApp.i().setConnect(false);
								ECloudApp.i().clearUserLogintype();
								Intent intent = new Intent("com.mirero.ecloud.im.disconnect");
								communicationService.sendBroadcast(intent);
								communicationService.out0069Queue.clear();
							}
							
							if(isRunning && isConnecting){
								Log.i("ScheduleReconnect", "开始执行重连");
								DBLog.writeLoseMesage( "ScheduleReconnect:开始执行重连");
								
								boolean isLogin = communicationService.reconnectIfNecessary();
								
								// After a true result the thread waits up to 30 s for
								// notifyConnected. After a false result the next attempt begins as
								// soon as its own pause ends.
								if(isLogin){
									Log.i("ScheduleReconnect", "已经完成重连，等待接收登录应答");
									DBLog.writeLoseMesage( "ScheduleReconnect:已经完成重连，等待接收登录应答");
									try {
										lock.wait(30 * 1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
								if(isRunning){
									times++;
									continue;
								}
							}
							// Reached when the pause or the login wait ended because the round was
							// answered, cancelled or stopped.
							break;
						}
					}
					// Every exit from the inner loop comes here, whether by success, cancel, stop
					// or no-network give-up, so receivers get an end-of-round reconnect broadcast
					// each time.
					isConnecting = false;
					Intent intent = new Intent("com.mirero.ecloud.im.reconnect");
					ECloudApp.i().sendBroadcast(intent);
				}else{
					break;
				}
			}
		}
	}
	
	public void notifyConnect(){
		// A second request during a round only refreshes the app's connecting flag; it does not
		// restart the counters or the delays.
		if(isConnecting){
			ECloudApp.i().setConnecting(true);
			Log.i("ScheduleReconnect", "正在重连");
			DBLog.writeLoseMesage( "notifyConnect() 正在重连");
		}else{
			synchronized (lock) {
				isConnecting = true;
				ECloudApp.i().setConnecting(true);
				Intent intent = new Intent("com.mirero.ecloud.im.reconnect");
				ECloudApp.i().sendBroadcast(intent);
				lock.notify();
			}
		}
	}
	
	public void notifyConnected(){
		if(isConnecting){
			Log.i("ScheduleReconnect", "收到登录应答");
			DBLog.writeLoseMesage( "ScheduleReconnect:收到登录应答");
			synchronized (lock) {
				isConnecting = false;
				lock.notify();
			}
		}
	}
	
	public void notifyCancelConnect(){
		if(isConnecting){
			Log.i("ScheduleReconnect", "取消重连");
			DBLog.writeLoseMesage( "ScheduleReconnect:取消重连");
			synchronized (lock) {
				isConnecting = false;
				lock.notify();
			}
		}
	}
	
	public void stopSchedule(){
		synchronized (lock) {
			isRunning = false;
			lock.notify();
		}
	}
	
	public boolean isConnecting(){
		return isConnecting;
	}
	
	private boolean isNetworkAvailable() {

		NetworkInfo info = mConnMan.getActiveNetworkInfo();

		if (info == null) {
			DBLog.writeLoseMesage( "isNetworkAvailable()  无网络");
			return false;
		}

		if (!info.isConnected()) {
			DBLog.writeLoseMesage( "isNetworkAvailable()  有网络但无连接");
			return false;
		}
		DBLog.writeLoseMesage( "isNetworkAvailable()  有网络有连接");
		return true;
	}

}
