/*
 * Gathers pages of ChangeEmployee lists that syncEmployee hands over from another thread. run
 * drains them under the queue's monitor, appending every page in arrival order to one list. When
 * the loop ends, the list is written with OrganizationDAO.updateEmployees, and then the completion
 * callback, if set, runs on this thread.
 */
package com.mirero.ecloud.service;

import android.content.SharedPreferences;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 用户变更同步线程：收集服务器分页下发的变更用户，收到最后一页后一次保存。
 */
public class ChangeEmployeeSync extends Thread {
	/**
	 * run and syncEmployee both lock on this Vector, so wait and notifyAll share its monitor.
	 */
	private Vector<ArrayList<ChangeEmployee>> queue = new Vector<ArrayList<ChangeEmployee>>();
	/**
	 * Server user update time; stored in the company info only after the last page arrived.
	 */
	private int utimestamp = 0;
	private SharedPreferences sharedPreferences;
	private SynsCompleteCallback completeCallback;
	private boolean isRunning = true; // 构造时即置位：最后一页可能在线程运行之前到达

	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	public ChangeEmployeeSync(int utimestamp, SharedPreferences preferences) {
		this.utimestamp = utimestamp;
		this.sharedPreferences = preferences;
	}

	@Override
	public void run() {
		DBLog.writeLoseMesage("用户变更同步线程开始");
		ArrayList<ChangeEmployee> list = new ArrayList<ChangeEmployee>();
		long beginTime = System.currentTimeMillis();
		int page = 0;
		OrganizationDAO orgDao = OrganizationDAO.getInstance();
		while (true) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (!isRunning) {
						break;
					}
					try {
						// 40 秒内没有新的一页则结束，已收到的照样保存
						queue.wait(1000 * 40);
					} catch (InterruptedException e) {
					}
				}
				// If the wait ended and the queue is still empty, no page came within 40 seconds,
				// so the loop stops and keeps what it has.
				if (!queue.isEmpty()) {
					ArrayList<ChangeEmployee> tmpList = queue.remove(0);
					if (tmpList != null) {
						list.addAll(tmpList);
					}
					// page counts dequeued entries, null ones included.
					page++;
				} else {
					break;
				}
			}
		}
		DBLog.writeLoseMesage("用户变更同步下载结束");
		// This also runs after a timeout, with the employees of the pages received so far,
		// possibly none.
		orgDao.updateEmployees(list);
		// 超时结束时不更新时间戳
		if (!isRunning) {
			ECloudApp.i().getCompanyInfo().setuupdatetme(utimestamp);
			orgDao.saveCompanyInfo();
		}
		// The callback runs on this thread after the save, whether the loop ended with the last
		// page or with a timeout.
		if (completeCallback != null) {
			completeCallback.onSynsComplete();
		}
		long time = (System.currentTimeMillis() - beginTime) / 1000;
		DBLog.writeLoseMesage("用户变更同步线程结束，total pages=" + page + "，用时:" + time + "秒");
		isRunning = false;
	}

	public void syncEmployee(ArrayList<ChangeEmployee> employees, boolean isSyncEnd) {
		synchronized (queue) {
			if (isSyncEnd) {
				// The flag is cleared before the last page is queued, so run drains what is left
				// and exits on an empty queue instead of waiting another 40 seconds.
				isRunning = false;
			}
			queue.add(employees);
			queue.notifyAll();
		}
	}
}
