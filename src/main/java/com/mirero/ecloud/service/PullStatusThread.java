/*
 * Calls the communication service's pullStatus on a timer whose length depends on pullType and the
 * stored status timestamps. Shared fields are read and written under object, and each setter
 * notifies it; this wakes run early and, unless pullType is 0, starts a pull at once. Pause keeps
 * the last type in formerPullType, Restart restores it, and stopPull ends the loop. Because
 * isRunning starts true, SetPullStatus and Restart do not call start() on a new instance, so the
 * thread must be started separately.
 */
package com.mirero.ecloud.service;

import android.os.RemoteException;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.service.aidl.ICommunicationService;

/**
 * 轮询状态线程
 */
public class PullStatusThread  extends Thread
{
	private boolean isRunning;
	private int pullType;
	private int formerPullType;
	private int[] idList;
	private ICommunicationService communicationService;
	private final Object object;
	private ECloudApp app;
	
	public PullStatusThread(ICommunicationService communicationService, ECloudApp app)
	{
		isRunning = true;
		object = new Object();
		this.communicationService = communicationService;
		this.app = app;
		pullType = 0;
		formerPullType = pullType;
	}
	
	@Override
	public void run()
	{
		while(isRunning)
		{
			synchronized (object)
			{
				try
				{
					// Type 3 waits until the earliest timestamp among all ids is one interval old,
					// and a full interval if it is already overdue. Example: with a 30 s interval
					// and the earliest timestamp 10 s ago, it waits 20 s.
					if(3 ==pullType)
					{
						//取最早时间
						long lasttime = app.GetStatusTimestamp(idList[0]);
						
						for(int i=0;i<idList.length;i++)
						{
							long tmptime = app.GetStatusTimestamp(idList[i]);
							if(lasttime > tmptime)
							{
								lasttime = tmptime;
							}
						}
						long delta = System.currentTimeMillis() - lasttime;
						delta = CommunicationService.PULL_STATUS_INTERVAL - delta;
						if(delta>0)
						{
							object.wait(delta);
						}
						else
						{
							object.wait(CommunicationService.PULL_STATUS_INTERVAL);	
						}
					}
					else if(2==pullType)
					{
						long lasttime = app.GetStatusTimestamp(idList[0]);
						long delta = System.currentTimeMillis() - lasttime;
						delta = CommunicationService.PULL_STATUS_INTERVAL - delta;
						if(delta>0)
						{
							object.wait(delta);
						}
					}
					else if(pullType > 0)
					{
						object.wait(CommunicationService.PULL_STATUS_INTERVAL);
					}
					else
					{
						object.wait();
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if(isRunning && pullType > 0)
				{
					try
					{
						communicationService.pullStatus(pullType, idList);
						
						if(2==pullType)
						{
							app.SetStatusTimestamp(idList[0], System.currentTimeMillis());
						}
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		isRunning = false;
	}
	
	/**
	 * 停止轮询线程
	 */
	public void stopPull()
	{
		synchronized (object)
		{
			isRunning = false;
			pullType = 0;
			object.notify();
		}
	}
	
	/**
	 * 发起轮询请求
	 * 
	 * @param pullType		轮询会话类型
	 * @param idList		会话ID列表
	 */
	public void SetPullStatus(int pullType, int[] idList)
	{
		synchronized (object)
		{
			if(!isRunning)
			{
				isRunning = true;
				start();
			}
			
			this.pullType = pullType;
			this.idList = idList;
			this.formerPullType = pullType;
			object.notify();
		}
	}
	
	/**
	 * 暂停轮询
	 */
	public void Pause()
	{
		synchronized (object)
		{
			// Keeps the current type so Restart can resume it; a second Pause keeps the saved one.
			if(pullType > 0)
			{
				formerPullType = pullType;
			}
			pullType = 0;
			object.notify();
		}
	}
	
	/**
	 * 继续轮询
	 */
	public void Restart()
	{
		synchronized (object)
		{
			if(!isRunning)
			{
				isRunning = true;
				start();
			}
			
			pullType = formerPullType;
			object.notify();
		}
	}
}
