/*
 * Helpers for a conference list screen: inserting date header rows into a meeting list, formatting
 * second-based timestamps as dates, time ranges and weekday names, formatting durations, and
 * showing a per-meeting action dialog. Timestamps arrive as strings of seconds;
 * getDateTimeByMillisecond turns them into milliseconds, and getDateAndWeek and getTime build on
 * it. The dialog offers choices that depend on the meeting's accept state, its creator and its
 * start time. The importance choice calls setImportantMeeting, which posts a JSON body through
 * Retrofit. The other choices hand off to the cancel, update-member and accept request classes.
 */
package com.mirero.ecloud.im.activity.conferenceList;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.AcceptConferenceRequest;
import com.mirero.ecloud.im.net.CancelConferenceRequest;
import com.mirero.ecloud.im.net.UpdateMemberRequest;
import com.mirero.ecloud.im.net.WxRetrofitUtil;
import com.mirero.ecloud.im.net.api.ImportantConferenceApi;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.model.Conference;
import com.mirero.ecloud.model.MeetingModel;
import com.mirero.ecloud.model.Memberinfo;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.utils.NotifyUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UtilsForConferenceList {
    /**
     * 判断会议列表时间头
     * 将会议内容带上日期头
     */
    public static List<MeetingModel> getWithHeadData(List<MeetingModel> data){
        // The first pass puts a fresh header before each element, both equals branches doing the
        // same, and the last element gets one only if alone or its head differs from the previous.
        // The second pass removes the repeats. Heads A,A,B become [hA,A1,hA,A2,hB,B], then
        // [hA,A1,A2,hB,B]. Input must be grouped by head, since A,B,A ends as [hA,A1,hB,B,A2].
        // Empty input returns an empty list, and a null head throws.
        List<MeetingModel> withHeads = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (i != data.size() - 1) {
                if (!data.get(i).getMeetingTitleHead().equals(data.get(i + 1).getMeetingTitleHead())) {
                    MeetingModel bean = new MeetingModel();
                    bean.setMeetingTitleHead(data.get(i).getMeetingTitleHead());
                    withHeads.add(bean);
                    withHeads.add(data.get(i));
                } else if (data.get(i).getMeetingTitleHead().equals(data.get(i + 1).getMeetingTitleHead())) {
                    MeetingModel bean = new MeetingModel();
                    bean.setMeetingTitleHead(data.get(i).getMeetingTitleHead());
                    withHeads.add(bean);
                    withHeads.add(data.get(i));
                }
            } else if (i == data.size() - 1 && data.size() != 1) {
                if (data.get(i).getMeetingTitleHead().equals(data.get(i - 1).getMeetingTitleHead())) {
                    withHeads.add(data.get(i));
                } else {
                    MeetingModel bean = new MeetingModel();
                    bean.setMeetingTitleHead(data.get(i).getMeetingTitleHead());
                    withHeads.add(bean);
                    withHeads.add(data.get(i));
                }
            } else if (i == data.size() - 1 && data.size() == 1) {
                MeetingModel bean = new MeetingModel();
                bean.setMeetingTitleHead(data.get(i).getMeetingTitleHead());
                withHeads.add(bean);
                withHeads.add(data.get(i));
            }
        }
        // j walks downward so that remove(j) only shifts elements already checked, so no candidate
        // is skipped.
        for(int i=0;i<withHeads.size()-1;i++){//除去重复的时间头
            for(int j=withHeads.size()-1;j>i;j--){
                // Rows with equal heads are removed only when both have a null time, as new header
                // rows do; a meeting row with a null time and the same head would also be removed.
                if(withHeads.get(j).getMeetingTitleHead().equals(withHeads.get(i).getMeetingTitleHead())&&withHeads.get(i).getMeetingTime()==null&&withHeads.get(j).getMeetingTime()==null){
                    withHeads.remove(j);
                }
            }
        }

        return withHeads;
    }
    public static String getDateAndWeek(String time,String type){
        // Joins the formatted date and the weekday name with two spaces.
        String dataAndweek=getDateTimeByMillisecond(time,type)+"  "+ changeweekOne(time);
        return dataAndweek;
    }
    public static String getDateTimeByMillisecond(String str, String type) {
        // Appending "000" multiplies the seconds by 1000 as text, e.g. "1500000000" becomes
        // 1500000000000 ms; a non-numeric string makes Long.valueOf throw. The format uses the
        // device's default time zone.
        String m_time=str+"000";
        Date date = new Date(Long.valueOf(m_time));
        SimpleDateFormat format=new SimpleDateFormat(type);
        String start=format.format(date);
        return start;
    }
    public static String getTime(String startTime,String endTime){
        // Yields "HH:mm-HH:mm", e.g. "09:00-10:30".
        String startAndend=getDateTimeByMillisecond(startTime,"HH:mm")+'-';
        startAndend=startAndend+getDateTimeByMillisecond(endTime,"HH:mm");
        return startAndend;
    }
    public static String changeweekOne(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Long m_time=Long.valueOf(time);
        // parseInt limits the input to int range, and multiplying by 1000L keeps the millisecond
        // value in long arithmetic so it cannot overflow.
        int i =Integer.parseInt(time);
        String times = sdr.format(new Date(i * 1000L));
        Date date = null;
        int mydate = 0;
        String week=null;
        try {
            // The date is formatted and parsed back before reading the weekday; if parsing fails,
            // mydate stays 0 and the method returns null.
            date = sdr.parse(times);
            Calendar cd = Calendar.getInstance();
            cd.setTime(date);
            mydate = cd.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, mapped here to the
        // Chinese weekday names.
        if (mydate == 1) {
            week="星期日";
        } else if (mydate == 2) {
            week="星期一";
        } else if (mydate == 3) {
            week="星期二";
        } else if (mydate == 4) {
            week="星期三";
        } else if (mydate == 5) {
            week="星期四";
        } else if (mydate == 6) {
            week="星期五";
        } else if (mydate == 7) {
            week="星期六";
        }

        return week;

    }
    /**
     * 获取时间戳(取到秒，精确到s)
     */
    public static int timeStamp() {
        long time= System.currentTimeMillis();
        // Integer division drops the milliseconds, e.g. 1500000000999 becomes 1500000000.
        int t= (int) (time/1000);
        return t;
    }

    /**
     * 会议时长的显示
     */
    public static String getMeetingLength(int t) {
        // t is taken as minutes. Values under 60, including negatives, give "t分钟", and exactly 60
        // gives "1小时". Otherwise whole hours, with ".5" only for a remainder of exactly 30: 90
        // gives "1.5小时", 150 gives "2.5小时", and 75 gives "1小时".
        String time="";
        if (t<60){
            time=t+"分钟";
        }else if (t>=60){
            if(t==60){
                time="1小时";
            }else{
                int i=t/60;
                if(t%60==30){
                    time=i+".5小时";
                }else {
                    time=i+"小时";
                }
            }
        }
        return time;
    }

    /**
     * 显示会议列表的操作dialog
     */
    public static void showConfDialog(final MeetingModel model, final Context context, final int userId){
        try {
            // Context must be an Activity for the later casts in the click handler.
            View viewDialog = View.inflate(context, R.layout.im_dialog_list,null);
            final android.app.Dialog dialog = new android.app.Dialog(context,R.style.white_dialog);
            dialog.setCancelable(true);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.addContentView(viewDialog,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.show();
            TextView title=(TextView)viewDialog.findViewById(R.id.dialog_title);
            title.setText(model.getMeetTitle());
            ListView listview=(ListView)viewDialog.findViewById(R.id.dialog_content_listview);
            final ArrayAdapter<String> adapter=new ArrayAdapter<String>(context,R.layout.im_dialog_list_item,R.id.dialog_list_item_tv);
            // Accepted meetings offer the importance toggle, plus cancel for the creator or exit
            // for others, and only before the start time by server clock. Unaccepted meetings
            // offer accept only, and any other accept value leaves the list empty.
            if(model.getIsAccept()==1){
                if(model.getIsImportantMeeting()==1){
                    adapter.add(context.getResources().getString(R.string.conf_add_unimportant));
                }else if (model.getIsImportantMeeting()==0){
                    adapter.add(context.getResources().getString(R.string.conf_add_important));
                }
                if(model.getCreatorId()==ECloudApp.i().getLoginInfo().getUserid()){
                    if(model.getStartTimeStamp()>ECloudApp.i().getServerCurrentTime()){
                        adapter.add(context.getResources().getString(R.string.cancel_conference));
                    }
                }else{
                    if(model.getStartTimeStamp()>ECloudApp.i().getServerCurrentTime()){
                        adapter.add(context.getResources().getString(R.string.exit_conference));
                    }
                }
            } else if(model.getIsAccept()==0){
                adapter.add(context.getResources().getString(R.string.conference_accept));
            }
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    // Choices are matched by their label text, so the resource strings compared
                    // below must all differ.
                    String order=adapter.getItem(position);//获取所选操作。
                    if(order.equals(context.getResources().getString(R.string.conf_add_important))){
                        UtilsForConferenceList.setImportantMeeting(1,context,userId,model);
                    }else if(order.equals(context.getResources().getString(R.string.conf_add_unimportant))){
                        UtilsForConferenceList.setImportantMeeting(0,context,userId,model);
                    }else if(order.equals(context.getResources().getString(R.string.cancel_conference))){
                        CancelConferenceRequest cancelConferenceRequest=new CancelConferenceRequest(context,userId,model.getConferenceId());
                        cancelConferenceRequest.cancelConference();
                    }else if(order.equals(context.getResources().getString(R.string.exit_conference))){
                        Memberinfo memberinfo = new Memberinfo();
                        memberinfo.setConferenceId(model.getConferenceId());
                        memberinfo.setUserid(userId);
                        // The conference user id is set only when the login info holds a non-empty
                        // value.
                        if (ECloudApp.i().getLoginInfo().getConferenceUserId().length() > 0) {
                            memberinfo.setConfUserId(Integer.valueOf(ECloudApp.i().getLoginInfo().getConferenceUserId()));
                        }
                        memberinfo.setModify(3);
                        List<Integer> userIds=new ArrayList<Integer>();
                        userIds.add(userId);
                        memberinfo.setMbrArray(userIds);
                        // As in the accept branch and setImportantMeeting, msgid comes from the
                        // current milliseconds, T holds seconds, and mdkey is derived from the
                        // user id and T.
                        memberinfo.setMsgid(System.currentTimeMillis() + "");
                        memberinfo.setT(System.currentTimeMillis() / 1000);
                        memberinfo.setMdkey(Const.getWXmd5(userId, String.valueOf(memberinfo.getT())));
                        UpdateMemberRequest request = new UpdateMemberRequest((Activity) context, memberinfo);
                        request.updateMember(2);
                    }else if(order.equals(context.getResources().getString(R.string.conference_accept))){
                        NotifyUtil notifyUtil=new NotifyUtil((Activity)context);
                        // The loading dialog is shown before the request and passed to
                        // AcceptConferenceRequest, which receives it for handling.
                        notifyUtil.showConferenceDialog("",context.getResources().getString(R.string.conference_accept_loading));
                        Conference conference = new Conference();
                        conference.setMsgid(System.currentTimeMillis() + "");
                        conference.setUserid(userId);
                        conference.setT(System.currentTimeMillis() / 1000);
                        conference.setMdkey(Const.getWXmd5(userId, String.valueOf(conference.getT())));
                        conference.setConferenceId(model.getConferenceId());
                        conference.setCreatorAcct(ConferenceDAO.getInstance().getConferenceCreator(model.getConferenceId()));
                        Gson gson = new Gson();
                        // gson is a non-null Gson, so the instanceof test is true and
                        // serialization goes through NBSGsonInstrumentation.toJson.
                        String tempString = !(gson instanceof Gson) ? gson.toJson(conference) : NBSGsonInstrumentation.toJson(gson, conference);
                        AcceptConferenceRequest request = new AcceptConferenceRequest((Activity)context, userId,tempString,notifyUtil);
                        request.AcceptConference(1);
                    }
                    // The dialog closes after any choice, even one matching no branch.
                    dialog.dismiss();
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
        }catch (Exception e){
            // Only failures while building and showing the dialog land here; the click handler
            // runs later, outside this try.
            e.printStackTrace();
        }
    }
    /**
     * 设置或取消重要会议
     */
    public static void setImportantMeeting(final int level, final Context context, final int userid, final MeetingModel model){
        // The non-cancelable progress dialog blocks input until a callback dismisses it, which
        // happens on both success and failure.
        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setCancelable(false);
        progressBar.setMessage("正在设置...");
        progressBar.show();
        NotifyUtil util = new NotifyUtil();
        util.backgroundAlpha((Activity)context, 1.0f);
        Conference conference = new Conference();
        conference.setTerminal(1);
        // The dialog passes 1 to mark the meeting important and 0 to unmark it.
        conference.setConferenceLevel(level);
        conference.setMsgid(System.currentTimeMillis() + "");
        conference.setUserid(userid);
        conference.setT(System.currentTimeMillis() / 1000);
        conference.setMdkey(Const.getWXmd5(userid, String.valueOf(conference.getT())));
        conference.setConferenceId(model.getConferenceId());
        Gson gson = new Gson();
        String s = !(gson instanceof Gson) ? gson.toJson(conference) : NBSGsonInstrumentation.toJson(gson, conference);
        ImportantConferenceApi postRoute = WxRetrofitUtil.getRetrofit().create(ImportantConferenceApi.class);
        // The serialized Conference is sent as a UTF-8 JSON request body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),s);
        Call<ConfeResp> call =postRoute.setImportantConference(requestBody);
        // enqueue runs the call asynchronously, and Retrofit on Android delivers these callbacks
        // on the main thread, where dismissing the dialog is allowed.
        call.enqueue(new Callback<ConfeResp>() {
            @Override
            public void onResponse(Call<ConfeResp> call, Response<ConfeResp> response) {

                System.out.print("success==============>>>>");
                // Dismissed before the body check so the dialog also closes on an empty response.
                progressBar.dismiss();
                ConfeResp resp = response.body();
                // 非2xx响应没有body
                if (resp == null) {
                    return;
                }
                response.body().getResult();
                if (resp.getStatus() == 0) {}

            }
            @Override
            public void onFailure(Call<ConfeResp> call, Throwable throwable) {
                    System.out.print("onFailure==============>>>>");
                // Dismissing on network failure as well keeps the progress dialog from staying up.
                progressBar.dismiss();
            }
        });
    }
}
