/*
 * Pushes one conference member record to the server. The constructor serializes the Memberinfo to
 * JSON at once, and updateMember posts that JSON through SysUniqueConferenceApi when the app is
 * connected. On a status-0 reply it may close the owning Activity, depending on the record's
 * modify value. Transport failures are logged and shown as a toast.
 */
package com.mirero.ecloud.im.net;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.api.SysUniqueConferenceApi;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.model.Memberinfo;
import com.mirero.ecloud.utils.DBLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * function: 同步单个会议
 */
public class SysUniqueConferenceRequest {
    /**
     * Fixed at construction, so later changes to memberInfo are not sent; getModify, however, is
     * still read from the live object when the reply arrives.
     */
    private String json;
    private Activity activity;
    private Memberinfo memberInfo;
    public SysUniqueConferenceRequest(Activity activity, Memberinfo memberInfo){
          this.activity=activity;
          this.memberInfo=memberInfo;
          Gson gson  = new Gson();
          if (! (gson instanceof Gson) ) {
            json= gson.toJson(memberInfo);
          } else {
            json= NBSGsonInstrumentation.toJson( gson, memberInfo);

          }
         // Logs the full JSON payload before anything is sent.
         DBLog.write_V40_Mesage("单个会议同步开始===》》》"+json);
    }
    public void updateMember(){
           if(ECloudApp.getAppInstance().isConnect()&&!ECloudApp.getAppInstance().isNoNetwork()){
               SysUniqueConferenceApi sysUniqueConference = WxRetrofitUtil.getRetrofit().create(SysUniqueConferenceApi.class);
               RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
               Call<ConfeResp> call = sysUniqueConference.sysUniqueConference(body);

               call.enqueue(new Callback<ConfeResp>() {
                   @Override
                   public void onResponse(Call<ConfeResp> call, Response<ConfeResp> response) {
                       ConfeResp body1 = response.body();
                       if (body1 == null) {
                           return;
                       }
                       String result = body1.getResult();
                       DBLog.write_V40_Mesage("单个会议同步完成===》》》"+result);
                       // The Activity closes only when the server status is 0 and the record's
                       // modify value is 3; every other combination leaves it open.
                       if((body1.getStatus())==0){
                           if(memberInfo.getModify()==3){
                                  activity.finish();
                           }
                       }

                   }

                   @Override
                   public void onFailure(Call<ConfeResp> call, Throwable t) {
                       // Reached only on transport failure; an HTTP error status goes to
                       // onResponse, finds a null body and returns without a toast.
                       DBLog.write_V40_Mesage("单个会议同步失败。。。");
                       Toast.makeText(activity,activity.getString(R.string.publish_conference_fail),Toast.LENGTH_LONG).show();
                   }
               });
           }else{
               Toast.makeText(activity,activity.getString(R.string.disconnect_im_server),Toast.LENGTH_LONG).show();
           }


    }
}
