/*
 * Gathers pages of department records on a background thread and saves them together once the
 * pages stop. Each page goes to syncDept, which queues it and wakes the thread. The call with
 * isSyncEnd true clears isRunning. run drains the queue into one list, saves it through
 * OrganizationDAO for companyid, and then calls the completion callback if one is set.
 */
package com.mirero.ecloud.service;

import android.content.SharedPreferences;

import com.tencent.mm.sdk.platformtools.Log;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

public class DeptSync extends Thread {
	private Vector<ArrayList<DeptInfo>> queue = new Vector<ArrayList<DeptInfo>>();
	private int companyid = 0;
	private int dtimestamp = 0;
	private SharedPreferences sharedPreferences;
	private SynsCompleteCallback completeCallback;
	private boolean isRunning = true; // 构造时即置位：最后一页可能在线程运行之前到达
	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	public DeptSync(int companyid,int dtimestamp,SharedPreferences preferences){
		this.companyid = companyid;
		this.dtimestamp = dtimestamp;
		this.sharedPreferences = preferences;
	}
	
	@Override
	public void run() {
		DBLog.writeLoseMesage("部门同步线程开始");
		ArrayList<DeptInfo> list = new ArrayList<DeptInfo>();
		long beginTime = System.currentTimeMillis();
		int page = 0;
		OrganizationDAO orgDao = OrganizationDAO.getInstance();
		while(true) {
			synchronized(queue) {
				if(queue.isEmpty()) {
					if(!isRunning) {
						break;
					}
					try {
						// Waits at most 40 seconds. If nothing arrives in that time, the loop
						// below ends even though the final page never came.
						queue.wait(1000*40);
					} catch (InterruptedException e) {
					}
				}
				if(!queue.isEmpty()){
					if(!queue.isEmpty()) {
						ArrayList<DeptInfo> tmpList = queue.remove(0);
						if(tmpList!=null) {
							list.addAll(tmpList);
						}
					} 
					// Counts queue entries, including null pages, for the closing log line.
					page++;
				}else{
					break;
				}
			}
		}
		DBLog.writeLoseMesage("部门同步下载结束");
		Log.i("","request========>>>In0212 saveDept");
		orgDao.saveDept(list,companyid);
		// Only when the flagged final page arrived is the company's department update time set to
		// dtimestamp and saved. After a 40-second timeout, the records are saved but that time is
		// left as it was.
		if(!isRunning) {
			ECloudApp.i().getCompanyInfo().setdupdatetime(dtimestamp);
			orgDao.saveCompanyInfo();
		}
		if(completeCallback!=null) {
			completeCallback.onSynsComplete();
		}
		System.out.println("部门同步线程结束");
		long time = (System.currentTimeMillis()-beginTime)/1000;
		DBLog.writeLoseMesage("部门同步线程结束，total pages="+page+"，用时:"+time+"秒");
		isRunning = false;
	}
	
	public void syncDept(ArrayList<DeptInfo> deptinfos,boolean isSyncEnd) {
		synchronized(queue) {
			if(isSyncEnd) {
				// Cleared under the queue lock before the page is added, so run stops only after
				// this last page has been taken.
				isRunning = false;
			}
			queue.add(deptinfos);
			queue.notifyAll();
		}
	}
	
	

}
