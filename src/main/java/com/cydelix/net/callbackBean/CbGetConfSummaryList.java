/*
 * Builds the request for one conference's summaries and turns the reply into lists grouped by
 * date. The conference and user ids given to the constructor feed getReqJsonString.
 * onGetResponseString then checks the status, and on success each key of the result object becomes
 * one RespSummaryDayList. Errors go through initError, with either the server status or 1002.
 */
package com.cydelix.net.callbackBean;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.http.resp.RespSpaceData;
import com.cydelix.net.http.resp.RespSummaryDayList;
import com.cydelix.net.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取某个 会议的总结 的 结果的 子类
 */
public class CbGetConfSummaryList extends CbHttpBase {
    public static final String tag = "CbGetSummaryList";

    public RespSpaceData confData;
    private List<RespSummaryDayList> allList = new LinkedList<>();

    private String confId;
    private String userId;
    public CbGetConfSummaryList(String conferenceId,String userId){
        this.confId = conferenceId;
        this.userId = userId;
    }

    public String getConfId() {
        return confId;
    }

    public String getUserId() {
        return userId;
    }

    public List<RespSummaryDayList> getAllList() {
        return allList;
    }

    /**
     * 生成协议体 请求的json串
     */
    public String getReqJsonString(){
        JSONObject json = new JSONObject();
        // If put throws, the error is only logged, and any keys already added are still serialized
        // and returned.
        try {
            json.put("conferenceId", getConfId());
            json.put("userId", getUserId());

        }catch (Exception ex){
            LogUtil.e(tag, ex.getMessage());
        }
        return NBSJSONObjectInstrumentation.toString(json);
    }

    @Override
    public void onGetResponseString(String responseString) throws Exception {
        LogUtil.d(tag, "onGetResponseString() responseString="+responseString);
        JSONObject json = NBSJSONObjectInstrumentation.init(responseString);
        int status = json.getInt("status");
        // The list is cleared before the status check, so a failed reply leaves an empty list
        // rather than the previous one.
        allList.clear();
        if(!HttpErrorCode.isSuccess(status)){
            initError(status);
        }else{
            JSONObject jsonResult = json.getJSONObject("result");
            if(null==jsonResult){
                initError(1002);
            }else {
                // Each key of result is a date. names() returns null when result has no keys; the
                // loop condition covers that case, so the list stays empty.
                JSONArray dateArray = jsonResult.names();
                for(int i=0;dateArray!=null && i<dateArray.length();i++){
                    String oneDate = dateArray.getString(i);
                    RespSummaryDayList dayList = new RespSummaryDayList();
                    dayList.parseFromJson(oneDate,jsonResult);
                    allList.add(dayList);
                }
            }
        }
    }
}
