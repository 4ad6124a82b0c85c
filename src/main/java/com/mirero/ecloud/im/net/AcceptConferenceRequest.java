/*
 * Posts a caller-supplied JSON body to the accept-conference endpoint and reports the outcome with
 * toasts on the given Activity. The request is sent only when the app reports a live connection
 * and network; otherwise a disconnect toast is shown and nothing is queued. Both callbacks first
 * hide the conference dialog through notifyUtil, which the first constructor builds itself and the
 * second takes from the caller.
 */
package com.mirero.ecloud.im.net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.api.AcceptConferenceApi;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.utils.NotifyUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AcceptConferenceRequest {
	private SharedPreferences sp;
	private int userId;	   
	private String json;
	private int fromTag = 0;
	private NotifyUtil notifyUtil;
	private Activity activity;

    public AcceptConferenceRequest(Activity context, int userId, String json){ 
        this.notifyUtil = new NotifyUtil(context);
        this.activity=context;
        this.userId=userId;//发送者id
        this.json=json;
    }
    
    public AcceptConferenceRequest(Activity context, int userId, String json, NotifyUtil notifyUtil){ 
        this.notifyUtil = notifyUtil;
        this.activity=context;
        this.userId=userId;//发送者id
        this.json=json;
    }
    
    /**
     * fromTag is stored before the call is queued so the callback can read it; only a value of 1
     * makes a successful accept show a toast, and any other value accepts silently.
     */
    public void AcceptConference(int fromTag) {    	
        this.fromTag = fromTag;    	

    	if(ECloudApp.i().isConnect() && !ECloudApp.i().isNoNetwork()){
            AcceptConferenceApi postRoute = WxRetrofitUtil.getRetrofit().create(AcceptConferenceApi.class);            
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Call<ConfeResp> call = postRoute.acceptConference(requestBody);
          
            call.enqueue(new Callback<ConfeResp>() { 
                @Override 
                public void onResponse(Call<ConfeResp> call, Response<ConfeResp> response) { 
                    if(notifyUtil != null)    	        	
                        notifyUtil.hideConferenceDialog();
                    
                    ConfeResp confeResp = response.body();
                    // Retrofit gives a null body for non-2xx replies as well as empty ones, and
                    // both are reported as a failure.
                    if(confeResp == null) {
                        Toast.makeText(activity, activity.getString(R.string.publish_conference_fail), Toast.LENGTH_LONG).show();
                        return;
                    }
                    String status = response.body().getResult();
                    // Status 0 means accepted; any other status shows the server's result text,
                    // read above into status, as a long toast.
                    if(confeResp.getStatus() == 0) {
                        if(fromTag == 1)
                            Toast.makeText(activity,activity.getResources().getString(R.string.conference_accept_success), Toast.LENGTH_SHORT).show();
                    }
                    else {                      
                        Toast.makeText(activity, status, Toast.LENGTH_LONG).show();
                    }
                } 
                @Override 
                public void onFailure(Call<ConfeResp> call, Throwable t) { 
                    if(notifyUtil != null)    	        	
                        notifyUtil.hideConferenceDialog();
                    
                    // Network and parse errors end here with the same message as a missing body.
                    Toast.makeText(activity, activity.getString(R.string.publish_conference_fail), Toast.LENGTH_LONG).show();        
                    } 
                }); 

    	}
    	else {
			Toast.makeText(activity, activity.getString(R.string.disconnect_im_server), Toast.LENGTH_LONG).show();
    	}
    	


    }    
}
