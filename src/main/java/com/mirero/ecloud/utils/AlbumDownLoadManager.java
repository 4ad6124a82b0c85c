package com.mirero.ecloud.utils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.store.OrganizationDAO;

import java.util.Vector;

/**
 * 头像批量下载
 * A queue of users whose portraits are newer on the server. A worker thread downloads each small
 * portrait and then records the server's portrait time as the local one (for the logged-in user
 * also in the login record). It waits for more while running and ends with stopDown.
 */
public class AlbumDownLoadManager {

	private final ECloudApp app;
	private final int userid;
	private final Vector<Employee> queue = new Vector<Employee>();
	private volatile boolean running = false;
	private Thread worker;

	public AlbumDownLoadManager(ECloudApp app, int userid) {
		this.app = app;
		this.userid = userid;
	}

	public void addDownload(Employee employee) {
		synchronized (queue) {
			for (Employee queued : queue) {
				if (queued.getUserid() == employee.getUserid()) {
					queued.setAlbumUpdateTime(Math.max(queued.getAlbumUpdateTime(), employee.getAlbumUpdateTime()));
					return;
				}
			}
			queue.add(employee);
			queue.notifyAll();
		}
	}

	public boolean isRunning() {
		return running;
	}

	public synchronized void start() {
		if (running) {
			return;
		}
		running = true;
		worker = new Thread("AlbumDownLoadManager") {
			@Override
			public void run() {
				AlbumDownLoad albumDownLoad = new AlbumDownLoad(app);
				while (running) {
					Employee employee;
					synchronized (queue) {
						while (running && queue.isEmpty()) {
							try {
								queue.wait();
							} catch (InterruptedException e) {
								running = false;
							}
						}
						if (!running) {
							break;
						}
						employee = queue.remove(0);
					}
					if (albumDownLoad.download(userid, employee.getUserid(), 1)) {
						OrganizationDAO dao = OrganizationDAO.getInstance();
						if (dao != null) {
							dao.saveAlbumUpdateTime(employee.getUserid(), employee.getAlbumUpdateTime());
							if (employee.getUserid() == userid) {
								app.getLoginInfo().setalbumtime_self(employee.getAlbumUpdateTime());
								dao.saveLoginInfoTimestamp(app.getLoginInfo());
							}
						}
					}
				}
			}
		};
		worker.start();
	}

	public void stopDown() {
		synchronized (queue) {
			running = false;
			queue.clear();
			queue.notifyAll();
		}
	}
}
