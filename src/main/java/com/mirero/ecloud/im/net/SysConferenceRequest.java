/*
 * Asks the server to synchronize conferences for a user from a given point in time.
 * getMeeingInfoFormService logs the sync time in readable form and builds a signed SysConference
 * payload whose timestamp is that time. It then serializes the payload and posts it through
 * SysConferenceApi. The asynchronous result is only logged as success or failure; nothing is read
 * from the response. When offline it shows a toast instead.
 */
package com.mirero.ecloud.im.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.api.SysConferenceApi;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.model.SysConference;
import com.mirero.ecloud.utils.DBLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * function:同步会议
 */
public class SysConferenceRequest {
      private Context context;
      private int userId;
      /**
       * Sync starting point in seconds, as the multiplication by 1000 below shows.
       */
      private int time;
      private SharedPreferences sp;
    public SysConferenceRequest(Context context,int userId,int time){
         this.context=context;
         this.userId=userId;
         this.time=time;
    }
    public void getMeeingInfoFormService(){
        if(ECloudApp.getAppInstance().isConnect()&&!ECloudApp.getAppInstance().isNoNetwork()){
            // The formatter is used only for the log line; its pattern puts two spaces between the
            // date and the time.
            SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd  HH:mm");

            // Widening to long before multiplying by 1000 avoids int overflow: 3,000,000 seconds
            // is 3,000,000,000 ms, which is above the int maximum of 2,147,483,647.
            long starttime=new Long(time);
            String d = sdr.format(new Date(starttime * 1000l));
            DBLog.write_V40_Mesage("会议同步时间："+d);
            SysConference model=new SysConference();
            model.setUserid(userId);
            model.setTerminal(1);
            // The server receives the raw seconds value, not the formatted string.
            model.setTimestamp(time);
            model.setT(System.currentTimeMillis()/1000);
            // The key is built from the user id and the same T value that is sent, so T must be
            // set first.
            String key = Const.getWXmd5(userId, String.valueOf(model.getT()));
            model.setMdkey(key);
            model.setMsgid(System.currentTimeMillis()+"");
            Gson gson  = new Gson();
            String postRoute;
            // gson is always a Gson, so the payload goes through the instrumented serializer.
            if (! (gson instanceof Gson) ) {
                postRoute= gson.toJson(model);
            } else {
                postRoute= NBSGsonInstrumentation.toJson( gson, model );
            }
            System.out.print(postRoute);
            SysConferenceApi sysConference = WxRetrofitUtil.getRetrofit().create(SysConferenceApi.class);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postRoute);
            Call<ConfeResp> call = sysConference.sysConference(body);
            call.enqueue(new Callback<ConfeResp>() {
                @Override
                public void onResponse(Call<ConfeResp> call, Response<ConfeResp> response) {
                    // Any completed HTTP exchange counts as success here, including error
                    // statuses, because onResponse runs for all of them.
                    DBLog.write_V40_Mesage("会议同步success：");
                }

                @Override
                public void onFailure(Call<ConfeResp> call, Throwable t) {
                    DBLog.write_V40_Mesage("会议同步failure：");
                }
            });
        }else{
            Toast.makeText(context,context.getString(R.string.disconnect_im_server),Toast.LENGTH_LONG).show();
        }

    }
}
