/*
 * Keeps one service account's message history in SharedPreferences and returns it page by page,
 * moving backward through the list. The constructor opens a preferences file named "SERVICE_" plus
 * the user id and loads the JSON stored under the service id into cacheDataList. merge and append
 * add items, and then cache() rewrites that whole JSON entry. load keeps a cursor,
 * currentItemBean, pointing at the earliest item it has returned, so each call gives the page
 * before the last one. reset clears the cursor, and the next load starts again from the end.
 */
package cn.mirero.app.gw.view.office.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.mirero.app.gw.net.bean.office.service.ContentBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 缓存当前服务号的会话内容
 * 
 */
public class ServiceContentCache {
    
    private SharedPreferences localCacheSp;
    private Gson gson;
    
    // 本地会话缓存所有内容
    private LinkedList<ContentBean.ContentItemBean> cacheDataList;
    
    // 当前服务号ID
    private String strServiceId;
    
    // 当前登录用户ID
    private String strUserId;
    
    // 当前首条消息内容
    private ContentBean.ContentItemBean currentItemBean;
    
    public ServiceContentCache(Context cxt, String mServiceId, String mUserId) {
        this.strUserId = mUserId;
        this.strServiceId = mServiceId;
        
        // There is one preferences file per user, with one key per service holding that service's
        // whole history.
        localCacheSp = cxt.getSharedPreferences("SERVICE_" + strUserId, Context.MODE_PRIVATE);
        gson = new Gson();
        
        initCacheDataList();
    }
    
    private void initCacheDataList() {
        cacheDataList = new LinkedList<ContentBean.ContentItemBean>();
        String strCacheJson = localCacheSp.getString(strServiceId, null);
        // A missing or empty stored value leaves the list empty.
        if (!TextUtils.isEmpty(strCacheJson)) {
            LocalCacheBean localCacheBean = gson.fromJson(strCacheJson, LocalCacheBean.class);
            cacheDataList.addAll(localCacheBean.getData());
        }
    }
    
    /**
     * @param cloudDataList 拉取的历史会话
     */
    public boolean merge(ArrayList<ContentBean.ContentItemBean> cloudDataList) {
        boolean bIsSuccess = false;
        // Null or empty input returns false and writes nothing.
        if (cloudDataList != null && cloudDataList.size() > 0) {
            for (ContentBean.ContentItemBean contentItemBean : cloudDataList) {
                // Duplicates are found with ContentItemBean.equals, so an item already cached is
                // not added again.
                if (!cacheDataList.contains(contentItemBean)) {
                    cacheDataList.add(contentItemBean);
                }
            }
            // Sorts by ContentItemBean's natural ordering before saving, so merged history falls
            // into place among the cached items.
            Collections.sort(cacheDataList);
            cache();
            bIsSuccess = true;
        }
        return bIsSuccess;
    }
    
    private void cache() {
        LocalCacheBean cacheBean = new LocalCacheBean();
        cacheBean.setId(strServiceId);
        cacheBean.setData(cacheDataList);
        String strContent = gson.toJson(cacheBean);
        // Serializes the full list each time; commit writes synchronously.
        localCacheSp.edit().putString(strServiceId, strContent).commit();
    }
    
    public void append(ContentBean.ContentItemBean ... newBeans) {
        if (newBeans != null) {
            // Appended items go at the end with no duplicate check or sort.
            Collections.addAll(cacheDataList, newBeans);
            cache();
        }
    }
    
    /**
     * @param num 加载条数
     */
    public ArrayList<ContentBean.ContentItemBean> load(int num) {
        // Example: with 10 items and no cursor, load(3) returns indices 7 to 9 and sets the cursor
        // to item 7; the next load(3) starts at index 6 and returns 4 to 6.
        int currentIndex = getIndex(currentItemBean);
        ArrayList<ContentBean.ContentItemBean> dataList = new ArrayList<ContentBean.ContentItemBean>();
        if (currentIndex != -1) {
            // Capping at currentIndex + 1 stops the walk at index 0, so a short final page is
            // returned.
            for (int i = 0; i < Math.min(num, currentIndex + 1); i++) {
                dataList.add(cacheDataList.get(currentIndex - i));
            }
            Collections.reverse(dataList);
        }
        // An empty page leaves the cursor unchanged, so later loads keep returning empty pages
        // until reset.
        if (dataList.size() > 0) {
            currentItemBean = dataList.get(0);
        }
        return dataList;
    }
    
    /**
     * Wraps a page from load in a ContentBean with status 0 and msg "SUCCESS".
     */
    public ContentBean loadBean(int num) {
        ContentBean bean = new ContentBean();
        bean.setMsg("SUCCESS");
        bean.setStatus(0);
        bean.setData(load(num));
        return bean;
    }
    
    private int getIndex(ContentBean.ContentItemBean tempItemBean) {
        int index = -1;
        // If the cursor item is no longer in the list, the index stays -1 and load returns
        // nothing.
        if (cacheDataList.size() > 0) {
            if (tempItemBean != null) {
                for (int i = 0; i < cacheDataList.size(); i++) {
                    if (cacheDataList.get(i).equals(tempItemBean)) {
                        // The index just before the cursor is the newest item not yet returned; a
                        // cursor at index 0 gives -1.
                        index = i - 1;
                        break;
                    }
                }
            } else {
                index = cacheDataList.size() - 1;
            }
        }
        return index;
    }
    
    /**
     * 重置会话缓存记录
     */
    public void reset() {
        currentItemBean = null;
    }
    
    /**
     * This is the JSON shape stored under the service id: the id and the full item list.
     */
    class LocalCacheBean {
        private String id;
        private List<ContentBean.ContentItemBean> data;
        
        public String getId() {
            return id;
        }
        
        public void setId(String id) {
            this.id = id;
        }
        
        public List<ContentBean.ContentItemBean> getData() {
            return data;
        }
        
        public void setData(List<ContentBean.ContentItemBean> data) {
            this.data = data;
        }
    }
}
