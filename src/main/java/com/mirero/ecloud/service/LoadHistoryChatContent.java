/*
 * Loads chat history one page at a time on its own thread, in answer to requests queued by
 * notifyContentLoad. run waits on the queue, takes each HistoryModel, counts matching messages
 * through ChatDAO, and loads the requested page of up to 100 rows. It passes the page to the
 * listener while still holding the queue lock. stopLoad clears isRunning and wakes the thread so
 * that run returns.
 */
package com.mirero.ecloud.service;

import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 加载聊天内容线程
 */
public class LoadHistoryChatContent extends Thread{
	private static final int PAGESIZE = 100;
	
	public interface  LoadHistoryMessageLisenter{
		void loadComplete(int totalPage, int currentPage, ArrayList<ChatContentModel> results);
	}
	/**聊天内容查询参数 */
	public class HistoryModel{
		public int currentPage;
		public String queryParam; 
		public int type;
	}
	
	private Vector<HistoryModel> queue;
	private ChatDAO chatDAO;
	private boolean isRunning = true;
	/**
	 * Chat time of the last row of the previous result; type 2 requests continue from it, and
	 * other types reset it to 0.
	 */
	private int lastDate = 0;
	private int userid;
	private String chatid;
	private LoadHistoryMessageLisenter lisenter;
	
	public LoadHistoryChatContent(int userid,String chatid,LoadHistoryMessageLisenter lisenter){
		this.userid = userid;
		this.chatid = chatid;
		chatDAO = ChatDAO.getInstance();
		queue = new Vector<LoadHistoryChatContent.HistoryModel>();
		this.lisenter = lisenter;
	}
	
	public void run(){
		
		while(isRunning) {
			synchronized (queue) {
				if(queue.isEmpty()) {
					if(!isRunning) {
						return;
					}
					try {
						queue.wait();
					}catch (InterruptedException e) {
						return;
					}
				}
				if(!queue.isEmpty()) {
					HistoryModel model = queue.remove(0);
					ArrayList<ChatContentModel> resultList = new ArrayList<ChatContentModel>();
					if(model.type != 2) {
						lastDate = 0;
					}
					String queryParam = model.queryParam;
					int totalCount = chatDAO.getChatContentTotalCount(chatid, userid, model.queryParam);
					int currentPage = model.currentPage;
					// The page count rounds up: 250 messages give 2 full pages and a remainder of
					// 50, so totalPage is 3.
					int mod = totalCount%PAGESIZE;
					int totalPage = totalCount / PAGESIZE;
					if(mod > 0) {
						totalPage += 1;
					}
					// Only pages 0 to totalPage-1 are loaded, and currentPage then names the next
					// page; past the end the listener gets an empty list and the unchanged page.
					if(currentPage <= totalPage - 1) {
						chatDAO.loadHistoryChatContent(chatid, PAGESIZE, currentPage, queryParam, resultList, userid,lastDate);
						currentPage +=1;
					}
					if(resultList.size() > 0) {
						lastDate = resultList.get(resultList.size() - 1).getChattime();
					}
					lisenter.loadComplete(totalPage, currentPage, resultList);
				}else {
					isRunning = false;
					break;
				}
			}
		}
	}
	/**
	 *  启动加载聊天记录
	 * @param params 聊天内容查询参数
	 */
	public void notifyContentLoad(HistoryModel params){
		synchronized (queue) {
			queue.add(params);
			queue.notifyAll();
			
		}
	}
	/**
	 * 停止查询线程
	 */
	public void stopLoad(){
		synchronized (queue) {
			isRunning = false;
			queue.notifyAll();
		}
	}
	
	/**
	 * 线程运行状态
	 * @return 线程是否在运行
	 */
	public boolean isRunning() {
		return this.isRunning;
	}
}
