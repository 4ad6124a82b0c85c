/*
 * Tells the server that conference files were added, changed or deleted. The constructor builds
 * the whole JSON body at once, so userid, msgid, t and the mdkey derived from them are fixed at
 * construction, and every later send reuses them. confFileUplaodSuccess posts that body when the
 * app reports a connection and only logs the result; without a connection it shows a disconnect
 * toast.
 */
package com.mirero.ecloud.im.net;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.net.api.ConfFileUploadSuccessApi;
import com.mirero.ecloud.model.ConfFileResp;
import com.mirero.ecloud.model.ConfFileUploadSuccessModel;
import com.mirero.ecloud.utils.DBLog;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfFileUploadSuccessRequest {
	private String conferenceid;

	private List<Map<String, Object>> fileaddlist;

	private List<Map<String, Object>> filedellist;

	private int userid;

	private String route;

	private int modify; // 1：新增／修改。2：删除

	private Context context;

	private String mdkey;

	private String t;

	private String msgid;

	public ConfFileUploadSuccessRequest(Context context, String conferenceid, List<Map<String, Object>> fileaddlist,
			int modify) {

		this.conferenceid = conferenceid;
		this.modify = modify;
		this.context = context;

		this.userid = ECloudApp.i().getLoginInfo().getUserid();

		this.msgid = "" + System.currentTimeMillis();
		// t is in seconds and msgid in milliseconds from the same clock; mdkey is computed from
		// userid and t, so userid must be read first.
		this.t = String.valueOf(System.currentTimeMillis() / 1000);
		this.mdkey = Const.getWXmd5(userid, t);

		ConfFileUploadSuccessModel model = new ConfFileUploadSuccessModel();

		model.setConferenceid(conferenceid);
		// The single list goes into fileaddlist for modify 1 and into filedellist for modify 2;
		// for any other value neither setter is called.
		if (modify == 1) {
			model.setFileaddlist(fileaddlist);
			model.setFiledellist(null);
		} else if (modify == 2) {
			model.setFileaddlist(null);
			model.setFiledellist(fileaddlist);
		}
		model.setUserid(userid);
		model.setMsgid(msgid);
		model.setMdkey(mdkey);
		model.setT(t);

		Gson gson = new Gson();
		this.route = gson.toJson(model);

	}

	public void confFileUplaodSuccess() {

		if (ECloudApp.i().isConnect() && !ECloudApp.i().isNoNetwork()) {
			ConfFileUploadSuccessApi fileUploadSuccessApi = WxRetrofitUtil.getRetrofit()
					.create(ConfFileUploadSuccessApi.class);
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), route);
			Call<ConfFileResp> call = fileUploadSuccessApi.confFileUploadSuccess(requestBody);

			call.enqueue(new Callback<ConfFileResp>() {
				@Override
				public void onResponse(Call<ConfFileResp> call, Response<ConfFileResp> response) {
					DBLog.lnLog("文件上传通知上传服务器成功");
				}

				@Override
				public void onFailure(Call<ConfFileResp> call, Throwable t) {
					DBLog.lnLog("文件上传通知上传服务器失败");
				}
			});
		} else {
			Toast.makeText(context, context.getString(R.string.disconnect_im_server), Toast.LENGTH_LONG).show();
		}

	}
}
