/*
 * Parses the invitee-list reply for one conference into RespAttendee objects. The caller builds it
 * with a conference id and passes the response text to onGetResponseString. It then reads the
 * filled list through getAttendeeList. A status that HttpErrorCode does not accept, or a missing
 * result, goes to initError instead.
 */
package com.cydelix.net.callbackBean;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.http.resp.RespAttendee;
import com.cydelix.net.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取会议邀请人列表的 结果的 子类
 */
public class CbGetConfInviteeInfo extends CbHttpBase {
    public static final String tag = "CbGetConfInviteeInfo";
    /**
     * getAttendeeList hands out this same list object, and each parse clears it first, so anyone
     * holding it sees the new contents.
     */
    private List<RespAttendee> attendeeList = new LinkedList<>();

    private String tmpConfId;
    public CbGetConfInviteeInfo(String tmpConfId){
        this.tmpConfId = tmpConfId;
    }

    public String getTmpConfId() {
        return tmpConfId;
    }

    public List<RespAttendee> getAttendeeList() {
        return attendeeList;
    }

    @Override
    public void onGetResponseString(String responseString) throws Exception {
        attendeeList.clear();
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
                JSONArray jsArrayAttendeeList = jsonResult.getJSONArray("attendeeList");
                for (int i=0;i<jsArrayAttendeeList.length();i++){
                    // Each array element is read as a string and parsed on its own, so an array of
                    // three entries gives three attendees in array order.
                    RespAttendee attendee = RespAttendee.parseJsonString(jsArrayAttendeeList.getString(i));
                    attendeeList.add(attendee);
                }
            }
        }
    }
}
