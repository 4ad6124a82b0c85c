/*
 * Shows a popup menu of actions for one conference over an Activity. The constructor reads the
 * user's importance level for the conference and picks which buttons to show from the end time,
 * the creator and the conference type. It also dims the Activity background to 0.5. onClick first
 * dismisses the popup and restores full alpha, then branches on the button: toggle importance by a
 * JSON POST, open the file screen, confirm and post a cancellation, confirm and send a member
 * update, or start a chat with the members. Every branch reads the info, userid and level fields
 * set in the constructor.
 */
package com.mirero.ecloud.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ConferenceFileActivity;
import com.mirero.ecloud.im.net.UpdateMemberRequest;
import com.mirero.ecloud.im.net.WxRetrofitUtil;
import com.mirero.ecloud.im.net.api.CancelConferenceApi;
import com.mirero.ecloud.im.net.api.ImportantConferenceApi;
import com.mirero.ecloud.im.share.ChatGroupThread;
import com.mirero.ecloud.model.BaseMemInfo;
import com.mirero.ecloud.model.ConfeResp;
import com.mirero.ecloud.model.Conference;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.Memberinfo;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.NotifyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingPop extends PopupWindow implements View.OnClickListener{
	
	/**
	 * Host Activity. The cancel branch calls finish() on it after the server accepts the
	 * cancellation, which closes the screen under the popup.
	 */
	private Activity context;
	private View mMenuView;
	private Button publish_chat_btn,set_important_btn,conference_file_btn,
			cancel_conference_btn,exit_conference_btn,cancelBtn;
	private ConferenceBasicInfo info;
	/**
	 * 1 means the user has marked the conference important. It is read once in the constructor and
	 * never updated, so the button text and the value sent both reflect the state when the popup
	 * was built.
	 */
	private int level;
	/**
	 * Rebuilt on each startGroupChat call. The keys are member ids and the values are unused empty
	 * strings, so the map only serves to drop duplicate ids.
	 */
	private HashMap<Integer, String> selectAllContacts;
    private ICommunicationService iCommunicationService;
	protected int userid;

	
	@Override
	public void onClick(View view) {
		int viewid = view.getId();
		if(viewid == R.id.set_important_btn){
			dismiss();
			NotifyUtil util = new NotifyUtil();
			util.backgroundAlpha(context,1f);
			Conference conference = new Conference();
			conference.setTerminal(1);
			// Sends the opposite of the current level: level 1 sends 0 (unmark), and any other
			// value sends 1.
			if(level == 1){				
				conference.setConferenceLevel(0);
			}else{
				conference.setConferenceLevel(1);
			}
			conference.setMsgid(System.currentTimeMillis()+"");
			conference.setUserid(userid);
			conference.setT(System.currentTimeMillis()/1000);
			// The digest is built from userid and the seconds value T, so T must be set before
			// this line. The same order is kept in the cancel and exit requests.
			conference.setMdkey(Const.getWXmd5(userid,(conference.getT()+"")));
			conference.setConferenceId(info.getStrConfId());
			Gson gson = new Gson();
			final String jsonObject = gson.toJson(conference);
				ImportantConferenceApi postRoute = WxRetrofitUtil.getRetrofit().create(ImportantConferenceApi.class);				
				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject);
				Call<ConfeResp> call = postRoute.setImportantConference(body);
				call.enqueue(new Callback<ConfeResp>() {					
					@Override
					public void onResponse(Call<ConfeResp> call,
							Response<ConfeResp> response) {
						System.out.print("success==============>>>>");
						ConfeResp resp = response.body();
						// Retrofit gives a null body for non-success HTTP responses, so those
						// return here without any message to the user.
						if(resp == null){
							return;
						}
						response.body().getResult();
						if(resp.getStatus()==0){							
						}						
					}
					@Override
					public void onFailure(Call<ConfeResp> call, Throwable t) {
						System.out.print("onFailure==============>>>>");
						Toast.makeText(context,context.getString(R.string.publish_conference_fail),Toast.LENGTH_LONG ).show();
					}
				});
		}else if(viewid == R.id.conference_file_btn){
			dismiss();
			NotifyUtil util = new NotifyUtil();
			util.backgroundAlpha(context,1f);
			Intent intent = new Intent(context,ConferenceFileActivity.class);
			Bundle bundle = new Bundle();
            bundle.putSerializable("basicinfo", info);
            intent.putExtras(bundle);
    		context.startActivity(intent);
		}else if(viewid == R.id.cancel_conference_btn){
			dismiss();
			NotifyUtil util = new NotifyUtil();
			util.backgroundAlpha(context,1f);
			// The conference is in progress when start <= now < end, using the server clock. With
			// start 100 and end 200, now 150 shows the toast, while now 200 falls through to the
			// confirm dialog.
			if (info.getDwStartTime() <= ECloudApp.i().getServerCurrentTime()
					&& ECloudApp.i().getServerCurrentTime() < info.getDwEndTime()) {
				String str = String.format(context.getString(R.string.meeting_progress_cannot_cancel), info.getStrConfTitle());  
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String str = String.format(context.getString(R.string.sure_cancel_meeting), info.getStrConfTitle());  
				builder.setMessage(str);
				builder.setTitle(context.getString(R.string.hint));
				builder.setPositiveButton(context.getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						dialog.dismiss();
						// Cancellation sends a full copy of the conference details from info, with
						// delType 0, not just the id.
						Conference conference = new Conference();
						conference.setTerminal(1);
						conference.setTitle(info.getStrConfTitle());
						conference.setAddress(info.getStrLocation());
						conference.setRemark(info.getStrConfRemark());
						conference.setConferenceId(info.getStrConfId());
						conference.setMsgid(System.currentTimeMillis()+"");
						conference.setConferenceType(info.getcConfType());
						conference.setStarttime(info.getDwStartTime());
						conference.setDelType(0);
						conference.setUserid(userid);
						conference.setLanguage(ECloudApp.i().getLoginInfo().getConferenceLanguage());
						conference.setConferenceMode(info.getcConfMode());
						conference.setT(System.currentTimeMillis()/1000);
						conference.setMdkey(Const.getWXmd5(userid,(conference.getT()+"")));
						// confUserId is set only when the stored string is non-empty.
						// Integer.valueOf throws NumberFormatException if that string is not
						// numeric.
						if(ECloudApp.i().getLoginInfo().getConferenceUserId().length()>0){
							conference.setConfUserId(Integer.valueOf(ECloudApp.i().getLoginInfo().getConferenceUserId()));
						}
						conference.setMemberCount(info.getDwMbrMaxNum());
						conference.setLength((long) info.getDwConfLength());
						Gson gson = new Gson();
						final String jsonObject = gson.toJson(conference);
							CancelConferenceApi postRoute = WxRetrofitUtil.getRetrofit().create(CancelConferenceApi.class);				
							RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject);
							Call<ConfeResp> call = postRoute.cancelConference(body);
							call.enqueue(new Callback<ConfeResp>() {					
								@Override
								public void onResponse(Call<ConfeResp> call,
										Response<ConfeResp> response) {
									System.out.print("success==============>>>>");
									ConfeResp resp = response.body();
									if(resp == null){
										return;
									}
									response.body().getResult();
									// Only status 0 closes the host Activity. Other statuses are
									// ignored without a message.
									if(resp.getStatus()==0){
										context.finish();
									}									
								}
								@Override
								public void onFailure(Call<ConfeResp> call, Throwable t) {
									System.out.print("onFailure==============>>>>");
									Toast.makeText(context,context.getString(R.string.publish_conference_fail),Toast.LENGTH_LONG ).show();
								}
							});
					}
				});
				builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();												
			}
		}else if(viewid == R.id.exit_conference_btn){
			dismiss();
			new NotifyUtil().backgroundAlpha(context,1f);
			// Uses the same in-progress window as the cancel branch: start <= now < end on the
			// server clock.
			if (info.getDwStartTime() <= ECloudApp.i().getServerCurrentTime()
					&& ECloudApp.i().getServerCurrentTime() < info.getDwEndTime()) {
				String str = String.format(context.getString(R.string.meeting_progress_cannot_exit), info.getStrConfTitle());  
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			}else{
				NotifyUtil util = new NotifyUtil();
				util.backgroundAlpha(context,1f);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String str = String.format(context.getString(R.string.sure_exit_meeting), info.getStrConfTitle());  
				builder.setMessage(str);
				builder.setTitle(context.getString(R.string.hint));
				builder.setPositiveButton(context.getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The leave request is a member update with modify 3 and a member array
						// holding only the current user. It is sent through UpdateMemberRequest,
						// which handles the result.
						Memberinfo memberinfo = new Memberinfo();		
						memberinfo.setConferenceId(info.getStrConfId());
						memberinfo.setUserid(userid);
						if(ECloudApp.i().getLoginInfo().getConferenceUserId().length()>0){
							memberinfo.setConfUserId(Integer.valueOf(ECloudApp.i().getLoginInfo().getConferenceUserId()));
						}
						memberinfo.setModify(3);
						List<Integer> userIds = new ArrayList<Integer>();
						userIds.add(userid);
						memberinfo.setMbrArray(userIds);
						memberinfo.setTerminal(1);
						memberinfo.setMsgid(System.currentTimeMillis()+"");
						memberinfo.setT(System.currentTimeMillis()/1000);
						memberinfo.setMdkey(Const.getWXmd5(userid,(memberinfo.getT()+"")));
						new UpdateMemberRequest(MeetingPop.this.context, memberinfo).updateMember(0);
					}
				});
				builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}else if(viewid == R.id.publish_chat_btn){
			dismiss();
			NotifyUtil util = new NotifyUtil();
			util.backgroundAlpha(context,1f);
			startGroupChat();
		}else{
			//取消按钮
			dismiss();
			NotifyUtil util = new NotifyUtil();
			util.backgroundAlpha(context,1f);
		}
	}
	
	/**
	 * The dimming applied at the end of the constructor must be undone by every dismissal path.
	 * onClick and the touch listener each reset the alpha to 1.
	 */
	@SuppressLint("ResourceAsColor")
	public MeetingPop(Activity context,ConferenceBasicInfo info,ICommunicationService iCommunicationService) {
		
		super(context);
		this.context = context;
		this.iCommunicationService = iCommunicationService;
		this.info = info;
		userid = ECloudApp.i().getLoginInfo().getUserid();
		// Looked up by conference id and user id. The result drives both the button label here and
		// the toggle direction in onClick.
		level = ConferenceDAO.getInstance().getIsImportantFromMemberInfo(info.getStrConfId(), userid);
		LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入布局文件
		mMenuView = inflater.inflate(R.layout.meeting_pop, null);		
		// 初始化
		publish_chat_btn 		= (Button) mMenuView.findViewById(R.id.publish_chat_btn);
		set_important_btn 		= (Button) mMenuView.findViewById(R.id.set_important_btn);
		conference_file_btn 	= (Button) mMenuView.findViewById(R.id.conference_file_btn);
		cancel_conference_btn 	= (Button) mMenuView.findViewById(R.id.cancel_conference_btn);
		exit_conference_btn 	= (Button) mMenuView.findViewById(R.id.exit_conference_btn);
		cancelBtn 	    		= (Button) mMenuView.findViewById(R.id.cancel_btn);
		if(level == 1){
			set_important_btn.setText(context.getString(R.string.cancel_important_conference));
		}else{
			set_important_btn.setText(context.getString(R.string.set_important_conference));
		}
		//当是结束会议的时候隐藏取消会议，退出会议按钮
		if(isConferEnd(info)){
			cancel_conference_btn.setVisibility(View.GONE);
			exit_conference_btn.setVisibility(View.GONE);
		}else{
			if(info.getDwcreatorID()!=userid){
				cancel_conference_btn.setVisibility(View.GONE);
				exit_conference_btn.setVisibility(View.VISIBLE);
			}else{
				cancel_conference_btn.setVisibility(View.VISIBLE);
				exit_conference_btn.setVisibility(View.GONE);
			}
		}
		
		if(info.getcConfType()==1){
			conference_file_btn.setVisibility(View.VISIBLE);
		}else{
			conference_file_btn.setVisibility(View.GONE);
		}
		// Chat is offered only for conference type 1 and only to non-creators. The file button
		// depends on type 1 alone.
		if(info.getcConfType()==1&&info.getDwcreatorID()!=userid){
			publish_chat_btn.setVisibility(View.VISIBLE);
		}else{
			publish_chat_btn.setVisibility(View.GONE);
		}
		// 设置按钮监听
		set_important_btn.setOnClickListener(this);
		conference_file_btn.setOnClickListener(this);
		cancel_conference_btn.setOnClickListener(this);
		exit_conference_btn.setOnClickListener(this);					
		publish_chat_btn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 实例化一个ColorDrawable作为背景
		ColorDrawable dw = new ColorDrawable();
		this.setBackgroundDrawable(dw);
		NotifyUtil util = new NotifyUtil();
		util.backgroundAlpha(context,0.5f);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are measured against the top of meeting_pop_main. An ACTION_UP above
				// that edge dismisses the popup and restores alpha. Returning true consumes every
				// touch on the popup's root view.
				int height = mMenuView.findViewById(R.id.meeting_pop_main).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {	
						dismiss();
						new NotifyUtil().backgroundAlpha(MeetingPop.this.context,1f);
					}
				}
				return true;
			}
		});

	}
	
	/**
	 * Collects the non-zero member ids of the conference and branches on how many there are. With
	 * one id it shows a toast. With two it opens a one-to-one chat with the other member. With
	 * more, or with none, it reopens an existing group chat or starts ChatGroupThread to create
	 * one.
	 */
	private void startGroupChat() {
		// The id for a possible new group. It is used only when no existing group matches.
		String chatid = ConstantModel.getGroupId(userid).trim();
		selectAllContacts= new HashMap<Integer, String>();
		List<BaseMemInfo> memInfos = ConferenceDAO.getInstance().getMemberForConfId(info.getStrConfId());
		
		for(int i=0;i<memInfos.size();i++){
			if(memInfos.get(i).getDwMbrId() != 0){
				DBLog.write_V40_Mesage("selectAllContacts==>>"+memInfos.get(i).getDwMbrId());
	    		selectAllContacts.put(memInfos.get(i).getDwMbrId(), "");
	    	}
		}
		// The array order follows HashMap key iteration, not the order returned by the DAO.
		int[] userids = new int[selectAllContacts.size()];
		int index = 0;
		Iterator<Integer> iteratorTmp = selectAllContacts.keySet().iterator();
        while (iteratorTmp.hasNext()) {
            Integer userid = iteratorTmp.next();
            userids[index++] = userid;
        }
		if(userids.length == 1){
    		Toast.makeText(context, context.getString(R.string.no_other_members), Toast.LENGTH_LONG).show();
		}else if(userids.length == 2){
			// Picks whichever of the two ids is not the logged-in user. For [7, 12] with user 12,
			// id becomes 7. If neither matches, id stays 0.
			int id =0;
			if(userids[0] == ECloudApp.i().getLoginInfo().getUserid()){
				id = userids[1];
			}
			if(userids[1] == ECloudApp.i().getLoginInfo().getUserid()){
				id = userids[0];
			}
			String userName = ChatDAO.getInstance().getUsername(id);
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("chatid", id + "");
			intent.putExtra("subject", userName);
			intent.putExtra("chattype", 0);
			context.startActivity(intent);
		}else{
			// A non-empty result means a group with these members already exists, and that chat is
			// opened instead of creating a new one.
			String existChatID = ChatDAO.getInstance().findChatGroupID(userids);
			if(!(existChatID.equals(""))){
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("chatid", existChatID);
				intent.putExtra("subject", info.getStrConfTitle());
				intent.putExtra("chattype", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else{
				// The dialog is indeterminate and cancelable. It is handed to ChatGroupThread
				// along with the member ids.
				final ProgressDialog progressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.launch_chating), true, true);
				progressDialog.show();
				ChatGroupThread groupThread = new ChatGroupThread(0, userids, info.getStrConfTitle(), context, chatid,
						iCommunicationService,progressDialog);
				groupThread.start();
			}
		}
	
		
	}

	/**
	 * Ended means the server time is strictly after the end time, so at now == end the conference
	 * counts as neither ended nor in progress. A null argument returns false.
	 */
	private boolean isConferEnd(ConferenceBasicInfo comm) {
		/**
		 * 判断会议是否已经结束
		 */
		if(comm != null && ECloudApp.i().getServerCurrentTime() > comm.getDwEndTime()){
			return true;
		}else{
			return false;
		}
	}
		
}
