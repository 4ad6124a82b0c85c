/*
 * Pages through a user's records, optionally filtered by search text, and groups each page by
 * date. Callers set the user, the search text and the start index, then send getReqJsonString. The
 * reply goes to onGetResponseString, which stores the server's total count and adds one
 * RespSpaceDayList per date key.
 */
package com.cydelix.net.callbackBean;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.http.resp.RespSpaceDayList;
import com.cydelix.net.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取某个 会议的所有记录 的 结果的 子类
 */
public class CbGetSpaceList extends CbHttpBase {
    /**
     * Width of one page; setStartNum derives endNum from it.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * 分页查找信息的数目
     */
    private int startNum;
    private int endNum;
    private int totalNum;
    private long userId;
    //搜索的内容
    private String searchValue;
    /**
     * Responses add to this list without clearing it, so successive pages build up here in the
     * order they arrive.
     */
    private List<RespSpaceDayList> allList = new LinkedList<RespSpaceDayList>();

    public List<RespSpaceDayList> getAllList(){
        return allList;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        // Null is stored as an empty string, so the search key is still sent. If this setter is
        // never called, the field stays null and org.json's put leaves the key out.
        if(null==searchValue){
            this.searchValue = "";
        }else{
            this.searchValue = searchValue;
        }
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getEndNum() {
        return endNum;
    }

    public int getStartNum() {
        return startNum;
    }

    public void setStartNum(int startNum) {
        this.startNum = startNum;
        // The range is always exactly one page: startNum 40 gives endNum 60.
        this.endNum = startNum+PAGE_SIZE;
    }

    /**
     * 获取请求体
     */
    public String getReqJsonString(){
        JSONObject json = null;
        String jsonStr = null;
        try {
            json = new JSONObject();
            json.put("userId",Long.toString(userId));
            json.put("search",searchValue);
            json.put("startNum",startNum);
            json.put("endNum",endNum);
            jsonStr = NBSJSONObjectInstrumentation.toString(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    @Override
    public void onGetResponseString(String responseString) throws Exception {
        JSONObject json = NBSJSONObjectInstrumentation.init(responseString);
        int status = json.getInt("status");
        if(!HttpErrorCode.isSuccess(status)){
            initError(status);
        }else {
            JSONObject jsonResult = json.getJSONObject("result");
            if(null==jsonResult){
                LogUtil.e(tag, "null==jsonResult");
                initError(1002);
            }else {
                // totalNum arrives as text and is parsed, so "57" becomes 57; a non-integer value
                // throws NumberFormatException out of this method.
                totalNum = Integer.parseInt(jsonResult.getString("totalNum"));
                JSONObject jsonList = jsonResult.getJSONObject("list");
                JSONArray dateArray = jsonList.names();
                for(int i=0;i<dateArray.length();i++){
                    String oneDate = dateArray.getString(i);
                    RespSpaceDayList dayList = new RespSpaceDayList();
                    dayList.parseFromJson(oneDate,jsonList);
                    allList.add(dayList);
                }
            }
        }
    }
}
