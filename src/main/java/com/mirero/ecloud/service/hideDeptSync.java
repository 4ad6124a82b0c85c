/*
 * Gathers DeptInfo lists from queue on its own thread, one list per page. Once no list arrives for
 * 40 seconds, it saves the combined list with OrganizationDAO.updateHideDeptIsShow and calls
 * onSysnHideComplete on the registered callback. The page count and elapsed seconds are written to
 * the log at the end.
 */
package com.mirero.ecloud.service;

import android.content.SharedPreferences;

import com.tencent.mm.sdk.platformtools.Log;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 
 * 异步获取隐藏部门是否显示画窗口线程
 */
public class hideDeptSync extends Thread{
	private SharedPreferences sharedPreferences;
	private Vector<ArrayList<DeptInfo>> queue = new Vector<ArrayList<DeptInfo>>();
	private boolean isRunning;
	private int companyid = 0;
	private int dtimestamp = 0;
	private SynsCompleteCallback completeCallback;
	
	/**
	 * Must be set before run reaches the save step; otherwise the completion call is skipped.
	 */
	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	public hideDeptSync(int companyid, int dtimestamp, SharedPreferences sharedPreferences) {
		this.companyid = companyid;
		this.dtimestamp = dtimestamp;
		this.sharedPreferences = sharedPreferences;
	}
	
	

	@Override
	public void run() {
		System.out.println("隐藏部门同步线程开始");
		DBLog.write_V39_Mesage("隐藏部门同步线程开始");
		ArrayList<DeptInfo> list = new ArrayList<DeptInfo>();
		long beginTime = System.currentTimeMillis();
		int page=0;
		OrganizationDAO orgDao=OrganizationDAO.getInstance();
		isRunning=true;
		while(isRunning){
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (isRunning) {
						try {
							// This timed wait is what ends collection. If 40 s pass with the queue
							// still empty, the else branch below leaves the loop and the save
							// runs.
							queue.wait(40000L);
						} catch (InterruptedException e) {
						}
					} else {
						break;
					}
				}	
				if(!queue.isEmpty()){
					if (!queue.isEmpty()) {
						ArrayList<DeptInfo> tmpList = queue.remove(0);
						// A null entry adds nothing but still counts as a page.
						if (tmpList != null)
							list.addAll(tmpList);
					}
					page++;
				} else {
					break;
				}
				}
				
		}
		DBLog.write_V39_Mesage("隐藏部门同步下载结束");
		System.out.println("隐藏部门同步下载结束");
		//保存数据
		com.tencent.mm.sdk.platformtools.Log.i("","request========>>>In0212 saveDept" );
		orgDao.updateHideDeptIsShow(list);
		if(completeCallback!=null)
			completeCallback.onSysnHideComplete();
		long time = (System.currentTimeMillis() - beginTime)/1000;
		DBLog.write_V39_Mesage("隐藏部门同步线程结束，total pages="+page+"，用时:"+time+"秒");
		System.out.println("隐藏部门同步线程结束");
		isRunning = false;
	}


}
