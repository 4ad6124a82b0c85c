/*
 * Lets the user cancel a conference after a confirmation dialog. The constructor loads the
 * conference's stored details from ConferenceDAO by confId once, and cancelConference uses them
 * for both the dialog text and the request. The dialog is shown only when the app reports a live
 * connection and network; otherwise a disconnect toast appears. Confirming sends a Conference
 * object as JSON asynchronously, and only a transport failure produces a visible result.
 */
package com.mirero.ecloud.im.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.api.CancelConferenceApi;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.model.Conference;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.store.ConferenceDAO;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelConferenceRequest {
	
	private ConferenceBasicInfo info;
	private Context mContext;
	private int userid;
	private String confId;
	public CancelConferenceRequest(Context context,int userid,String confId){
		this.mContext=context;
		this.userid=userid;
		this.confId =confId;
		info= ConferenceDAO.getInstance().getMeetingInfoFromConfId(confId);
	}
	
	public void cancelConference(){
		if(ECloudApp.i().isConnect() && !ECloudApp.i().isNoNetwork()){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		// Status 2 is treated as in progress: the message says it cannot be cancelled, and the
		// confirm handler then sends nothing.
		if(info.getcConfStatus()==2)
		{
			builder.setMessage("会议'"+info.getStrConfTitle()+"',正在进行中，不能取消");
		}else
		{
			builder.setMessage("您是否确认要取消会议'"+info.getStrConfTitle()+"'");
		}
		builder.setTitle("提示");
		// The negative button carries the confirm label and triggers the request, while the
		// positive button carries the cancel string and only dismisses.
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(info.getcConfStatus()!=2)
				{
					
					dialog.dismiss();
				
				Conference conf = new Conference();
				conf.setTerminal(1);
				conf.setTitle(info.getStrConfTitle());
				conf.setAddress(info.getStrLocation());
				conf.setRemark(info.getStrConfRemark());
				conf.setConferenceId(info.getStrConfId());
				conf.setMsgid(""+System.currentTimeMillis());
				conf.setConferenceType(info.getcConfType());
				conf.setStarttime(info.getDwStartTime());
				// delType 0 and terminal 1 are fixed for every cancel sent from here.
				conf.setDelType(0);
				conf.setUserid(userid);
				conf.setLanguage(ECloudApp.i().getLoginInfo().getConferenceLanguage());
				conf.setConferenceMode(info.getcConfMode());
				// t is the current time in whole seconds (12345678 ms gives 12345); mdkey on the
				// next line is derived from userid and this t, so t must be set first.
				conf.setT(System.currentTimeMillis()/1000);
				conf.setMdkey(Const.getWXmd5(userid,String.valueOf(conf.getT())));
				// The conference user id is set only when the login info holds a non-empty one,
				// and it is parsed from that string.
				if(ECloudApp.i().getLoginInfo().getConferenceUserId().length()>0)
				      conf.setConfUserId(Integer.valueOf(ECloudApp.i().getLoginInfo().getConferenceUserId()));
				conf.setMemberCount(info.getDwMbrMaxNum());
				conf.setLength((long) info.getDwConfLength());
				
				Gson gson = new Gson();
				String json = gson.toJson(conf);
				
				CancelConferenceApi postRoute = WxRetrofitUtil.getRetrofit().create(CancelConferenceApi.class);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                Call<ConfeResp> call = postRoute.cancelConference(requestBody);

                call.enqueue(new Callback<ConfeResp>() {
                    @Override
                    public void onResponse(Call<ConfeResp> call, Response<ConfeResp> response) {
                    	System.out.print("success==============>>>>");
                    	// A reply without a body is ignored, and a status-0 reply leaves no
                    	// visible trace either.
                    	ConfeResp confeResp = response.body();
                    	if (confeResp == null) {
                    		return;
                    	}
                        String status = response.body().getResult();

                        if (confeResp.getStatus() == 0) {
                        }
                    }

                    @Override
                    public void onFailure(Call<ConfeResp> call, Throwable t) {

                        Toast.makeText(mContext, mContext.getString(R.string.publish_conference_fail),Toast.LENGTH_LONG).show();

                    }

                });
				}
				
			}
			
			
		});
		builder.setPositiveButton(mContext.getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				dialog.dismiss();
			}
			
			
		});

		
		builder.create().show();
		}
		else {
			Toast.makeText(mContext, mContext.getString(R.string.disconnect_im_server), Toast.LENGTH_LONG).show();
		}
	}
}
