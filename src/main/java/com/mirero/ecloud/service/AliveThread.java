/*
 * stopAlive clears the volatile flag and interrupts the sleep, so the loop ends at once instead of
 * after the rest of an interval.
 */
package com.mirero.ecloud.service;

import com.mirero.ecloud.utils.DBLog;

/**
 * 心跳线程：在 MI 机型上代替 AlarmManager，每隔 KEEP_ALIVE_INTERVAL 调用一次 keepAlive，
 * 直到 stopAlive。第一次心跳同样在一个间隔之后。
 */
public class AliveThread extends Thread {
	private CommunicationService service;
	private volatile boolean isRunning = true;

	public AliveThread(CommunicationService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (isRunning) {
			try {
				Thread.sleep(CommunicationService.KEEP_ALIVE_INTERVAL);
			} catch (InterruptedException e) {
			}
			// The flag is checked again after waking, because the interrupt from stopAlive ends
			// the sleep early and keepAlive must not run once the thread is stopped.
			if (!isRunning) {
				break;
			}
			service.keepAlive();
		}
		DBLog.writeLoseMesage("AliveThread 心跳线程结束");
	}

	public void stopAlive() {
		isRunning = false;
		interrupt();
	}
}
