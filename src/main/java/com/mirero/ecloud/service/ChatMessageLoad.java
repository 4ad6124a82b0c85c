/*
 * Loads chat messages for one conversation on a background thread and reports each batch to a
 * listener. Callers queue LoadModel requests through notifyContentLoad. run takes them one at a
 * time under the queue's lock, fills a fresh list through ChatDAO and passes it, with the request
 * type, to loadComplete. The same lock guards contentid, the ids of single messages already
 * delivered, and the first-entry flag that clearContentId sets to 0.
 */
package com.mirero.ecloud.service;

import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * 聊天初始化数据加载层
 */
public class ChatMessageLoad extends Thread {
	private int lastDate = 0;
	/**
	 * Same units as getChattime. A single new message moves lastDate only when it is more than
	 * this far past it.
	 */
	private static final int INTERVAL = 180;// 聊天时间显示间隔
	private ArrayList<ChatContentModel> chatList;
	private boolean isRunning = true;

	/**
	 * 初次进入标志
	 * */
	private int ClearFirstTime = 1;
	public class LoadModel {
		public int type;// 0 拉取最新数据
						// 1 拉取历史消息
						// 2 拉取单条新消息
						// 3 拉取单条发送消息
		public int parameter;// type为0时 未读消息条数
								// type为1时 取得的聊天记录条数
								// type为2时 消息内容id
								// type为3时 消息内容id
	};
	private ChatDAO chatDAO = ChatDAO.getInstance();
	private Vector<LoadModel> queue = new Vector<LoadModel>();
	private LoadMessageLisenter lisenter;
	private int userid;
	private String chatid;

	private HashSet<Integer> contentid = new HashSet<>();

	public ChatMessageLoad(String chatid,int userid,LoadMessageLisenter listener) {
		this.userid = userid;
		this.chatid = chatid;
		this.lisenter = listener;
	}

	@Override
	public void run() {
		while (isRunning) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if(!isRunning) {
						return;
					}
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}

				if (!queue.isEmpty()) {
					LoadModel model = queue.remove(0);
					chatList = new ArrayList<ChatContentModel>();
					if (model.type == 0) {
						int newcount = model.parameter;
						int limit = 20;
						// The limit is at least 20. With 20 or more unread it becomes the unread
						// count plus 5, so 30 unread loads 35.
						if (newcount >= limit) {
							limit = newcount + 5;
						}
						chatDAO.loadNewChatContent(chatid, userid, chatList, limit,contentid);
						chatDAO.updateMessageRead(chatid, userid);
						// 同步消息时
						if (lastDate == 0 && chatList.size() > 0) {
							lastDate = chatList.get(chatList.size() - 1)
									.getChattime();
						}

						
					} else if (model.type == 1) {
						// 历史消息
						//初次进入
						if(ClearFirstTime == 0){
							chatDAO.loadChatContents(chatid, userid, 0, chatList,contentid);
						}else{
							chatDAO.loadChatContents(chatid, userid, model.parameter, chatList,contentid);	
						}

						// 同步消息时
						if (lastDate == 0 && chatList.size() > 0) {
							lastDate = chatList.get(chatList.size() - 1)
									.getChattime();
						}
					} else if ((model.type == 2||model.type == 3) && !contentid.contains(model.parameter)) {

						contentid.add(model.parameter);
						ChatContentModel chatModel = new ChatContentModel();
						chatDAO.loadChatContent(model.parameter, chatModel);
					
						int _chattime = chatModel.getChattime();
						String chatdate = ChatDAO.getLastDate(lastDate,
								_chattime);
						chatModel.setChatdate(chatdate);
						chatList.add(chatModel);
						// With lastDate 1000, a message at 1200 moves it to 1200 (a gap of 200,
						// over 180). One at 1100 leaves it at 1000.
						if (_chattime - lastDate > INTERVAL || lastDate == 0) {
							lastDate = _chattime;
						}
					}
					/**第二次进入和离开保存置为1*/
					this.changeFirstTime();
					// Runs while the queue lock is held, so notifyContentLoad and clearContentId
					// block until the listener returns. A type 2 or 3 request for an id already in
					// contentid still reports an empty list.
					this.lisenter.loadComplete(model.type, chatList);
				} else {
					// 运行状态修改为false
					isRunning = false;
					// Reached when the thread is woken with nothing queued, as stopLoad does, and
					// ends the thread.
					break;
				}
			}
		}
	}

	public void notifyContentLoad(LoadModel model) {
		synchronized (queue) {
			queue.add(model);
			queue.notifyAll();
		}
	}

	/**
	 * 终止加载线程
	 */
	public void stopLoad() {
		synchronized (queue) {
			isRunning = false;
			queue.notifyAll();
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Forgets the delivered ids, and makes the next history request pass 0 instead of its
	 * parameter. run sets the flag back to 1 after any request.
	 */
	public void clearContentId(){
		synchronized (queue) {
			contentid.clear();
			ClearFirstTime = 0 ;
		}
	};
	/**
	 * 重置初次进入标志
	 * */
	public void changeFirstTime(){
		ClearFirstTime = 1;
	}
	public interface LoadMessageLisenter {
		public void loadComplete(int type, ArrayList<ChatContentModel> chatList);
	}
}
