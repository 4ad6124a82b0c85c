package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ChatReceiverListActivity;
import com.mirero.ecloud.im.activity.ChatUpdataActivity;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemConferenceInvitationHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemConferenceModifyHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemSingleImageTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.mirero.ecloud.im.activity.conferenceList.UtilsForConferenceList;
import com.mirero.ecloud.model.Article;
import com.mirero.ecloud.model.ChatConfInvitationModel;
import com.mirero.ecloud.model.ChatConfModifyModerl;
import com.mirero.ecloud.model.ChatConfStartNoticModel;
import com.mirero.ecloud.model.ChatConferenceCancelModel;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.ConfConent2Json;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.StringUtil;
import com.mirero.ecloud.utils.VoicePlayer;
import com.mirero.ecloud.utils.mListView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter for chat rows. It also receives content-download and voice-playback callbacks for
 * the rows it shows.
 */
@SuppressLint("NewApi")
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements
		ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {
    private int chatType;
    private Context mContext;
	private boolean isRobot;
	private ECloudApp app;
    private LayoutInflater mInflater;
	private ChatDAO chatDao;
	private OrganizationDAO dao;
	private ReceiptHandler receiptHandler;

	/**
	 * 用户点击已阅的监听，打开消息接收人列表
	 */
	private class YhbyListener implements View.OnClickListener{
		private ChatContentModel contentModel;
		public YhbyListener(ChatContentModel contentModel) {
			this.contentModel = contentModel;
		}

		@Override
		public void onClick(View v) {
			// Every click handler is wrapped in a paired enter/exit call to the trace engine; keep
			// both around the body.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent i = new Intent(mContext,ChatReceiverListActivity.class);
			i.putExtra("chatid", contentModel.getChatid());
			i.putExtra("_id", contentModel.getId());
			i.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
			i.putExtra("chattype",chatType);
			i.putExtra("chattime", contentModel.getChatdate());
			mContext.startActivity(i);
			NBSEventTraceEngine.onClickEventExit();
		}
		
	}

	/**
	 * 点击发送失败图标，弹出重发对话框
	 */
	private class ResendMsgListener implements View.OnClickListener {
		private ChatContentModel model;
		public ResendMsgListener(ChatContentModel model) {
			this.model = model;
		}
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			showResendDialog(model);
			NBSEventTraceEngine.onClickEventExit();
		}

	}

	/**
	 * 回执点击监听事件，点击后向此消息发送回执
	 */
	private class ReceiptClickListener implements View.OnClickListener{
		private ChatContentModel model;
		
		public ReceiptClickListener(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			messageSend.sendReceipt(model);
			NBSEventTraceEngine.onClickEventExit();
		}
		
	}

	private IMessageSendCallBack messageSend;
	/**
	 * Returns true so the long press is consumed and no click follows it. It starts a reply to the
	 * avatar's username.
	 */
	private class AlbumOnLongClick implements View.OnLongClickListener{
		private String username ;
		
		public AlbumOnLongClick(String username){
			this.username=username;
		}
		@Override
		public boolean onLongClick(View v) {
			messageSend.sendReply(username);
			return true;
		}
		
	}

	   /**
	    * Views of rows tinted as read, keyed by list position.
	    */
	   private HashMap<Integer, View> mapView;
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		int msgtype = getItemViewType(position);
		ChatItemHolder itemContainer;
		// Type 0 is always inflated fresh and never tagged, so a recycled view is ignored and no
		// holder code below runs for it.
		if (msgtype == 0) {
			convertView = mInflater.inflate(R.layout.im_chat_empty_row,null);
			return convertView;
		} else {
				itemContainer = null;
				ChatItemNoticeHolder noticeHolder = null;
				// Rows are inflated only when nothing is recycled. The list hands back a
				// convertView only of the same view type, which keeps the holder casts on the
				// reuse path valid.
				if (convertView == null) {
					if (msgtype == 1) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_text,null);
					} else if (msgtype == 3) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_image,null);
					} else if (msgtype == 5) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_voice,null);
					} else if (msgtype == 7) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_attach,null);
					} else if (msgtype == 9) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext,null);
					} else if (msgtype == 11) {
						convertView = mInflater.inflate(R.layout.im_chat_item_notice,null);
					} else if (msgtype == 13) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_video,null);
					}  else if (msgtype == 2) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_text,null);
					} else if (msgtype == 4) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_image,null);
					} else if (msgtype == 6) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_voice,null);
					} else if (msgtype == 8) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_attach,null);
					} else if (msgtype == 10) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext,null);
					} else if (msgtype == 12) {
						//左侧多图文
						convertView = mInflater.inflate(R.layout.im_chat_item_left_image_text_list,null);
					} else if (msgtype == 14) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_video,null);
					} else if (msgtype == 15) {
						//左侧单图文
						convertView = mInflater.inflate(R.layout.im_chat_item_left_singleimgtext,null);
					}else if (msgtype == 16) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_robot_voice,null);
					}else if (msgtype == 17) {
						//右侧多图文
						convertView = mInflater.inflate(R.layout.im_chat_item_right_image_text_list,null);
					}else if (msgtype == 18) {
						//右侧单图文
						convertView = mInflater.inflate(R.layout.im_chat_item_right_singleimgtext,null);
					}else if (msgtype == 19) {//左侧会议消息
						convertView = mInflater.inflate(R.layout.im_chat_item_left_conference,null);
					}
					else if(msgtype == 20 
							|| msgtype == 21 
							|| msgtype == 22
							|| msgtype == 23){
						convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
					}else if(msgtype == 24){//会议开始通知
						convertView = mInflater.inflate(R.layout.im_chat_item_left_conference, null);
					}
					else if(msgtype == 25){//转发人数超过上限
						convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
					}
					
					// The holder class depends only on the view type. Text and long text share
					// ChatItemTextHolder, and types 19/24 and 20–25 share the conference holders.
					// Any type not listed, including 11, gets a ChatItemNoticeHolder.
					if (msgtype == 1 || msgtype == 2 || msgtype == 9 || msgtype == 10) {
						itemContainer = new ChatItemTextHolder(convertView);
						convertView.setTag(itemContainer);
					} else if (msgtype == 3 || msgtype == 4) {
						itemContainer = new ChatItemImageHolder(convertView);
						convertView.setTag(itemContainer);
					} else if (msgtype == 5 || msgtype == 6 || msgtype == 16) {
						itemContainer = new ChatItemVoiceHolder(convertView);
						convertView.setTag(itemContainer);
					} else if (msgtype == 7 || msgtype == 8) {
						itemContainer = new ChatItemAttachHolder(convertView);
						convertView.setTag(itemContainer);
					}else if (msgtype == 12 ||msgtype == 17) {//多图文
						itemContainer = new ChatItemImageTextHolder(convertView);
						convertView.setTag(itemContainer);
					} else if (msgtype == 13 || msgtype == 14) {
						itemContainer = new ChatItemVideoHolder(convertView);
						convertView.setTag(itemContainer);
					} else if(msgtype == 15 || msgtype == 18) {//单图文
						itemContainer = new ChatItemSingleImageTextHolder(convertView);
						convertView.setTag(itemContainer);
					}else if(msgtype == 19 || msgtype == 24){
						//会议消息邀请holder
						itemContainer = new ChatItemConferenceInvitationHolder(convertView);
						convertView.setTag(itemContainer);
					}
					else if(msgtype == 20 
							|| msgtype == 21 
							|| msgtype == 22
							|| msgtype == 23
							|| msgtype == 25){
						//更改会议消息holder
						itemContainer = new ChatItemConferenceModifyHolder(convertView);
						convertView.setTag(itemContainer);
					}
					else {
						noticeHolder = new ChatItemNoticeHolder(convertView);
						convertView.setTag(noticeHolder);
					}
				} else {
					// The cast has to match the creation branch: type 11 tags always hold a
					// ChatItemNoticeHolder, and every other type here holds a ChatItemHolder
					// subclass.
					if (msgtype == 11) {
						noticeHolder = (ChatItemNoticeHolder) convertView.getTag();
					}else {
						itemContainer = (ChatItemHolder) convertView.getTag();
					}
				}

				final ChatContentModel contentModel = getItem(position);
				
				//消息已阅
				if (contentModel.getFromToFlag() == 1 && contentModel.getMsgType() != 50 && 
						(contentModel.getReceipt() == 1 ||
						(contentModel.getContent().contains("@"+app.getLoginInfo().getUsername()) && contentModel.getReadflag() == 0)||
						(contentModel.getContent().contains(mContext.getResources().getString(R.string.to_other_all)) && contentModel.getReadflag() == 0))) {
					convertView.setBackgroundColor(Color.parseColor("#FFFFFAFA"));
					// The tinted view is stored by position so it can be found again when the
					// handler message for that position arrives.
					mapView.put(position, convertView);
					// A requested receipt is answered with sendReceipt. A mention only updates the
					// read state for this position.
					if (contentModel.getReceipt() == 1 && contentModel.getFromToFlag() == 1) {  //回执消息
						messageSend.sendReceipt(contentModel);
					}else{
						messageSend.updateMessageRead(position);
					}
					final int selectItemed = position;
					// After 300 ms the row position is posted to receiptHandler as the message's
					// what value. The tint set above therefore shows for at least that long. An
					// interrupted sleep is printed and the post still happens.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							receiptHandler.sendEmptyMessage(selectItemed);
							
						}
					}).start();
				}

				//机器人的时间显示规则：机器人的消息不显示时间，在每一条用户发的消息下均显示时间
				try {
					// Robot messages hide the date, and other rows show it. The holder checks
					// cover rows without a date view.
					if (contentModel.getRobot_flag() == 1) {
                        if(itemContainer != null && itemContainer.getTvChatDate() != null){
                            itemContainer.getTvChatDate().setVisibility(View.GONE);
                        }
                    } else {
						if (itemContainer != null && itemContainer.getTvChatDate() != null)
							itemContainer.getTvChatDate().setVisibility(View.VISIBLE);
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				if(msgtype != 11){
					showUserAlbum(contentModel, itemContainer, msgtype);
					// The avatar tag carries the user id for albumOnClick. A long press on the
					// avatar starts a reply to that username.
					itemContainer.getIvUserAlbum().setTag(contentModel.getUserid());
					itemContainer.getIvUserAlbum().setOnClickListener(albumOnClick);
					itemContainer.getTvUserName().setText(contentModel.getUsername());
					itemContainer.getIvUserAlbum().setOnLongClickListener(new AlbumOnLongClick(contentModel.getUsername()));
					// An empty chat date hides the date view instead of leaving a blank line.
					if ("".equals(contentModel.getChatdate())) {
						itemContainer.getTvChatDate().setVisibility(View.GONE);
					}else{
						itemContainer.getTvChatDate().setVisibility(View.VISIBLE);
					}
					itemContainer.getTvChatDate().setText(contentModel.getChatdate());
				}else if(msgtype == 11){
					if ("".equals(contentModel.getChatdate())) {
						noticeHolder.getTvChatDate().setVisibility(View.GONE);
					}else{
						noticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
					}
					noticeHolder.getTvChatDate().setText(contentModel.getChatdate());
				}
				// Send status appears only on types 1, 3, 5, 7, 9, 13, 17 and 18. Both indicators
				// are hidden first so a recycled row loses the previous state. sendflag 1 or 4
				// shows the spinner, and 2 shows the failure icon, which opens the resend dialog.
				if (msgtype == 1 || msgtype == 3 || msgtype == 5 || msgtype == 7 || msgtype == 9 
						|| msgtype == 13 ||	msgtype == 17 || msgtype == 18) {
                    itemContainer.getSendProgress().setVisibility(View.GONE);
                    itemContainer.getIvSendStatus().setVisibility(View.GONE);
					if (contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4) {
                        itemContainer.getSendProgress().setVisibility(View.VISIBLE);

					} else if (contentModel.getSendflag() == 2) {
                        itemContainer.getIvSendStatus().setVisibility(View.VISIBLE);
                        itemContainer.getIvSendStatus().setOnClickListener(
								new ResendMsgListener(contentModel));
					}
				}
				
				// Robot voice (16) shows only the spinner and never gets the resend icon.
				if (msgtype == 16){
                    itemContainer.getSendProgress().setVisibility(View.GONE);
                    itemContainer.getIvSendStatus().setVisibility(View.GONE);
					if (contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4) {
                        itemContainer.getSendProgress().setVisibility(View.VISIBLE);
					}
				}
				
				
				if (msgtype == 19) {//会议消息 
					
					
					final ChatItemConferenceInvitationHolder invitationHolder = (ChatItemConferenceInvitationHolder) itemContainer;
					final ChatConfInvitationModel model = ConfConent2Json.getConfInvitation(contentModel.getContent());
					
					invitationHolder.getConfNoticIcon().setImageResource(R.drawable.conference_invite_image);
					
					//会议状态
					int isAcceptInt = ConferenceDAO.getInstance().getIsAccept(model.getConfId(), 
							ECloudApp.i().getLoginInfo().getUserid());
					// An accept state of 1 hides the accept button. Any other value keeps it, and
					// the value is also passed to the long-click handler.
					if(isAcceptInt == 1){
						invitationHolder.getConfAccept().setVisibility(View.GONE);
					}else{
						invitationHolder.getConfAccept().setVisibility(View.VISIBLE);
					}
					invitationHolder.getConfTitle().setText(model.getTitle());
					
					String data = "";
					// inviteType 0 labels the person as organiser ("发起人"); any other value labels
					// them as inviter ("邀请人").
					if(model.getInviteType() == 0){
						data = "发起人：" + ChatDAO.getInstance().getUsername(model.getInviteId());
					}else{
						data = "邀请人：" + ChatDAO.getInstance().getUsername(model.getInviteId());
					}
					invitationHolder.getConfPublishUserName().setText(data);
					
					if(model.getConfType() == 0){//线下
						invitationHolder.getConfOnline().setVisibility(View.GONE);
						// Offline meetings (confType 0) show the location line only when it is
						// non-empty. Online meetings show the online badge instead.
						if(!model.getLocation().isEmpty()){
							invitationHolder.getConfPublishAddress().setVisibility(View.VISIBLE);
							invitationHolder.getConfPublishAddress().setText("地点：" + model.getLocation());
						}else{
							invitationHolder.getConfPublishAddress().setVisibility(View.GONE);
						}
					}else{//在线
						invitationHolder.getConfPublishAddress().setVisibility(View.GONE);
						invitationHolder.getConfOnline().setVisibility(View.VISIBLE);
					}
					
					// The start time is formatted twice, as date then time, joined by two spaces.
					data = "时    间：";
					data += UtilsForConferenceList.getDateTimeByMillisecond((model.getStartTime() + ""), 
							"yyyy-MM-dd");
					data += "  "+UtilsForConferenceList.getDateTimeByMillisecond((model.getStartTime() + ""), 
							"HH:mm");
					invitationHolder.getConfTimeData().setText(data);
						invitationHolder.getConfContinuedTime().setVisibility(View.GONE);
	
	
					invitationHolder.getLl_main().setOnClickListener(new ConferenceClickListener(model.getConfId()));
					invitationHolder.getLl_main().setOnLongClickListener(new ConerenceOnLongClickListener(model.getConfType(), 
							isAcceptInt,false, model.getConfId(), model.getInviteId()));

				}else if(msgtype == 20){//更改消息
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					modifyHolder.getConfContent().setText(contentModel.getChatContent());
					
					ChatConfModifyModerl modifyModerl =  ConfConent2Json.getConfModifyModerl(contentModel.getContent());
					final int creatorId = ConferenceDAO.getInstance().getConferenceCreator(modifyModerl.getConfId());
					String creatorName = chatDao.getUsername(creatorId);

					
					// A time change takes precedence. It applies when both old and new start times
					// are non-zero. The place text is used only otherwise, when both places are
					// non-null. If neither holds, the raw chat content set above stays.
					if(modifyModerl.getNewStartTime() != 0 && modifyModerl.getOldStartTime() != 0){
					//时间更改
					String newStartTime = modifyModerl.getNewStartTime()+"";
					String oldStartTime = modifyModerl.getOldStartTime()+"";
					
					String newData1 = UtilsForConferenceList.getDateTimeByMillisecond(newStartTime, "yyyy-MM-dd");
					String oldData1 = UtilsForConferenceList.getDateTimeByMillisecond(oldStartTime, "yyyy-MM-dd");
					if(!newData1.equals(oldData1)){
						String oldData = UtilsForConferenceList.getDateTimeByMillisecond(oldStartTime, "yyyy-MM-dd") + "  ";
						String newData = UtilsForConferenceList.getDateTimeByMillisecond(newStartTime, "yyyy-MM-dd") + "  ";
					}

					StringBuffer timeBuffer = new StringBuffer();
					timeBuffer.append(creatorName)
							.append("已把“").append(modifyModerl.getNewTitle())
							.append("”会议时间调整为:")
							.append(UtilsForConferenceList.getDateTimeByMillisecond(modifyModerl.getNewStartTime() +"","yyyy-MM-dd HH:mm"))
							.append(" (时长")
							.append(UtilsForConferenceList.getMeetingLength((modifyModerl.getNewEndTime() - 
									modifyModerl.getNewStartTime())/60))
							.append(")。");
					modifyHolder.getConfContent().setText(timeBuffer.toString());
					}else if(!(modifyModerl.getOldPlace() == null) && !(modifyModerl.getNewPlace() == null)){
						//地点更改
						StringBuffer placeBuffer = new StringBuffer();
						placeBuffer.append(creatorName)
						.append("已把“").append(modifyModerl.getNewTitle()).append("”会议")
						.append("会议地点由“").append(modifyModerl.getOldPlace())
						.append("”改为“").append(modifyModerl.getNewPlace())
						.append("”。");
						modifyHolder.getConfContent().setText(placeBuffer.toString());
					}
					
					modifyHolder.getConfSee().setOnClickListener(new ConferenceClickListener(modifyModerl.getConfId()));
					// Reply opens a one-to-one chat (chattype 0) with the conference creator,
					// using the creator id as the chat id.
					modifyHolder.getConfReply().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							Intent intent = new Intent(mContext,ChatActivity.class);
							intent.putExtra("chatid", creatorId+"");
							intent.putExtra("subject", ChatDAO.getInstance().getUsername(creatorId));
							intent.putExtra("chattype",0);
							mContext.startActivity(intent);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}else if(msgtype == 21){
					// Cancel, leave, removal and limit notices hide the see and reply buttons.
					// They also force size 16 and black text on the shared modify layout.
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					ChatConferenceCancelModel cancelModel =  ConfConent2Json.getCancelModel(contentModel.getContent());

					modifyHolder.getConfSee().setVisibility(View.GONE);
					modifyHolder.getConfReply().setVisibility(View.GONE);

					String creatorName = chatDao.getUsername(cancelModel.getHandlers());
					StringBuffer buffer = new StringBuffer();
					buffer.append(creatorName).append("已取消").append("“" + cancelModel.getConfTitle() +"”")
							.append("会议。");
					modifyHolder.getConfContent().setTextSize(16);
					modifyHolder.getConfContent().setTextColor(mContext.getResources().getColor(R.color.black));
					modifyHolder.getConfContent().setText(buffer.toString());

				}else if(msgtype == 22){//退出会议
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					ChatConferenceCancelModel cancelModel =  ConfConent2Json.getCancelModel(contentModel.getContent());

					modifyHolder.getConfSee().setVisibility(View.GONE);
					modifyHolder.getConfReply().setVisibility(View.GONE);

					String creatorName = chatDao.getUsername(cancelModel.getHandlers());
					StringBuffer buffer = new StringBuffer();
					buffer.append(creatorName).append("已退出").append("“" + cancelModel.getConfTitle() +"”")
							.append("会议。");
					modifyHolder.getConfContent().setTextSize(16);
					modifyHolder.getConfContent().setTextColor(mContext.getResources().getColor(R.color.black));
					modifyHolder.getConfContent().setText(buffer.toString());

				}else if(msgtype == 23){//被移除的提醒
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					ChatConferenceCancelModel removeModel =  ConfConent2Json.getCancelModel(contentModel.getContent());

					modifyHolder.getConfSee().setVisibility(View.GONE);
					modifyHolder.getConfReply().setVisibility(View.GONE);

					String creatorName = chatDao.getUsername(removeModel.getHandlers());
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("您已被").append(creatorName).append("移出")
							.append("“" + removeModel.getConfTitle() + "”")
							.append("会议。");
					modifyHolder.getConfContent().setTextSize(16);
					modifyHolder.getConfContent().setTextColor(mContext.getResources().getColor(R.color.black));
					modifyHolder.getConfContent().setText(stringBuffer.toString());

				}else if(msgtype == 24){//会议开始通知:在发起会议群会出现


					final ChatItemConferenceInvitationHolder invitationHolder = (ChatItemConferenceInvitationHolder) itemContainer;
					final ChatConfStartNoticModel stratNotic = ConfConent2Json.getConfStartNtoic(contentModel.getContent());
					if(stratNotic.getConfType() == 0){//线下
						invitationHolder.getConfOnline().setVisibility(View.GONE);
						invitationHolder.getConfPublishAddress().setVisibility(View.VISIBLE);
						invitationHolder.getConfPublishAddress().setText("地点："+stratNotic.getLocation());
					}else{//在线
						invitationHolder.getConfOnline().setVisibility(View.VISIBLE);
						invitationHolder.getConfPublishAddress().setVisibility(View.GONE);
					}
					invitationHolder.getConfTitle().setText(stratNotic.getTitle());
					invitationHolder.getConfNoticIcon().setImageResource(R.drawable.conference_notice_image);
					
					String data;
					String confCrearName = dao.getEmployeeName(stratNotic.getCreatorid());
					// An empty creator name is logged with the conference id; the row still shows
					// the label with no name.
					if(confCrearName.isEmpty()){
						DBLog.write_V40_Mesage("会议id===》》》"+ stratNotic.getConfId() + " 查询出来的用户名===》》》" + confCrearName);
					}
					invitationHolder.getConfPublishUserName().setText("发起人："+confCrearName);
					
					
					boolean isCreator;
					int currentUserId = ECloudApp.i().getLoginInfo().getUserid();
					// Creator status compares the logged-in user with the conference's stored
					// creator. The long-click handler receives it along with a fixed accept state
					// of 3.
					if(currentUserId == ConferenceDAO.getInstance().getConferenceCreator(stratNotic.getConfId())){
						isCreator = true;
					}else{
						isCreator = false;
					}

					int time = stratNotic.getTime();
					int startTime = stratNotic.getStartTime();
					data = "时    间：";
					data +=	UtilsForConferenceList.getDateTimeByMillisecond((startTime +""), 
							"yyyy-MM-dd");
					data += "  "+UtilsForConferenceList.getDateTimeByMillisecond((startTime +""), 
							"HH:mm");

					String continuedTime;
					// A duration of 0 is shown as in progress ("进行中"); otherwise it is shown in
					// minutes.
					if(time == 0){
						continuedTime = "进行中";
					}else{
						continuedTime = time + "分钟";
					}
					invitationHolder.getConfTimeData().setText(data);
					invitationHolder.getConfContinuedTime().setText(continuedTime);
					invitationHolder.getConfAccept().setVisibility(View.GONE);

					invitationHolder.getLl_main().setOnClickListener(new ConferenceClickListener(stratNotic.getConfId()));
					invitationHolder.getLl_main().setOnLongClickListener(new ConerenceOnLongClickListener(stratNotic.getConfType(),
							3, isCreator, stratNotic.getConfId(),
							ECloudApp.i().getLoginInfo().getUserid()));
				}
				else if(msgtype == 25){//超过可转发上限
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					ChatConferenceCancelModel cancelModel =  ConfConent2Json.getCancelModel(contentModel.getContent());

					modifyHolder.getConfSee().setVisibility(View.GONE);
					modifyHolder.getConfReply().setVisibility(View.GONE);

					StringBuffer buffer = new StringBuffer();
					buffer.append("您转发的会议")
							.append("“" +cancelModel.getConfTitle()  + ""+"”").append("参会人数已经上限，无法转发。");
					modifyHolder.getConfContent().setTextSize(16);
					modifyHolder.getConfContent().setTextColor(mContext.getResources().getColor(R.color.black));
					modifyHolder.getConfContent().setText(buffer.toString());
				}else if(msgtype == 1 || msgtype == 2) { // 文本消息
					final ChatItemTextHolder textHolder = (ChatItemTextHolder) itemContainer;
					boolean isRepeat = false;
					// Incoming text hides the receipt checkmark. Receipt 1 shows the prompt to
					// send one, and 2 shows that it was sent. A msgType of 1 then overrides either
					// label with the yhby text.
					if (msgtype == 2) {
						textHolder.getIvReceipt().setVisibility(View.GONE);
						if (contentModel.getReceipt() == 1) {
							isRepeat = true;
						} else {
							isRepeat = false;
						}
						if (isRepeat) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
							textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
						} else {
							textHolder.getYhbyView().setOnClickListener(null);
							if (contentModel.getReceipt() == 2) {
								textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
							}
						}
						if (contentModel.getMsgType() == 1) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
						}

						//机器人回复的消息使用白色背景
						if (isRobot) {
							Log.i("", "1msg_receive_bg========>>>");
							textHolder.getChatContentCell().setBackgroundResource(R.drawable.chatfrom_bg_normal);
						} else {
							Log.i("", "0msg_receive_bg========>>>");
							// 自动识别邮箱、电话、网址和地图地址的链接
                            int LinkMask = (Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS
                                    | Linkify.MAP_ADDRESSES);
                            textHolder.getTvChatContent().setAutoLinkMask(LinkMask);
							textHolder.getChatContentCell().setBackgroundResource(R.drawable.msg_receive_bg);

						}
					}
					//撤回的消息显示别的View
					if (contentModel.getMsgType() != 50) {
						if (null != textHolder.getChatitemly()) textHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != textHolder.getChatitemrl()) textHolder.getChatitemrl().setVisibility(View.VISIBLE);
						textHolder.getTvChatRevoke().setVisibility(View.GONE);
						showTextMessage(contentModel, textHolder.getTvChatContent(), isRepeat, textHolder.getLlChatContent());
						textHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
						textHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
						textHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
						textHolder.getTvChatContent().setOnTouchListener(new ChatCellOnTouchListener(contentModel, position));
					} else {
						if (contentModel.getFromToFlag() == 1) {
                            textHolder.getChatitemly().setVisibility(View.GONE);
                            textHolder.getTvChatRevoke().setText(contentModel.getContent());
                            textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            textHolder.getChatitemrl().setVisibility(View.GONE);
                            textHolder.getTvChatRevoke().setText(contentModel.getContent());
                            textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}

					//机器人会话不显示回执
					if (isRobot) {
                        textHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
                        textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}
				} else if (msgtype == 9 || msgtype == 10) {//长文本消息
					final ChatItemTextHolder textHolder = (ChatItemTextHolder) itemContainer;
					textHolder.getIvloadingBar().setVisibility(View.GONE);
					boolean isRepeat = false;
					//机器人会话不显示回执
					if (isRobot) {
                        textHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
                        textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}

					// A type 9 row still at sendflag 1 was interrupted mid-send. With no
					// attachment URL the local file is uploaded again. With a URL, only the
					// message carrying it is re-sent. Messages containing "robotResponse" are
					// excluded.
					if (msgtype == 9) {
						if (contentModel.getSendflag() == 1 && !contentModel.getMessage().contains("robotResponse")) {
							//正在上传时重新打开界面，重新上传
							if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) { // 本地文件文字消息发送
								contentModel.setSendflag(4);
								new Uploader(contentModel, 2).upload();
							} else { // 已上传文件发送文件路径
								messageSend.fileMessageSend(contentModel);
							}
						}
					} else if (msgtype == 10) {
						// Incoming long text hides the checkmark. sendflag 100 shows a retry icon
						// that reloads the content.
						textHolder.getIvReceipt().setVisibility(View.GONE);
						textHolder.getIvDownloadStatus().setVisibility(View.GONE);
						if (contentModel.getSendflag() == 100) {
                            textHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
							textHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
						}
						// Only receipt 1 gets a click handler that sends the receipt; other values
						// clear the handler so a recycled one does not fire.
						if (contentModel.getReceipt() == 1) {
							isRepeat = true;
						} else {
							isRepeat = false;
						}
						if (isRepeat) {
							textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
							textHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
						} else {
							textHolder.getYhbyView().setOnClickListener(null);
							if (contentModel.getReceipt() == 2) {
                                textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
                            }
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
						}
						if (contentModel.getMsgType() == 1) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
						}
					}
					// Long text is fetched when there is a URL but no local attachment yet.
					// sendflag 100 marks a failed download. That row keeps the retry icon and is
					// not fetched again automatically; the retry click handles it.
					if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
						showLongTextMessage(contentModel, textHolder.getTvChatContent(), isRepeat, textHolder.getLlChatContent());
						if (contentModel.getSendflag() != 100) {
                            textHolder.getIvloadingBar().setVisibility(View.VISIBLE);
							downloadChatContent(contentModel);
						}
					} else { //其他已经下载过
						showLongTextMessage(contentModel, textHolder.getTvChatContent(), isRepeat, textHolder.getLlChatContent());
					}

					textHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
					textHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
					textHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
					textHolder.getTvChatContent().setOnTouchListener(new ChatCellOnTouchListener(contentModel, position));

				} else if (msgtype == 3 || msgtype == 4) {
					final ChatItemImageHolder itemImgHolder = (ChatItemImageHolder) itemContainer;
					boolean isRepeat;
					itemImgHolder.getIvloadingBar().setVisibility(View.GONE);

					if (isRobot){
						//机器人会话不显示回执
                        itemImgHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
                        itemImgHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}

					if (contentModel.getMsgType() != 50) {
						// This scans every item in the list on each bind, not just this row. Any
						// row with fromToFlag 2, contenttype 1 and sendflag 1 has its upload
						// restarted here. The row being bound has its spinner and percentage
						// hidden as soon as any such row exists anywhere in the list.
						for (int i = 0; i < getCount(); i++) {
							ChatContentModel chatModel = getItem(i);
							if (chatModel.getFromToFlag() == 2
									&& chatModel.getContenttype() == 1
									&& chatModel.getSendflag() == 1) {
                                // 隐藏图片上面的旋转动画和百分比
                                if (itemImgHolder.getIvImageTrans() != null)
                                    itemImgHolder.getIvImageTrans().setVisibility(View.GONE);
                                if (itemImgHolder.getTvImageProgress() != null)
                                    itemImgHolder.getTvImageProgress().setVisibility(View.GONE);

								// A null message becomes "" so the contains("robotResponse")
								// checks below cannot throw.
								if (chatModel.getMessage() == null) {
									chatModel.setMessage("");
								}

								if (chatModel.getSendflag() == 1
										&& !chatModel.getMessage().contains("robotResponse")) {
									//正在上传时重新打开界面，重新上传
									if (TextUtils.isEmpty(chatModel.getAttachmentUrl())) { // 本地文件图片消息发送
										// Setting sendflag to 4 before starting the upload means
										// the next bind no longer sees 1 and will not start a
										// second upload. Flag 4 still shows the progress spinner
										// in the send-status block above.
										chatModel.setSendflag(4);
										new Uploader(chatModel, 0).upload();
									} else {
										messageSend.fileMessageSend(chatModel);
									}
								} else if (chatModel.getSendflag() == 2
										&& !chatModel.getMessage().contains("robotResponse")) {
									if (TextUtils.isEmpty(chatModel.getAttachmentUrl())) { // 本地文件图片消息发送
										chatModel.setSendflag(4);
										new Uploader(chatModel, 0).upload();
									} else {
										messageSend.fileMessageSend(chatModel);
									}
								} else if (chatModel.getMessage().contains("robotResponse")) {
									// 机器人回复的消息不加载缩略图
									chatModel.setIsthumbnail(0);
								}
							}
						}

						if (msgtype == 4) {
							itemImgHolder.getIvDownloadStatus().setVisibility(View.GONE);
							if (contentModel.getSendflag() == 100){
	                            itemImgHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
								itemImgHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
							}
							if (contentModel.getReceipt() == 1) {
								isRepeat = true;
							} else {
								isRepeat = false;
							}
							if (isRepeat) {
								itemImgHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
								itemImgHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
								itemImgHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
							} else {
								itemImgHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
	                                itemImgHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
	                            }
								itemImgHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
							}
							if (contentModel.getMsgType() == 1) {
								itemImgHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}
						// An image with no local attachment shows the placeholder and is flagged
						// as a thumbnail before its download starts. A failed download (100) is
						// not retried here.
						if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
							itemImgHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
	                        itemImgHolder.getIvGif().setVisibility(View.GONE);
	                        itemImgHolder.getIvImageIco().setVisibility(View.VISIBLE);
							contentModel.setIsthumbnail(1);
							if (contentModel.getSendflag() != 100) {
	                            itemImgHolder.getIvloadingBar().setVisibility(View.VISIBLE);
								downloadChatContent(contentModel);
							}
						} else {
							showImageMessage(contentModel, itemImgHolder);
						}
	                    itemImgHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
	                    itemImgHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel,
								position));
						if (null != itemImgHolder.getChatitemly()) itemImgHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != itemImgHolder.getChatitemrl()) itemImgHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (null != itemImgHolder.getTvChatRevoke()) itemImgHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
						//撤回的消息显示别的View
						if (contentModel.getFromToFlag() == 1) {
                            itemImgHolder.getChatitemly().setVisibility(View.GONE);
                            itemImgHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemImgHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            itemImgHolder.getChatitemrl().setVisibility(View.GONE);
                            itemImgHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemImgHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
				} else if (msgtype == 13 || msgtype == 14) {
					final ChatItemVideoHolder itemVideoHolder = (ChatItemVideoHolder) itemContainer;
                    itemVideoHolder.getIvloadingBar().setVisibility(View.GONE);
					boolean isRepeat;

					if (isRobot){
						//机器人会话不显示回执
						itemVideoHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
						itemVideoHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}

					if (contentModel.getMsgType() != 50) {
						// Outgoing video rows restart an interrupted send the same way as long
						// text: upload when there is no URL, otherwise re-send the URL.
						if (msgtype == 13) {
                            itemVideoHolder.getIvImageTrans().setVisibility(View.GONE);

                            itemVideoHolder.getTvImageProgress().setVisibility(View.GONE);
							if (contentModel.getSendflag() == 1 && !contentModel.getMessage().contains("robotResponse")) {
								if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) { // 本地视频文件消息发送
									contentModel.setSendflag(4);
									new Uploader(contentModel, 2).upload();
								} else {
									messageSend.fileMessageSend(contentModel);
								}
							}
						} else if (msgtype == 14) {
                            itemVideoHolder.getIvDownloadStatus().setVisibility(View.GONE);
							if (contentModel.getSendflag() == 100){
                                itemVideoHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
								itemVideoHolder.getIvDownloadStatus()
										.setOnClickListener(new ReLoadMsgListener(contentModel));
							}
							if (contentModel.getReceipt() == 1) {
								isRepeat = true;
							} else {
								isRepeat = false;
							}
							if (isRepeat) {
								itemVideoHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
								itemVideoHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
								itemVideoHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
							} else {
								itemVideoHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
                                    itemVideoHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
									itemVideoHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
                                }
							}
							if (contentModel.getMsgType() == 1) {
								itemVideoHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}
						showVideoImage(contentModel, itemVideoHolder);
                        itemVideoHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel, itemVideoHolder));
                        itemVideoHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(
								contentModel, position));
						if (null != itemVideoHolder.getChatitemly())
                            itemVideoHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != itemVideoHolder.getChatitemrl())
                            itemVideoHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (null != itemVideoHolder.getTvChatRevoke())
							itemVideoHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
						//撤回的消息显示别的View
						if (contentModel.getFromToFlag() == 1) {
                            itemVideoHolder.getChatitemly().setVisibility(View.GONE);
                            itemVideoHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemVideoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            itemVideoHolder.getChatitemrl().setVisibility(View.GONE);
                            itemVideoHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemVideoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
				} else if (msgtype == 5 || msgtype == 6 || msgtype == 16) { // 音频
					ChatItemVoiceHolder itemVoiceHolder = (ChatItemVoiceHolder) itemContainer;
					if (contentModel.getRobot_flag() != 1) {
                        itemVoiceHolder.getTvVoiceSize().setText(contentModel.getAttachmentSize() + "\"");
					} else {
                        itemVoiceHolder.getTvVoiceSize().setText("");
					}
					TextView ivVoiceSize = itemVoiceHolder.getTvVoiceSize();
					if (contentModel.getMsgType() != 50) {
						if (msgtype == 5 || msgtype == 16) {
							//计算audio的长度
							int length = (int) (contentModel.getAttachmentSize() * getContext().getResources()
									.getDimension(R.dimen.destination_3));
							if (length > getContext().getResources().getDimension(R.dimen.destination_30)) {
                                ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), length,
                                        ivVoiceSize.getPaddingBottom());
							} else {
                                ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(),
										(int) getContext().getResources().getDimension(R.dimen.destination_30), ivVoiceSize.getPaddingBottom());

							}

							// Robot voice at sendflag 1 always goes through RobotUploader.
							// Ordinary voice uploads only when no URL exists yet; otherwise it
							// re-sends the URL.
							if (contentModel.getSendflag() == 1
									&& !contentModel.getMessage().contains("robotResponse")) {
								//正在上传
								if (contentModel.getRobot_flag() == 1) {
									contentModel.setSendflag(4);
									new RobotUploader(contentModel, 2).upload();
								}else {
									if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) { // 本地语音文件消息发送
										contentModel.setSendflag(4);
										new Uploader(contentModel, 2).upload();
									} else {
										messageSend.fileMessageSend(contentModel);
									}
								}

							} else if (contentModel.getMessage().contains("robotResponse")
									&& TextUtils.isEmpty(contentModel.getAttachment())
									&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
								// 机器人回复的语音文件下载
								downloadChatContent(contentModel);
							}
						} else if (msgtype == 6) {
                            itemVoiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
                            itemVoiceHolder.getIvloadingBar().setVisibility(View.GONE);
							// The same width rule applies to incoming voice, but as left padding
							// so the bubble grows toward the other side.
							int length = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
							if (length > getContext().getResources()
									.getDimension(R.dimen.destination_30)) {
                                ivVoiceSize.setPadding(length, ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(),
										ivVoiceSize.getPaddingBottom());
							} else {
                                ivVoiceSize.setPadding((int) getContext().getResources().getDimension(R.dimen.destination_30),
										ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(), ivVoiceSize.getPaddingBottom());
							}

							// Download failure (100) shows the retry icon and hides the
							// new-message dot. Otherwise the dot stays until listenflag is 1.
							if (contentModel.getSendflag() == 100) {
								//下载失败显示下载按钮
                                itemVoiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                                itemVoiceHolder.getIvNewFlag().setVisibility(View.GONE);
								itemVoiceHolder.getIvDownloadStatus()
										.setOnClickListener(new ReLoadMsgListener(contentModel));
							} else {
								// 已听过的语音隐藏小红点
								boolean isplay = (contentModel.getListenflag() == 1);
                                itemVoiceHolder.getIvNewFlag().setVisibility(isplay ? View.GONE : View.VISIBLE);
							}

							if (contentModel.getSendflag() != 100
									&& TextUtils.isEmpty(contentModel.getAttachment())
									&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                                itemVoiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
								downloadChatContent(contentModel);
							}

							boolean isRepeat;
							if (contentModel.getReceipt() == 1) {
								isRepeat = true;
							} else {
								isRepeat = false;
							}
							if (isRepeat) {
								itemVoiceHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
								itemVoiceHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
							} else {
								itemVoiceHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
									itemVoiceHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
									itemVoiceHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								}
							}
							if (contentModel.getMsgType() == 1) {
								itemVoiceHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}
						// 已下载的语音才可点击播放
						if (!TextUtils.isEmpty(contentModel.getAttachment())){
							itemVoiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(contentModel));
						} else {
							itemVoiceHolder.getVoiceLayout().setOnClickListener(null);
						}

						itemVoiceHolder.getVoiceLayout().setOnLongClickListener(new ChatVoiceCellLongClickListener(contentModel,
								position));
						if (null != itemVoiceHolder.getChatitemly())
                            itemVoiceHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != itemVoiceHolder.getChatitemrl())
                            itemVoiceHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (null != itemVoiceHolder.getTvChatRevoke())
							itemVoiceHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
						//撤回的消息显示别的View
						if (contentModel.getFromToFlag() == 1) {
                            itemVoiceHolder.getChatitemly().setVisibility(View.GONE);
                            itemVoiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemVoiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            itemVoiceHolder.getChatitemrl().setVisibility(View.GONE);
                            itemVoiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemVoiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
					//机器人会话不显示回执
					if (isRobot){
                        itemVoiceHolder.getReceiptMessageIcon().setVisibility(View.GONE);
                        itemVoiceHolder.getYhbyView().setVisibility(View.GONE);
					}
				} else if (msgtype == 7 || msgtype == 8) {
					//机器人会话和撤回(50)的消息不显示回执图标
					final ChatItemAttachHolder itemAttachHolder = (ChatItemAttachHolder) itemContainer;
					// The receipt icon is hidden for robot sessions and for revoked files.
					if (isRobot){
                        itemAttachHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
						if (contentModel.getMsgType() == 50) {
							itemAttachHolder.getReceiptMessageIcon().setVisibility(View.GONE);
						} else {
							itemAttachHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
						}
					}

					if (contentModel.getMsgType() != 50) {
						if (msgtype == 7) {
							// File messages left at sendflag 1 are always uploaded again, with no
							// check for an existing URL. Flag 4 prevents a repeat on the next
							// bind.
							if (contentModel.getSendflag() == 1 && !contentModel.getMessage().contains("robotResponse")) { // 文件消息发送
								contentModel.setSendflag(4);
								new Uploader(contentModel, 2).upload();
							}
                            itemAttachHolder.getTvAttachmentProgress().setVisibility(View.GONE);
						}
						if (contentModel.getReceipt() == 1) {
							if (contentModel.getRobot_flag() != 1) {
								if (contentModel.getMsgType() != 50) {
                                    itemAttachHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
									itemAttachHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
									itemAttachHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
								}
							}
						} else {
							//机器人回复的消息不显示回执
							if (contentModel.getRobot_flag() != 1) {
								itemAttachHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
                                    itemAttachHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
									itemAttachHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								}
							}
						}
						if (contentModel.getMsgType() == 1) {
							if (contentModel.getRobot_flag() == 1) {
								itemAttachHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}

						final String filename = contentModel.getAttachmentName();
						Log.i("ChatContentAdapter","name="+filename);
                        itemAttachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(filename, app));
						// Sizes are shown in KB, or in MB above 1024 KB. "#.00" drops the leading
						// zero, so "0" is prefixed below 1 KB. For example, 512 gives "0.50KB",
						// 2048 gives "2.00KB" and 3145728 gives "3.00MB".
						DecimalFormat df = new DecimalFormat("#.00");
						float length = Float.valueOf(contentModel.getAttachmentSize()) / 1024f;
                        itemAttachHolder.getTvAttachmentDesc().setText(filename);
						if (length > 1024f) {
                            itemAttachHolder.getTvAttachmentSize().setText(df.format(length / 1024f) + "MB");
						} else if (length < 1f) {
                            itemAttachHolder.getTvAttachmentSize().setText("0" + df.format(length) + "KB");
						} else {
                            itemAttachHolder.getTvAttachmentSize().setText(df.format(length) + "KB");
						}
						if (contentModel.getAttachment() == null || TextUtils.isEmpty(contentModel.getAttachment())) {
                            itemAttachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
						} else {
                            itemAttachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_down);
						}
                        itemAttachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(contentModel));
                        itemAttachHolder.getChatContentCell().setOnLongClickListener(new ChatFileCellLongClickListener(
								contentModel, position));
						if (null != itemAttachHolder.getChatitemly())
                            itemAttachHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != itemAttachHolder.getChatitemrl())
                            itemAttachHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (null != itemAttachHolder.getTvChatRevoke())
                            itemAttachHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
                        itemAttachHolder.getReceiptMessageIcon().setVisibility(View.GONE);
						if (contentModel.getFromToFlag() == 1) {
                            itemAttachHolder.getChatitemly().setVisibility(View.GONE);
                            itemAttachHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemAttachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            itemAttachHolder.getChatitemrl().setVisibility(View.GONE);
                            itemAttachHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemAttachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
					//机器人会话不显示回执
					if (isRobot) {
                        itemAttachHolder.getReceiptMessageIcon().setVisibility(View.GONE);
                        itemAttachHolder.getYhbyView().setVisibility(View.GONE);
					}
				} else if (msgtype == 11) {//通知消息
					// The notice text is shown only when it does not contain the row's username.
					// Otherwise the text view is hidden.
					if (!contentModel.getContent().contains(contentModel.getUsername())) {
						noticeHolder.getTvChatNotice().setText(contentModel.getContent());
						int userid = ECloudApp.i().getLoginInfo().getUserid();
						final ChatModel chatModel = ChatDAO.getInstance().loadChat(userid, contentModel.getChatid());
						// 群的创建者可在建群通知上修改群名称
						if (chatModel != null && chatModel.getCreateTime() == contentModel.getChattime()
								&& chatModel.getCreatorid() == userid
								&& !contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name))) {
							noticeHolder.getRlChangeName().setVisibility(View.VISIBLE);
							noticeHolder.getRlChangeName().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									Intent intent = new Intent(mContext, ChatUpdataActivity.class);
									intent.putExtra("groupid", contentModel.getChatid());
									intent.putExtra("subject", chatModel.getSubject());
									mContext.startActivity(intent);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						}
						try {
							// The entry is hidden again once the chat's time is later than this
							// notice, or the notice is a rename.
							if (chatModel != null && (chatModel.getChattime() > contentModel.getChattime()
									|| contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name)))) {
								noticeHolder.getRlChangeName().setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						noticeHolder.getTvChatNotice().setVisibility(View.GONE);
					}
				} else if (msgtype == 12) {//左侧多图文消息
					final ChatItemImageTextHolder imageTextHolder = (ChatItemImageTextHolder) itemContainer;
					ArrayList<Article> articles = RobotMessage
							.parseImageTxtArgs(contentModel.getContent());

					// Each multi-article row gets its own nested adapter. mListView then sizes the
					// inner list to all its children, since it sits inside a scrolling row.
					MutiImageTextAdapter adapter = new MutiImageTextAdapter(articles, getContext(), messageSend,position);
					imageTextHolder.getListview().setAdapter(adapter);
					mListView mListView = new mListView(mContext);
					mListView.setListViewHeightBasedOnChildren(imageTextHolder.getListview());
				}else if(msgtype == 17){ //本人
					final ChatItemImageTextHolder imageTextHolder = (ChatItemImageTextHolder) itemContainer;
					ArrayList<Article> articles = RobotMessage
							.parseImageTxtArgs(contentModel.getContent());

					MutiImageTextAdapter adapter = new MutiImageTextAdapter(articles, getContext(), messageSend,position);
					imageTextHolder.getListview().setAdapter(adapter);
					mListView mListView = new mListView(mContext);
					mListView.setListViewHeightBasedOnChildren(imageTextHolder.getListview());
				}else if ( msgtype == 15 || msgtype == 18) {
					Log.i("ln","adapter"+contentModel.toString());
					//单图文消息设置
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.resetViewBeforeLoading(true)
							.cacheOnDisc(true)
							.cacheInMemory(true)
							.imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(new FadeInBitmapDisplayer(300)).build();

					final ChatItemSingleImageTextHolder singleImageTextHolder = (ChatItemSingleImageTextHolder) itemContainer;

					singleImageTextHolder.getTvChatContent().setText(StringUtil.getStrSub(35,
							contentModel.getAttachmentName()));

					ArrayList<String> commands = RobotMessage.parseWiki(contentModel.getContent())
							.getCommands();
					// Outgoing single image-text (18) uses the first parsed command as its title
					// when commands exist. Otherwise the raw content is the title.
					if (msgtype == 18 && commands != null) {
						String name = commands.get(0);
						singleImageTextHolder.getTvChatTitle().setText(name);
					}else {
						singleImageTextHolder.getTvChatTitle().setText(contentModel.getContent());
					}

					System.out.println("contentModel.getAttachment()===>"+contentModel.getAttachment());
					ImageLoader.getInstance().displayImage(contentModel.getAttachment(),
							singleImageTextHolder.getTvChatImage(), options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									((ImageView) view).setImageResource(R.drawable.default_image_icon);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									((ImageView) view).setImageResource(R.drawable.default_image_icon);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									((ImageView) view).setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});

					singleImageTextHolder.getchatContentCell().setOnLongClickListener(
							new ChatImageTextCellLongClickListener(singleImageTextHolder,
									contentModel, position));
					singleImageTextHolder.getchatContentCell().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// A click hands the attachment URL to whichever app handles
									// the VIEW action.
									final String url = contentModel.getAttachmentUrl();
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									mContext.startActivity(intent);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
				}

				// This footer applies to text with msgType 1 or any row requesting a receipt.
				// Revoked rows keep the label but hide the icon.
				if (contentModel.getMsgType() == 1 || contentModel.getReceipt() == 1) {//文字信息,已阅或者是回执
					itemContainer.getYhbyView().setVisibility(View.VISIBLE);
					if (contentModel.getMsgType() == 50) {
						itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
						itemContainer.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}
					if (contentModel.getFromToFlag() == 2) {
						// For chat types other than 1 and 2, the label shows read or unread, with
						// the read time when formatTime returns one.
						if (chatType != 1 && chatType != 2) {
							if (contentModel.getYhbyReadTag() == 1) {
								int yhbyReadTime = contentModel.getReadtime();
								String yhbyTime = formatTime(yhbyReadTime);
								if (!TextUtils.isEmpty(yhbyTime)) {
									if (contentModel.getMsgType() == 1) {
										itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby) + "\n" + yhbyTime);
									} else if (contentModel.getReceipt() == 1) {
										itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.readed));
									}
								} else {
									if (contentModel.getMsgType() == 1) {
										itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby));
									} else if (contentModel.getReceipt() == 1) {
										itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.readed));
									}
								}
							} else {
								if (contentModel.getMsgType() == 1) {
									itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.unread_yhby));
								} else if (contentModel.getReceipt() == 1) {
									itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.unread));
								}
							}
						} else {
							// Chat types 1 and 2 show a count, and clicking opens the receiver
							// list. A count of "0" on a receipt row shows that everyone has read
							// it.
							itemContainer.getYhbyView().setOnClickListener(new YhbyListener(contentModel));
							if (contentModel.getMsgType() == 1) {
								if (contentModel.getRobot_flag() != 1) {
									itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.yhby) + "   " + contentModel.getYhbyCount());
								}
							} else if (contentModel.getReceipt() == 1) {
								if (contentModel.getYhbyCount().equals("0")) {
									itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.read_all));
								} else {
									itemContainer.getYhbyView().setText(contentModel.getYhbyCount() + mContext.getResources().getString(R.string.unread_receipt));
								}
							}
						}
					}
					// 机器人消息不显示已阅
					if (contentModel.getRobot_flag() == 1) {
						if (itemContainer.getYhbyView() != null) {
							itemContainer.getYhbyView().setVisibility(View.GONE);
							itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
						}
					}
				} else {

					// 机器人消息
					if (msgtype == 11 || contentModel.getRobot_flag() == 1) {
						if (contentModel.getRobot_flag() == 1) {
							if (itemContainer.getYhbyView() != null) {
								itemContainer.getYhbyView().setVisibility(View.GONE);
								itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
							}
						}
					} else {
						if (itemContainer.getYhbyView() != null) {
							if (contentModel.getReceipt() == 1 || contentModel.getReceipt() == 2) {
								itemContainer.getYhbyView().setVisibility(View.VISIBLE);
								if (contentModel.getMsgType() == 50) {
									itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
								} else {
									itemContainer.getReceiptMessageIcon().setVisibility(View.VISIBLE);
								}
							}

							if (contentModel.getFromToFlag() == 2 ||
									contentModel.getReceipt() == 0) {
								itemContainer.getYhbyView().setVisibility(View.GONE);
								itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
							}
						}
					}
				}

				return convertView;
		}
	}

}
