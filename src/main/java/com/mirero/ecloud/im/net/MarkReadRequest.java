/*
 * Tells the server that the current user has read a conference. The constructor looks up the
 * stored conference record for the given id through ConferenceDAO. MarkRead later posts a signed
 * JSON Conference payload built from that record's id through MarkConferenceApi. The lookup
 * happens once, at construction, so the record fetched then is the one MarkRead uses. Offline,
 * MarkRead only shows a toast, and a transport failure also ends in a toast.
 */
package com.mirero.ecloud.im.net;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.api.MarkConferenceApi;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.model.Conference;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.utils.DBLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarkReadRequest {
       private Context mContext;
       private int userid;
       private String confId;
       /**
        * Loaded in the constructor; MarkRead takes the conference id from this record rather than
        * from confId directly.
        */
       private ConferenceBasicInfo info;
    public MarkReadRequest(Context mContext,int userid,String confId){
        this.mContext=mContext;
        this.userid=userid;
        this.confId=confId;
       info=ConferenceDAO.getInstance().getMeetingInfoFromConfId(confId);

    }
     public void MarkRead(){
         if(ECloudApp.getAppInstance().isConnect()&&!ECloudApp.getAppInstance().isNoNetwork()){
             Conference conference=new Conference();
             conference.setTerminal(1);
             conference.setUserid(userid);
             // The id sent is whatever the record returned by ConferenceDAO for confId holds.
             conference.setConferenceId(info.getStrConfId());
             DBLog.lnLog("会议id："+info.getStrConfId());
             // The message id is the millisecond clock as text, while T is seconds from a second
             // clock read. For example, 12,999 ms gives msgid "12999" and T 12.
             conference.setMsgid(System.currentTimeMillis()+"");
             conference.setT(System.currentTimeMillis()/1000);
             // The key is derived from the user id and the exact T value sent, so T must be set
             // before this line.
             conference.setMdkey(Const.getWXmd5(userid, String.valueOf(conference.getT())));
             Gson gson  = new Gson();
             String postRoute = !(gson instanceof Gson) ? gson.toJson(conference)
                     : NBSGsonInstrumentation.toJson(gson, conference);
             MarkConferenceApi markConference = WxRetrofitUtil.getRetrofit().create(MarkConferenceApi.class);
             RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postRoute);
             Call<ConfeResp> call = markConference.markConference(body);
             call.enqueue(new Callback<ConfeResp>() {
                 @Override
                 public void onResponse(Call<ConfeResp> call, Response<ConfeResp> response) {
                     System.out.print("已读上传到服务器success==============>>>>");
                     ConfeResp body1 = response.body();
                     if(body1==null){
                         return;
                     }
                     // Reads the same body as body1; the result string is only written to the log.
                     String result = response.body().getResult();
                     DBLog.lnLog("已读返回:"+result);
                     if(body1.getStatus()==0){
                     }

                 }

                 @Override
                 public void onFailure(Call<ConfeResp> call, Throwable t) {
                      // Only transport-level failures reach here; an HTTP error status goes to
                      // onResponse with a null body instead.
                      Toast.makeText(mContext,mContext.getString(R.string.publish_conference_fail),Toast.LENGTH_LONG).show();
                 }
             });
         }else{
             Toast.makeText(mContext,mContext.getString(R.string.disconnect_im_server),Toast.LENGTH_LONG).show();
         }

     }
}
