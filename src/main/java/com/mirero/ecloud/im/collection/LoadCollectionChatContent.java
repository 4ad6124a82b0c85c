/*
 * Background thread that serves favorites queries one at a time. notifyContentLoad queues
 * requests. For each request the thread counts matching rows, works out the page count at 100 rows
 * per page, loads the requested page if it exists, and passes the rows and the next page index to
 * the listener. The thread ends when stopLoad wakes it, when it is interrupted while waiting, or
 * when it wakes to an empty queue.
 */
package com.mirero.ecloud.im.collection;

import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 聊天收藏搜索接口
 *
 */
public class LoadCollectionChatContent extends Thread {

    private ChatDAO chatDAO;

    private boolean isRunning = true;

    private int userid;

    private Vector<HistoryModel> queue;
    private LoadCollectionMessageLisenter lisenter;

    private final static int PAGESIZE = 100;// 每次加载消息数量
    /**
     * Holds the updatetime of the last row of the previous result. It is kept across requests only
     * for type 6 and is passed to the page query.
     */
    private int lastDate = 0;

    public LoadCollectionChatContent(int userid, LoadCollectionMessageLisenter lisenter) {
        this.userid = userid;
        this.chatDAO = ChatDAO.getInstance();
        this.queue = new Vector<HistoryModel>();
        this.lisenter = lisenter;
    }

    @Override
    public void run() {
        while (isRunning) {
            HistoryModel model;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    if (!isRunning) {
                        break;
                    } else {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                }
                // Any wake-up that finds nothing queued ends the thread, including the wake-up
                // from stopLoad.
                if (queue.isEmpty()) {
                    isRunning = false;
                    break;
                }
                model = queue.remove(0);
            }

                ArrayList<ChatFavoriteModel> result = new ArrayList<ChatFavoriteModel>();

                if (model.type != 6) {

                    lastDate = 0;

                }

                String conditiontemp = model.queryParam;

                /**
                 * 获取符合条件的收藏总数
                 */
                int count = chatDAO.getChatCollectionTotalCount(userid, model);
                int pagecount = model.currentPage;


                // This is ceiling division, e.g. 250 rows give 2 full pages plus 50 left over, so
                // totalPage is 3.
                int mod = count % PAGESIZE;
                int totalPage = count / PAGESIZE;


                if (mod > 0) {
                    totalPage = totalPage + 1;
                }


                // A page past the end skips the query, yields an empty list and leaves the page
                // index unchanged.
                if (pagecount <= totalPage - 1) {
                    chatDAO.loadCollectionChatContent(PAGESIZE, pagecount, model, result, userid,lastDate);
                    pagecount = pagecount + 1;

                }
                if (result.size() > 0) {
                    lastDate = result.get(result.size() - 1).getUpdatetime();
                }

                // Runs on the loader thread without holding the queue lock, so notifyContentLoad
                // does not wait for the listener.
                lisenter.loadComplete(totalPage, pagecount, result);
        }
    }

    public void notifyContentLoad(HistoryModel model) {
        synchronized (queue) {
            queue.add(model);
            // Both this and stopLoad use notifyAll to wake the waiting loop.
            queue.notifyAll();
        }
    }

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
     * 数据库查询参数
     *
     */
    public class HistoryModel {
        public String queryParam;
        public int currentPage;
        public int type;

    }

    /**
     * 数据加载回调接口
     *
     */
    public interface LoadCollectionMessageLisenter {
        public void loadComplete(int totalPage, int currentPage, ArrayList<ChatFavoriteModel> result);
    }
}
