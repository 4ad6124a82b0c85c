/*
 * Checks connectivity and seat limits, then posts a conference member update and reacts to the
 * reply on screen. updateMember reads the conference's stored members from ConferenceDAO and drops
 * ids already present from memberInfo's member array. When modify is 1, it compares the remaining
 * selection plus the current count against a purview limit from the login info. If the checks
 * pass, memberInfo is serialized with Gson and posted through UpdateMemberApi from WxRetrofitUtil.
 * The asynchronous reply then shows a toast, closes the Activity, or shows the server's result
 * text.
 */
package com.mirero.ecloud.im.net;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.api.UpdateMemberApi;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.model.Memberinfo;
import com.mirero.ecloud.store.ConferenceDAO;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the Activity used for toasts and finish(), and the member payload that updateMember edits
 * in place before sending it.
 */
public class UpdateMemberRequest {
	private Activity activity;
	private Memberinfo memberInfo;
	
	private String json;
	
	public UpdateMemberRequest(Activity activity, Memberinfo memberInfo) {
		this.activity = activity;
		this.memberInfo = memberInfo;
	}
	
	/**
	 * type == 1，转发会议，成功后提示转发成功
	 * type == 2，修改成功后不关闭页面
	 * 请求失败时页面不关闭
	 */
	private int type = 0;
	public void updateMember(int type){
		if (ECloudApp.getAppInstance().isConnect() == false
				|| ECloudApp.getAppInstance().isNoNetwork()) {
			Toast.makeText(activity,activity.getString(R.string.disconnect_im_server), Toast.LENGTH_LONG).show();
			return;
		}
		// Stored in a field so the enqueued callback reads the same type later, after updateMember
		// has returned.
		this.type = type;
		// The count of members already stored for this conference, used as the base of the seat
		// check below.
		int member_num = ConferenceDAO.getInstance().getMemberCount(memberInfo.getConferenceId());
		List<Integer> memberIds = ConferenceDAO.getInstance().getMemberIds(memberInfo.getConferenceId());
		List<Integer> tempIds = memberInfo.getMbrArray();
		// For each stored id, every equal entry is removed from memberInfo's member array, so
		// mbrCount below counts only newly added members.
		for (int i = 0; i < memberIds.size(); i++) {
			for (int j = 0; j < tempIds.size(); j++) {
				if (memberIds.get(i).equals(tempIds.get(j))) {
					memberInfo.getMbrArray().remove(j);
				}
			}
		}
		
		String conName = ConferenceDAO.getInstance().getConferenceSubject(memberInfo.getConferenceId());
		
		// Only modify 1 runs the permission and seat checks; any other modify value goes straight
		// to the request.
		if(memberInfo.getModify() == 1){
			// Conference type 1 takes its limit from purview 7 and needs that purview unless this
			// call is a forward (type 1); other types use purview 1's limit.
			if(ConferenceDAO.getInstance().getConfType(memberInfo.getConferenceId()) == 1){
				if(ECloudApp.getAppInstance().getLoginInfo().containsPurview(7) == false && this.type != 1){
					Toast.makeText(activity, "您没权限", Toast.LENGTH_LONG).show();
					return;
				}else {
					int memberNum = ECloudApp.getAppInstance().getLoginInfo().getPurviewParam(7);
					int mbrCount = memberInfo.getMbrArray().size();
					// Example: 3 members stored, limit 10, 8 new members selected gives 11 > 10,
					// so the request is refused; a forward reports 10 - 3 = 7 seats left.
					if(mbrCount + member_num> memberNum){
						if(this.type==1){
							Toast.makeText(activity, "会议“" + conName + "”只剩余" + (memberNum - member_num) + "个席位， 当前选择人数将超限，无法转发此会议", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(activity, "会议人数已超过限制,此会议最多容纳"+memberNum+"人", Toast.LENGTH_LONG).show();
						}
						return;
					}
				}
			}else {
				int memberNum = ECloudApp.getAppInstance().getLoginInfo().getPurviewParam(1);
				int mbrCount = memberInfo.getMbrArray().size();
				if(mbrCount + member_num > memberNum){
					if(this.type==1){
						Toast.makeText(activity, "会议“" + conName + "”只剩余" + (memberNum - member_num) + "个席位， 当前选择人数将超限，无法转发此会议", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(activity, "会议人数已超过限制,此会议最多容纳"+memberNum+"人", Toast.LENGTH_LONG).show();
					}
					return;
				}
			}
		}
		
		// 过滤掉已在会议中的成员之后再序列化
		json = new Gson().toJson(memberInfo);
		UpdateMemberApi postRoute = WxRetrofitUtil.getRetrofit().create(UpdateMemberApi.class);
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
		Call<ConfeResp> call = postRoute.updateMember( body);
		// Callbacks arrive through the main-thread executor set up in WxRetrofitUtil, which is why
		// they can show toasts and finish the Activity directly.
		call.enqueue(new Callback<ConfeResp>() {

			@Override
			public void onFailure(Call<ConfeResp> call, Throwable t) {
				Toast.makeText(activity, activity.getString(R.string.publish_conference_fail), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(Call<ConfeResp> call, Response<ConfeResp> response) {
				ConfeResp confeResp = response.body();
				// Retrofit gives a null body for a non-2xx HTTP reply or an empty body; both are
				// reported as a failure and the page stays open.
				if (confeResp == null) {
					Toast.makeText(activity, activity.getString(R.string.publish_conference_fail), Toast.LENGTH_LONG).show();
					return;
				}
				String res = confeResp.getResult();
				
				// Status 0 means success; any other status shows the server's result text instead.
				if(confeResp.getStatus() == 0){
					// For modify 3 the page closes unless type is 2; for other modify values
					// success is silent.
					if(memberInfo.getModify() == 3){
						if(UpdateMemberRequest.this.type != 2){
							activity.finish();
						}
					}else if (memberInfo.getModify() == 1) {
						if(UpdateMemberRequest.this.type ==1){
							Toast.makeText(activity, "会议转发成功", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(activity, "已发送会议邀请", Toast.LENGTH_LONG).show();
						}
					}
				}else{
					Toast.makeText(activity, res, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
