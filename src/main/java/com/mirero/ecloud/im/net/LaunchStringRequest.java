/*
 * Reports the outcome of a conference join to the server. launchString first checks the app-wide
 * connection flags. It then builds a Conference payload from the constructor's values plus the
 * logged-in user's id, serializes it to JSON and posts it asynchronously through LaunchStringApi.
 * When offline it only shows a toast and sends nothing. OpenConferenceSdk creates one of these in
 * its join callback and passes the join result as isSuccess.
 */
package com.mirero.ecloud.im.net;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.api.LaunchStringApi;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.model.Conference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * function:发布字符串请求
 */
public class LaunchStringRequest {
    private String password;
    private String cUserName;
    private Context mContext;
    private String conferenceId;
    /**
     * Holds 1 or 0 as chosen by the caller; OpenConferenceSdk passes 1 when the SDK reports a
     * successful join and 0 otherwise.
     */
    private int isSuccess;
    public LaunchStringRequest(Context mContext,String conferenceId,String cUserName,String password,int isSuccess){
        this.mContext=mContext;
        this.password=password;
        this.cUserName=cUserName;
        this.conferenceId=conferenceId;
        this.isSuccess=isSuccess;
    }
    public void launchString(){
        // The request is sent only when the app is connected and not marked as having no network;
        // otherwise the else branch shows a toast.
        if(ECloudApp.getAppInstance().isConnect()&&!ECloudApp.getAppInstance().isNoNetwork()){
            int userid = ECloudApp.getAppInstance().getLoginInfo().getUserid();
            Conference conference=new Conference();
            conference.setTerminal(1);
            conference.setConferenceId(conferenceId);
            conference.setUserid(userid);
            conference.setConfUserName(cUserName);
            conference.setPassword(password);
            conference.setIsSuccess(isSuccess);
            // Seconds since the epoch by integer division, e.g. 12,999 ms becomes 12. The same
            // value feeds the signing key on the next line, so T and Mdkey stay consistent.
            conference.setT(System.currentTimeMillis()/1000);
            conference.setMdkey(Const.getWXmd5(userid, String.valueOf(conference.getT())));
            Gson gson  = new Gson();
            // gson is always a Gson here, so the NBSGsonInstrumentation.toJson branch is the one
            // that runs.
            String postRoute = !(gson instanceof Gson) ? gson.toJson(conference)
                    : NBSGsonInstrumentation.toJson(gson, conference);
            LaunchStringApi launchString = WxRetrofitUtil.getRetrofit().create(LaunchStringApi.class);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postRoute);
            Call<ConfeResp> call = launchString.LaunchString(body);
            // enqueue returns at once and the reply arrives later in the callback, so launchString
            // itself never reports the outcome to its caller.
            call.enqueue(new Callback<ConfeResp>() {
                @Override
                public void onResponse(Call<ConfeResp> call, Response<ConfeResp> response) {
                    System.out.print("success==============>>>>");
                    ConfeResp body1 = response.body();
                    // A reply without a parsed body, such as an HTTP error status, ends handling
                    // here.
                    if(body1==null){
                        return;
                    }
                    String result = body1.getResult();
                    if(body1.getStatus()==0){
                    }

                }

                @Override
                public void onFailure(Call<ConfeResp> call, Throwable t) {
                }
            });
        }else{
            Toast.makeText(mContext,mContext.getString(R.string.disconnect_im_server),Toast.LENGTH_LONG).show();
        }

    }

}
