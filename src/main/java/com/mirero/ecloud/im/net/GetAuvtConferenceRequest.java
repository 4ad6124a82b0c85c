/*
 * Fetches the user's auvt and voiceType settings from the server, stores them, and then opens the
 * conference through OpenConferenceSdk with the given pcode and info. Any conference already
 * created is exited first, with the floating conference ball hidden. The conference is opened on
 * success, on a failed status and on a transport error alike, so the request only refreshes stored
 * settings and never blocks opening.
 */
package com.mirero.ecloud.im.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.cydelix.sdk.TangInterface;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.api.ConferencGetAuvtApi;
import com.mirero.ecloud.model.ConfeAuvtModel;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.utils.DBLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetAuvtConferenceRequest {
	private int userid;
	private long t;
	private int terminal;
	private String mdkey;
	private String msgid;
	
	private Context mContext;
	private String pcode;
	private ProgressDialog progressBar;
	private ConferenceBasicInfo info;
	public GetAuvtConferenceRequest(Context context,String pcode,ConferenceBasicInfo info){
		// terminal is always 1 for this request.
		terminal=1;
		this.mContext=context;
		this.pcode=pcode;
		this.info= info;
	}
	
	
	public void getAuvt(){
		if(TangInterface.isConferenceCreated()){
			ECloudApp.i().setShowConferenceBall(false);
			TangInterface.exitConference();
		}
		// Signing fields are computed on each call: t is the time in seconds, mdkey is derived
		// from userid and t, and msgid uses milliseconds.
		userid=ECloudApp.i().getLoginInfo().getUserid();
		t=System.currentTimeMillis()/1000;
		mdkey =Const.getWXmd5(userid, String.valueOf(t));
		msgid=System.currentTimeMillis()+"";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("t", t);
			jsonObject.put("mdkey", mdkey);
			jsonObject.put("terminal", terminal);
			jsonObject.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String route = jsonObject.toString();
		ConferencGetAuvtApi postRoute = WxRetrofitUtil.getRetrofit().create(ConferencGetAuvtApi.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), route);
        Call<ConfeAuvtModel> call = postRoute.getAuvtApi(requestBody);

        call.enqueue(new Callback<ConfeAuvtModel>() {
            @Override
            public void onResponse(Call<ConfeAuvtModel> call, Response<ConfeAuvtModel> response) {

            	
            	// Only a non-null body with status 0 updates the preferences; otherwise the
            	// previously stored auvt and voiceType stay and the request JSON is logged.
            	if(response.body()!=null && response.body().getStatus()==0){
					int auvt=response.body().getResult().getAuvt();
					int voiceType=response.body().getResult().getVoiceType();
					DBLog.lnLog("auvt"+auvt+"   voiceType:"+voiceType	);
					DBLog.write_sysConferen_Mesage("获取到会议的配置参数：auvt"+auvt+	"   voiceType:"+voiceType);
					// Values go into the preferences file named by R.string.packagename under the
					// keys auvt and voiceType; commit writes synchronously, so they are saved
					// before OpenConferenceSdk is created below.
					SharedPreferences sp=mContext.getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename),0);
					SharedPreferences.Editor editor= sp.edit();
					editor.putInt("auvt", auvt);
					editor.putInt("voiceType", voiceType);
					editor.commit();
				}else{
					DBLog.write_sysConferen_Mesage("获取会议auvt失败,请求参数："+route);
					}
            	
        	 new OpenConferenceSdk(mContext,pcode,info).Open();
            	
            	
            	
            }

            @Override
            public void onFailure(Call<ConfeAuvtModel> call, Throwable t) {
   
            	new OpenConferenceSdk(mContext,pcode,info).Open();

            }

        });
		
         
	}
	
	
}
