/*
 * Gathers pages of employee-department relations handed in by another thread and writes them to
 * the local database once the download ends. syncEmployeeDept is the producer: under the queue
 * lock it appends a page and, for the last page, clears isRunning. run is the consumer: it merges
 * all pages into one list, broadcasts download step 3, saves the list in one transaction, and
 * keeps the new relation timestamp only if the last page arrived. It then calls the completion
 * callback, so setCompleteCallback must be called before run finishes for the callback to fire.
 */
package com.mirero.ecloud.service;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.data.Conference;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

import opensource.jpinyin.PinyinHelper;

/**
 * 员工与部门数据同步线程
 */
public final class EmployeeDeptSync extends Thread
{
	private int companyid;
	private int mUserId;
	
	private DatabaseHelper helper; 
	/**
	 * EMP_DEPT数据队列
	 */
	private Vector<ArrayList<UserDept>> queue = new Vector<ArrayList<UserDept>>();
	/**
	 * 是否继续运行
	 */
	private boolean isRunning = true; // 构造时即置位：最后一页可能在线程运行之前到达
	/**
	 * Server timestamp for this relation set; it is written into the company info only after the
	 * final page has been taken.
	 */
	private int dutimestamp;
	

	/**
	 * 同步完成回调函数
	 */
	private SynsCompleteCallback completeCallback;
	
	private SharedPreferences sharedPreferences;
	private PinyinHelper pinyinHelper;
	
	public EmployeeDeptSync(int userid, int companyid, int dutimestamp, SharedPreferences sharedPreferences)
	{
		mUserId = userid;
		this.companyid = companyid;
		this.sharedPreferences = sharedPreferences;
		this.dutimestamp = dutimestamp;
		helper = DatabaseHelper.getInstance(ECloudApp.getAppInstance());
	}

	public void setCompleteCallback(SynsCompleteCallback completeCallback)
	{
		this.completeCallback = completeCallback;
	}

	public void run()
	{
		DBLog.writeLoseMesage("员工与部门关系同步线程开始");
		ArrayList<UserDept> list = new ArrayList<UserDept>();
		long beginTime = System.currentTimeMillis(); 
		int page = 0;
		while(true)
		{
			synchronized(queue)
			{		
				// If the queue is empty and the last page has already been taken, the loop ends;
				// otherwise it waits up to 40 seconds for another page.
				if(queue.isEmpty()) 
				{
					if(!isRunning)
					{
						break;
					}
					try
					{
						queue.wait(40000);
					}
					catch(InterruptedException ex)
					{
					}
				}
				// If the wait times out with nothing queued, control reaches the break below and
				// the download ends without a last page; isRunning then stays true, so the
				// timestamp step after saving is skipped.
				if(!queue.isEmpty())
				{					
					ArrayList<UserDept> tmpList = queue.remove(0);
					if(tmpList != null)
					{
						list.addAll(tmpList);
					}
					
					System.out.println(page);
					page++;
					continue;
				}					
				break;
			} 
		}
		
		DBLog.writeLoseMesage("员工与部门关系同步下载结束");
		ECloudApp app = ECloudApp.getAppInstance();
		app.SetOrgDownloadStep(3);
		// The count is taken before saveUserDepts empties the list.
		Intent intent = new Intent();
		intent.setAction("com.mirero.ecloud.im.download.step");
		intent.putExtra("step", 3);
		intent.putExtra("listsize", list.size());
		app.sendBroadcast(intent);
		
		saveUserDepts(list);
		
		// isRunning is false only once syncEmployeeDept got isSyncEnd, so the timestamp is stored
		// only for a complete download.
		if(!isRunning)
		{
			ECloudApp.getAppInstance().getCompanyInfo().setduupdatetime(dutimestamp);        //数据库
			OrganizationDAO.getInstance().saveCompanyInfo();
		}
		
		if(completeCallback != null)
		{
			completeCallback.onSynsComplete();
		}
		
		if(pinyinHelper != null)
		{
			pinyinHelper = null;
		}
		
		//手动执行垃圾回收
		System.gc(); 
		System.runFinalization();
		
		Log.i("ecloud","员工与部门关系同步线程结束，total pages="+page);
		long endTime = System.currentTimeMillis();
		long time = (endTime - beginTime)/1000;
		DBLog.writeLoseMesage("员工与部门关系同步线程结束，total pages="+page+"，用时:"+time+"秒");
	}
	
