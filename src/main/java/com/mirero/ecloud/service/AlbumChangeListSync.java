/*
 * Collects avatar-change pages that another thread hands over through syncAlbum. run drains them
 * under the queue's monitor and merges each page's map into one HashMap in arrival order, so a
 * later page overwrites an earlier value for the same key. When the loop ends, the merged map goes
 * to OrganizationDAO.updateAlbumList in one call.
 */
package com.mirero.ecloud.service;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.HashMap;
import java.util.Vector;

/**
 * 头像变更列表同步线程：收集 Out0159 的分页应答，收到最后一页后一次写入并保存头像时间戳。
 */
public class AlbumChangeListSync extends Thread {
	/**
	 * run and syncAlbum both lock on this Vector, so wait and notifyAll work on the same monitor.
	 */
	private Vector<HashMap<Integer, Integer>> queue = new Vector<HashMap<Integer, Integer>>();
	/**
	 * Server album time; stored in the company info only after the last page arrived.
	 */
	private int albumtimestamp = 0;
	private boolean isRunning = true; // 构造时即置位：最后一页可能在线程运行之前到达

	public AlbumChangeListSync(int albumtimestamp) {
		this.albumtimestamp = albumtimestamp;
	}

	@Override
	public void run() {
		DBLog.writeLoseMesage("头像变更同步线程开始");
		HashMap<Integer, Integer> changeList = new HashMap<Integer, Integer>();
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
				// so the loop stops with what has been merged so far.
				if (!queue.isEmpty()) {
					HashMap<Integer, Integer> tmp = queue.remove(0);
					if (tmp != null) {
						changeList.putAll(tmp);
					}
					// page counts dequeued entries, null ones included.
					page++;
				} else {
					break;
				}
			}
		}
		// This also runs after a timeout, with only the pages received, or with an empty map if
		// none came.
		orgDao.updateAlbumList(changeList, albumtimestamp);
		// 超时结束时不更新时间戳
		if (!isRunning) {
			ECloudApp.i().getCompanyInfo().setalbumtime(albumtimestamp);
			orgDao.saveCompanyInfo();
		}
		long time = (System.currentTimeMillis() - beginTime) / 1000;
		DBLog.writeLoseMesage("头像变更同步线程结束，total pages=" + page + "，用时:" + time + "秒");
		isRunning = false;
	}

	public void syncAlbum(HashMap<Integer, Integer> changeList, boolean isSyncEnd) {
		synchronized (queue) {
			if (isSyncEnd) {
				// The flag is cleared before the last page is queued. run then drains the
				// remaining pages and exits on an empty queue instead of waiting again.
				isRunning = false;
			}
			queue.add(changeList);
			queue.notifyAll();
		}
	}
}
