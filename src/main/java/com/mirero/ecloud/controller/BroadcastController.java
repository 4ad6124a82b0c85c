/*
 * Pages through a user's broadcasts from the chat store 30 at a time and deletes them singly or
 * all together. Each loadBroadcas call recounts the records, recomputes the page count and loads
 * the next page; the constructor posts change notifications for the broadcast and chat URIs.
 */
package com.mirero.ecloud.controller;

import android.content.Context;

import com.mirero.ecloud.im.data.Broadcast;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.PlatFormDao;

import java.util.ArrayList;

public class BroadcastController {

	private int mUserid = 0;
	private ChatDAO chatDao;

	
	private int totalCount = 0; // 模块总的记录数
	private static final int PAGESIZE = 30; // 每页显示的最大记录数
	private int totalPage = 0; // 总页数
	private int currentPage = 0;
	
	public BroadcastController(Context context,int userid) {

		mUserid = userid;
		chatDao = ChatDAO.getInstance();
		context.getContentResolver().notifyChange(Broadcast.CONTENT_URI, null);
		context.getContentResolver().notifyChange(Chat.CONTENT_URI, null);
	}
	
	/**
	 * Example: 65 records give 2 full pages plus a remainder of 5, so totalPage is 3; calls load
	 * pages 0, 1 and 2 and then return an empty list. With zero records the first call already
	 * returns empty.
	 */
	public ArrayList<com.mirero.ecloud.model.Broadcast> loadBroadcas(){
		ArrayList<com.mirero.ecloud.model.Broadcast> broadcastList = new ArrayList<com.mirero.ecloud.model.Broadcast>();
		
		totalCount = chatDao.getBroadcastCount(mUserid);
		
		int mod = totalCount % PAGESIZE;
		totalPage = totalCount / PAGESIZE;
		if(mod > 0)
			totalPage++;
		if(currentPage > totalPage -1)
			return broadcastList;
		chatDao.loadBroadcasts(mUserid, PAGESIZE, currentPage, broadcastList);	
		currentPage++;
		return broadcastList;
	}
	
	public int getTotalPage(){
		return totalPage;
	}
	
	public int getCurrentPage(){
		return currentPage;
	}
	
	public void deleteBroadcast(final int id){
		chatDao.deleteBroadcast(id);
	}

	/**
	 * Besides deleting, marks the user's broadcasts read and recalculates the platform unread
	 * count.
	 */
	public void deleteBroadcasts() {
		chatDao.deleteBroadcasts(mUserid);
		chatDao.updateBroadcastRead(mUserid);
		PlatFormDao dao = PlatFormDao.getInstance();
		dao.updateUnReadCount(mUserid);
	}
	
	/**
	 * True once the page after the last has been reached, judged by the count from the latest
	 * load.
	 */
	public boolean isPageEnd(){
		return currentPage > totalPage-1;
	}
}