	/**
	 * 保存员工与部门关系数据
	 * @param userDepts 员工与部门关系列表
	 */
	private void saveUserDepts(ArrayList<UserDept> userDepts)
	{
		String sql_user = "insert or ignore into im_user(user_id,usercode,username,album,enterpriseid,sex,username_en) values(?,?,?,?,?,?,?)";
		String sql = "replace into im_dept_user(deptid,user_id,rank_id,work_id,region_id,dimission) values(?,?,?,?,?,?)";
		Object[] args = new Object[6];
		Object[] userArgs = new Object[7];
		SQLiteDatabase db = helper.getWritableDatabase("db_password_placeholder");
		// All rows are written inside one transaction that is committed after the loop.
		db.beginTransaction();	

		for(Iterator<UserDept> ite=userDepts.iterator(); ite.hasNext();)
		{
			UserDept item = ite.next();
			// args is reused for each item; index 5 is dimission, so a type 1 or 2 relation is
			// stored as active.
			args[0] = item.getDeptid();
			args[1] = item.getUserid();
			args[2] = item.getRankid();
			args[3] = item.getWorkid();
			args[4] = item.getAreaid();
			args[5] = 0;
			
			//类型1、2写入部门关系和用户信息，其它类型将该部门关系标记为离职
			if(item.getUpdatetype() == 1 || item.getUpdatetype() == 2)
			{
				db.execSQL(sql,args);
				
				userArgs[0] = item.getUserid();
				userArgs[1] = item.getUsercode();
				userArgs[2] = item.getUsername();
				userArgs[3] = item.getLogourl();
				userArgs[4] = companyid;
				userArgs[5] = item.getSex();
				userArgs[6] = item.getUsernameEn();
				
				ContentValues values = new ContentValues();
				values.put(Conference.DIMISSION, 0);
	            values.put("usercode",item.getUsercode());
				values.put("username", item.getUsername());
				values.put("sex", item.getSex());
				values.put("username_en",item.getUsernameEn());
				String userid = "" + item.getUserid();
				// Update first, then insert-or-ignore: for an existing user the update refreshes
				// these fields and the insert is ignored; for a new user the update matches no row
				// and the insert adds it with album and enterpriseid.
				db.update("im_user", values, "user_id=?", new String[] { userid });

				db.execSQL(sql_user,userArgs);
				// Every other department row for this user is marked dimission 1. Example: user 7
				// has rows for departments 3 and 5 and the item is for 5, so row (3, 7) is marked.
				if(DatabaseHelper.getVersion() == 20) {
					//数据库版本为20时，处理用户在多个部门中的重复数据
					String str = "select deptid from im_dept_user where user_id="+item.getUserid();
					Cursor c = db.rawQuery(str,null);
					//多个部门，则更新为离职
					int reCount = c.getCount();
					c.close();
					List<String> deptids = new ArrayList<String>();
					// With a single row, deptids stays empty and nothing is updated.
					if(reCount>1) {
						Cursor cursor = db.rawQuery("select deptid from im_dept_user where user_id="+item.getUserid(),null);
						while(cursor.moveToNext()) {
							String deptid = cursor.getString(cursor.getColumnIndex("deptid"))+"";
							deptids.add(deptid);
						}
						cursor.close();
					}
					// Removing the item's own department, as a string, leaves only the other
					// departments.
					deptids.remove(item.getDeptid()+"");
					ContentValues dimissionValues = new ContentValues();
					dimissionValues.put("dimission",1);
					for(String depid : deptids) {
						db.update("im_dept_user", dimissionValues, "deptid = ? and user_id = ?", new String[]{depid,item.getUserid()+""});
					}
				}
			}else{
				// A failure for one item is logged, and the loop goes on with the next item.
				try{
					ContentValues values = new ContentValues();
					values.put("dimission", 1);
					SQLiteDatabase writableDatabase = helper.getWritableDatabase("db_password_placeholder");
		            writableDatabase.update("im_dept_user", values, "deptid = ? and user_id = ?", new String[]{item.getDeptid()+"",item.getUserid()+""});
				}catch (Exception e){
					e.printStackTrace();
					
					DBLog.write_V40_Mesage("离职人员执行失败:"+item.getUsername()+" "+item.getUserid());
				}
				
			}
			
			// Each processed item is removed, so the caller's list is empty afterwards.
			ite.remove();
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 将获取到的员工与部门关系数据添加到同步队列中
	 * @param userdept 员工与部门关系数据
	 * @param isSyncEnd 是否是最后一页
	 */
	public void syncEmployeeDept(ArrayList<UserDept> userdept, boolean isSyncEnd) 
	{
		synchronized (queue)
		{
			// The flag is cleared in the same locked block that queues the page, so run sees
			// isRunning false only once the last page is already in the queue.
			if(isSyncEnd)
			{
				isRunning = false;
			}
			queue.add(userdept);
			queue.notifyAll();
		}
	}
}
