/*
 * Renders a chat history list in which each message becomes a row whose layout is chosen from its
 * direction flag and content type. Text, long-text, image, video, voice, attachment, rich-link and
 * conference notice rows are covered. When a message has a remote URL but no local file, it is
 * queued on a ChatContentDownLoad worker. The worker's callbacks update the database and post
 * messages to DownloaderHandler, which finds the matching visible row by position and redraws it
 * in place. Image files, video first frames and avatars share one soft-reference bitmap cache, and
 * onDestroy recycles them and stops the downloader and the shared VoicePlayer. Conference rows
 * open details on click, or a long-press action menu. If the conference is not stored locally, a
 * sync request is sent and startConfActivity later completes the flow through flags shared with
 * the listeners.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ConferenceDetailWXActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.ForwardConferenceActivity;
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
import com.mirero.ecloud.im.net.AcceptConferenceRequest;
import com.mirero.ecloud.im.net.CancelConferenceRequest;
import com.mirero.ecloud.im.net.GetAuvtConferenceRequest;
import com.mirero.ecloud.im.net.SysUniqueConferenceRequest;
import com.mirero.ecloud.im.net.UpdateMemberRequest;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.model.Article;
import com.mirero.ecloud.model.ChatConfInvitationModel;
import com.mirero.ecloud.model.ChatConfModifyModerl;
import com.mirero.ecloud.model.ChatConfStartNoticModel;
import com.mirero.ecloud.model.ChatConferenceCancelModel;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.Conference;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.Memberinfo;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.ConfConent2Json;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.LinkifySpannableUtils;
import com.mirero.ecloud.utils.NotifyUtil;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.VoicePlayer;
import com.mirero.ecloud.utils.mListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ChatContentHistoryAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener,VoicePlayer.VoiceCallback
{
    private LayoutInflater mInflater;
    private ECloudApp app;
    private Context mContext;
    private NotifyUtil loading;
    private ChatDAO chatDao;
    private OrganizationDAO dao;
    /**
     * Used to turn an adapter position into the on-screen child view, by subtracting
     * getFirstVisiblePosition(), whenever a download or playback callback must redraw one row
     * without rebinding the whole list.
     */
    private final ListView listView;
    private DownloaderHandler downloaderHandler;
    private ChatContentDownLoad contentDownLoad;
    private VoicePlayer voicePlayer;
    private AudioManager am;
    /**
     * The voice message most recently started by VoiceClick. stopVoicePlay and startVoicePlay read
     * it to find the row whose speaker icon should animate or reset.
     */
    private ChatContentModel voiceContentMode;
    /**
     * Keys are either the local attachment path (images and video first frames) or the user id as
     * a string (avatars), all in one map. SoftReference lets the garbage collector reclaim
     * bitmaps, so every lookup must handle a null get().
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache; 
    /**
     * Static so the static nested DownloaderHandler can read the decode size without an adapter
     * reference. Each constructor call overwrites both values.
     */
    private static int mDstWidth;
    private static int mDstHeight;
    /**
     * The TextureVideoView last started by showVideoMessage. It belongs to whichever row played
     * most recently, so it changes as rows are recycled.
     */
    private TextureVideoView videoView;
    
    
	/**
	 * The context must be an Activity, because it is cast to one for NotifyUtil. Construction also
	 * re-registers the shared VoicePlayer callback to this adapter and starts the download worker
	 * at once, so downloads can finish before the first getView.
	 */
	public ChatContentHistoryAdapter(Context context, List<ChatContentModel> chatList, 
						            ListView listView)
	{
		super(context, 0, chatList);
		
		mInflater = LayoutInflater.from(context);
		
		app = (ECloudApp)context.getApplicationContext();
		loading = new NotifyUtil((Activity)context);
		chatDao = ChatDAO.getInstance();
		dao = OrganizationDAO.getInstance();
		this.listView = listView;
		voicePlayer = VoicePlayer.getInstance();
		// VoicePlayer comes from getInstance(), so setting the callback here sends completion and
		// error events to this adapter rather than to any earlier listener.
		voicePlayer.setVoiceCallback(this);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		imageCache = new HashMap<String,SoftReference<Bitmap>>();
		// Pixel sizes from dimension resources. They are passed to FileHelper.readImageFile as the
		// target size when image attachments are decoded, both here and in the handler.
		mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
		mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
		mContext = context;
		// DownloaderHandler calls no looper-taking constructor, so it binds to the Looper of the
		// thread that builds the adapter. Download callbacks therefore touch views only on that
		// thread, normally the UI thread.
		downloaderHandler = new DownloaderHandler(listView,this);
		contentDownLoad = new ChatContentDownLoad(context, 
				ECloudApp.i().getLoginInfo());
		
		// The listener is set before startDownload so that any result produced by the started
		// worker already reaches onComplete, onTransferred or onError here.
		contentDownLoad.setDownloadListener(this);
		contentDownLoad.startDownload();
	}
	
	/**
	 *单聊和群聊标记
	 */
	private int chatType;
	/**
	 * Only the read-receipt footer in getView reads chatType. Values 1 and 2 use group-style
	 * unread counts, and any other value uses the single-chat read flag.
	 */
	public void initChattype(int chatType){
		this.chatType = chatType;
	}
	
	/**
	 * Bitmaps whose soft reference was already cleared come back null and are skipped. isRecycled
	 * guards against recycling one twice. After this call contentDownLoad is null and the player
	 * is stopped, so the adapter should not bind rows afterwards.
	 */
	public void onDestroy()
	{
		for(SoftReference<Bitmap> softReference : imageCache.values())
		{
			Bitmap bm = softReference.get();
			if(bm != null && !bm.isRecycled())
			{
				bm.recycle();
			}
		}
		System.gc();
		imageCache.clear();
		if(contentDownLoad != null){
			contentDownLoad.stopDownload();
		}
		contentDownLoad = null;
		if (voicePlayer != null) {
			voicePlayer.stop();
		}
	}
	
	/**
	 * Flag 2 rows take odd types with right-side layouts, and flag 1 rows take even types with
	 * left-side layouts. For example, content 1 with flag 1 gives 4, and content 7 with flag 2
	 * gives 9. Contents 100 and 201–207 are mapped only for flag 1. Any other combination,
	 * including an unknown flag, falls through to 0.
	 */
	@Override  
    public int getItemViewType(int position)  
    {
		int type = 0;
		
		ChatContentModel model = getItem(position);
		
		if(model.getFromToFlag() == 2)
		{
			// Content types 0 and 50 share the text layout. getView later separates type 50 and
			// revoked (msgType 50) messages from ordinary text.
			if(model.getContenttype() == 0 || model.getContenttype() == 50)
			{
				type = 1;
			}
			else if(model.getContenttype() == 1)
			{
				type = 3;
			}
			else if(model.getContenttype() == 2)
			{
				type = 5;
			}
			else if(model.getContenttype() == 4)
			{
				type = 7;
			}
			else if(model.getContenttype() == 7)
			{
				type = 9;
			}
			else if(model.getContenttype() == 3)
			{
				type = 13;
			}
		}
		else if(model.getFromToFlag() == 1)
		{
			if(model.getContenttype() == 0 || model.getContenttype() == 50)
			{
				type = 2;
			}
			else if(model.getContenttype() == 1)
			{
				type = 4;
			}
			else if(model.getContenttype() == 2)
			{
				type = 6;
			}
			else if(model.getContenttype() == 4)
			{
				type = 8;
			}
			else if(model.getContenttype() == 7)
			{
				type = 10;
			}
			else if(model.getContenttype() == 100)
			{
				type = 11;
			}
			else if(model.getContenttype() == 3)
				type = 14;
			else if(model.getContenttype() == 205){
				type = 16;
			}else if (model.getContenttype() == 201){
				type = 17;
			}else if (model.getContenttype() == 204){
				type = 18;
			}else if (model.getContenttype() == 206){
				type = 19;
			}else if (model.getContenttype() == 203){
				type = 20;
			}else if (model.getContenttype() == 207){
				type = 21;
			}else if (model.getContenttype() == 202){
				type = 22;
			}
		}
        return type;
    } 
	
	/**
	 * ListView requires every value returned by getItemViewType to lie in 0..count-1. The highest
	 * type returned is 22, so 23 is the smallest count that satisfies this.
	 */
	@Override
	public int getViewTypeCount(){
		return 23;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Type 0 skips all inflation and binding, and convertView is returned exactly as passed
		// in.
		int msgtype = getItemViewType(position);
		if(msgtype != 0)
		{
			ChatItemHolder chatItemHolder = null;
			ChatItemNoticeHolder  noticeHolder = null;
			// A recycled convertView is only ever handed back for the same view type, so the tag
			// set here always matches the holder class that the reuse branch casts it to.
			if(convertView == null){
				
				if(msgtype == 1)
					convertView = mInflater.inflate(R.layout.im_chat_item_right_text, null);
				else if(msgtype == 3)
					convertView = mInflater.inflate(R.layout.im_chat_item_right_image, null);
				else if(msgtype == 5)
					convertView = mInflater.inflate(R.layout.im_chat_item_right_voice, null);
				else if(msgtype == 7)
					convertView = mInflater.inflate(R.layout.im_chat_item_right_attach, null);
				else if(msgtype == 9)
					convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext, null);
				else if(msgtype == 11)
					convertView = mInflater.inflate(R.layout.im_chat_item_notice, null);
				else if(msgtype == 13)
					convertView = mInflater.inflate(R.layout.im_chat_item_right_video, null);
				else if(msgtype == 2)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_text, null);
				else if(msgtype == 4)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_image, null);
				else if(msgtype == 6)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_voice, null);
				else if(msgtype == 8)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_attach, null);
				else if(msgtype == 10)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext, null);
				else if(msgtype == 14){
					convertView = mInflater.inflate(R.layout.im_chat_item_left_video, null);
				}
				else if(msgtype == 12)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_image_text_list, null);
				else if(msgtype == 15)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_singleimgtext, null);
				else if(msgtype == 16)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_conference, null);
				else if(msgtype == 17)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
				else if(msgtype == 18)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
				else if(msgtype == 19)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
				else if(msgtype == 20)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
				else if(msgtype == 21)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_conference, null);
				else if(msgtype == 22)
					convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
					// The holder is chosen after inflation. Types 16 and 21 share the invitation
					// holder, 17–20 and 22 share the modify holder, and every other type, in
					// practice 11, gets the notice holder.
					if(msgtype == 1 || msgtype == 2 || msgtype == 9 || msgtype == 10)
					{
						chatItemHolder = new ChatItemTextHolder(convertView);
						convertView.setTag(chatItemHolder);
					}
					else if(msgtype == 3 || msgtype == 4)
					{
						chatItemHolder = new ChatItemImageHolder(convertView);
						convertView.setTag(chatItemHolder);
					}
					else if(msgtype == 5 || msgtype == 6)
					{
						chatItemHolder = new ChatItemVoiceHolder(convertView);
						convertView.setTag(chatItemHolder);
					}
					else if(msgtype == 7 || msgtype == 8)
					{
						chatItemHolder = new ChatItemAttachHolder(convertView);
						convertView.setTag(chatItemHolder);
					}
					else if(msgtype == 13||msgtype == 14)
					{
						chatItemHolder = new ChatItemVideoHolder(convertView);
						convertView.setTag(chatItemHolder);
					}
					else if(msgtype == 12)
					{
						chatItemHolder = new ChatItemImageTextHolder(convertView);
						convertView.setTag(chatItemHolder);
					}else if(msgtype == 15){
						chatItemHolder = new ChatItemSingleImageTextHolder(convertView);
						convertView.setTag(chatItemHolder);
					}else if(msgtype == 16 || msgtype == 21){//发起会议和会议开始通知
						chatItemHolder = new ChatItemConferenceInvitationHolder(convertView);
						convertView.setTag(chatItemHolder);
					}else if(msgtype == 17||msgtype == 18||msgtype == 19||msgtype == 20||msgtype == 22){//会议信息变更，自己取消会议，自己退出会议,移除会议
						chatItemHolder = new ChatItemConferenceModifyHolder(convertView);
						convertView.setTag(chatItemHolder);
					}else{
						noticeHolder = new ChatItemNoticeHolder(convertView);
						convertView.setTag(noticeHolder); 
					}
			}else{
				// On reuse only type 11 keeps a ChatItemNoticeHolder tag. Every other type was
				// tagged with a ChatItemHolder subclass, so this cast holds.
				if(msgtype == 11){
					noticeHolder = (ChatItemNoticeHolder) convertView.getTag();
				}else{
					chatItemHolder = (ChatItemHolder) convertView.getTag();
				}
			}
			
			ChatContentModel contentModel = getItem(position);
			if(msgtype != 11){
				// The avatar view's tag holds the sender's user id, which albumOnClick converts
				// back to an int to open the contact page.
				showUserAlbum(contentModel, chatItemHolder,msgtype);
				chatItemHolder.getIvUserAlbum().setTag(contentModel.getUserid());
				chatItemHolder.getIvUserAlbum().setOnClickListener(albumOnClick);
				chatItemHolder.getTvUserName().setText(contentModel.getUsername());
				// An empty chat date hides the date header, for example for messages grouped under
				// an earlier header. The text is still set, so a recycled row never shows a stale
				// date.
				if(!"".equals(contentModel.getChatdate()))
				{
					chatItemHolder.getTvChatDate().setVisibility(View.VISIBLE);
				}
				else
				{
					chatItemHolder.getTvChatDate().setVisibility(View.GONE);
				}
				chatItemHolder.getTvChatDate().setText(contentModel.getChatdate());
			}else if (msgtype == 11){
				if(!"".equals(contentModel.getChatdate())){
					noticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
				}else{
					noticeHolder.getTvChatDate().setVisibility(View.GONE);
				}
				noticeHolder.getTvChatDate().setText(contentModel.getChatdate());
			}
			
			// Odd types are this user's own messages. Both send indicators are hidden first so a
			// recycled row drops its old state. Then sendflag 1 or 4 shows the progress spinner, 2
			// shows the status icon, and other values leave both hidden.
			if(msgtype == 1 || msgtype == 3 || msgtype == 5 || msgtype == 7 || msgtype == 9 || msgtype == 13)  // 发送
			{
				chatItemHolder.getSendProgress().setVisibility(View.GONE);
				chatItemHolder.getIvSendStatus().setVisibility(View.GONE);
				if(contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4)
				{
					chatItemHolder.getSendProgress().setVisibility(View.VISIBLE);
				}
				else if(contentModel.getSendflag() == 2)
				{
					chatItemHolder.getIvSendStatus().setVisibility(View.VISIBLE);
				}
			}
			// The message content is JSON that is parsed into an invitation model. The accept
			// state comes from the local conference table for the logged-in user, and 1 hides the
			// accept marker.
			if(msgtype == 16){
				ChatItemConferenceInvitationHolder tHolder = (ChatItemConferenceInvitationHolder) chatItemHolder;
				ChatConfInvitationModel confInvitation = ConfConent2Json.getConfInvitation(contentModel.getContent());
				tHolder.getConfNoticIcon().setImageResource(R.drawable.conference_invite_image);
				int accept = ConferenceDAO.getInstance().getIsAccept(confInvitation.getConfId(),ECloudApp.i().getLoginInfo().getUserid());
				if(accept == 1){
					tHolder.getConfAccept().setVisibility(View.GONE);
				}else{
					tHolder.getConfAccept().setVisibility(View.VISIBLE);
				}
				
				tHolder.getConfTitle().setText(confInvitation.getTitle());
				String userName = "";
				// inviteType 0 labels the inviter's name as the initiator, and any other value
				// labels it as an inviter. The name is looked up locally from the inviter id.
				if(confInvitation.getInviteType() == 0){
					userName = "发起人：" + ChatDAO.getInstance().getUsername(confInvitation.getInviteId());
					
				}else{
					userName = "邀请人：" + ChatDAO.getInstance().getUsername(confInvitation.getInviteId());
				}
				tHolder.getConfPublishUserName().setText(userName);
				
				// confType 0 is treated as an in-person meeting: the online marker is hidden, and
				// the location line appears only when the location string is non-empty. Every
				// other confType shows the online marker and hides the address.
				if(confInvitation.getConfType() == 0){
					tHolder.getConfOnline().setVisibility(View.GONE);
					if(!confInvitation.getLocation().isEmpty()){
						tHolder.getConfPublishAddress().setVisibility(View.VISIBLE);
						tHolder.getConfPublishAddress().setText("地点：" + confInvitation.getLocation());
					}else{
						tHolder.getConfPublishAddress().setVisibility(View.GONE);
					}
				}else{
					tHolder.getConfPublishAddress().setVisibility(View.GONE);
					tHolder.getConfOnline().setVisibility(View.VISIBLE);
				}
				
				String time = "";
				// The same start time is formatted twice, once as a date and once as hours and
				// minutes, and the two are joined with two spaces. Invitations never show a
				// duration, so that view is hidden.
				time += "时    间：" + UtilsForConferenceList.getDateTimeByMillisecond(confInvitation.getStartTime() + "", "yyyy-MM-dd");
				time += "  " + UtilsForConferenceList.getDateTimeByMillisecond(confInvitation.getStartTime() + "", "HH:mm");
				tHolder.getConfTimeData().setText(time);
				tHolder.getConfContinuedTime().setVisibility(View.GONE);
				// Click opens the conference or syncs it first. Long press passes the stored
				// accept state, isCreator false and the inviter id, which the menu's reply entry
				// uses as the chat target.
				tHolder.getLl_main().setOnClickListener(new ConferenceClickListener(confInvitation.getConfId()));
				tHolder.getLl_main().setOnLongClickListener(new ConerenceOnLongClickListener(confInvitation.getConfType() , accept, false,confInvitation.getConfId(),confInvitation.getInviteId()));
			}else if(msgtype == 17){//会议修改
				ChatItemConferenceModifyHolder mHolder = (ChatItemConferenceModifyHolder) chatItemHolder;
				// The raw chat content is the fallback text. It is replaced only when both start
				// times are non-zero (a time change) or both places are non-null (a place change),
				// and time changes take priority.
				mHolder.getConfContent().setText(contentModel.getChatContent());
				ChatConfModifyModerl confModifyModerl = ConfConent2Json.getConfModifyModerl(contentModel.getContent());
				// The creator id from the local conference table names who made the change and is
				// captured by the reply button below.
				int userId = ConferenceDAO.getInstance().getConferenceCreator(confModifyModerl.getConfId());
				String userName = chatDao.getUsername(userId);
				if(!(confModifyModerl.getNewStartTime() == 0) && !(confModifyModerl.getOldStartTime() == 0)){
					String newTime = confModifyModerl.getNewStartTime()+"";
					String oldTime = confModifyModerl.getOldStartTime()+"";
					String oldYear_Time = UtilsForConferenceList.getDateTimeByMillisecond(newTime, "yyyy-MM-dd");
					String newYear_Time = UtilsForConferenceList.getDateTimeByMillisecond(oldTime, "yyyy-MM-dd");
					if (oldYear_Time.equals(newYear_Time)) {
						
					} else {
						oldYear_Time = UtilsForConferenceList.getDateTimeByMillisecond(oldTime, "yyyy-MM-dd") + "  ";
						newYear_Time = UtilsForConferenceList.getDateTimeByMillisecond(newTime, "yyyy-MM-dd") + "  ";
					}
					StringBuilder builder = new StringBuilder();
					// The duration is (new end − new start) / 60 passed to getMeetingLength. For
					// example, a difference of 5400 gives 90. The date strings computed just above
					// are not used in this text.
					builder.append(userName).append("已把“").append(confModifyModerl.getNewTitle()).append("”会议时间调整为:")
					.append(UtilsForConferenceList.getDateTimeByMillisecond(confModifyModerl.getNewStartTime()+"", "yyyy-MM-dd HH:mm"))
					.append(" (时长")
					.append(UtilsForConferenceList.getMeetingLength(
							(confModifyModerl.getNewEndTime() - confModifyModerl.getNewStartTime()) / 60)).append(")。");
					mHolder.getConfContent().setText(builder.toString());
				}else if(!(confModifyModerl.getOldPlace() == null) && !(confModifyModerl.getNewPlace() == null)){
					StringBuilder builder = new StringBuilder();
					builder.append(userName).append("已把“").append(confModifyModerl.getNewTitle()).append("”会议")
					.append( "会议地点由“").append(confModifyModerl.getOldPlace()).append( "”改为“")
					.append(confModifyModerl.getNewPlace()).append("”。");
					mHolder.getConfContent().setText(builder.toString());
				}
				mHolder.getConfSee().setOnClickListener(new ConferenceClickListener(confModifyModerl.getConfId()));
				// Reply opens a one-to-one chat (chattype 0) with the conference creator, using
				// the creator's id as chatid and the locally stored name as subject.
				mHolder.getConfReply().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    Intent intent = new Intent(mContext,ChatActivity.class);
					    intent.putExtra("chatid", userId + "");
					    intent.putExtra("subject", ChatDAO.getInstance().getUsername(userId));
					    intent.putExtra("chattype", 0);
					    mContext.startActivity(intent);
						//发回复
						
					}
				});
				
			}else if(msgtype == 18){//取消会议
				
				// Cancel rows hide both buttons. The start time is looked up locally by conference
				// id instead of being read from the message. Text size 16 and black color are
				// applied only on this path.
				ChatItemConferenceModifyHolder mHolder = (ChatItemConferenceModifyHolder) chatItemHolder;
				ChatConferenceCancelModel cancelModel = ConfConent2Json.getCancelModel(contentModel.getContent());
				mHolder.getConfSee().setVisibility(View.GONE);
				mHolder.getConfReply().setVisibility(View.GONE);
				String userName = chatDao.getUsername(cancelModel.getHandlers());
				StringBuilder builder = new StringBuilder();
				builder.append(userName).append("已取消“").append(cancelModel.getConfTitle()).append("”会议(")
				.append("开始时间："+UtilsForConferenceList.getDateTimeByMillisecond(ConferenceDAO.getInstance().getConfStartTime(cancelModel.getConfId())+"", "yyyy-MM-dd HH:mm"))
				.append("）。");
				mHolder.getConfContent().setTextSize(16);
				mHolder.getConfContent().setTextColor(mContext.getResources().getColor(R.color.black));
				mHolder.getConfContent().setText(builder.toString());
			}else if(msgtype == 19){//退出会议
				
				ChatItemConferenceModifyHolder mHolder = (ChatItemConferenceModifyHolder) chatItemHolder;
				// Quit rows reuse the cancel model. The handlers field is the user who left, and
				// it is resolved to a name through ChatDAO.
				ChatConferenceCancelModel cancelModel = ConfConent2Json.getCancelModel(contentModel.getContent());
				mHolder.getConfSee().setVisibility(View.GONE);
				mHolder.getConfReply().setVisibility(View.GONE);
				String userName = chatDao.getUsername(cancelModel.getHandlers());
				StringBuilder builder = new StringBuilder();
				builder.append(userName).append("已退出“").append(cancelModel.getConfTitle()).append("”会议。");
				mHolder.getConfContent().setText(builder.toString());
				
			}else if(msgtype == 20){//移除会议
				
				ChatItemConferenceModifyHolder mHolder = (ChatItemConferenceModifyHolder) chatItemHolder;
				// Removal rows also use the cancel model. Here handlers is the user who removed
				// the reader, so the text addresses the reader directly.
				ChatConferenceCancelModel cancelModel = ConfConent2Json.getCancelModel(contentModel.getContent());
				mHolder.getConfSee().setVisibility(View.GONE);
				mHolder.getConfReply().setVisibility(View.GONE);
				String userName = chatDao.getUsername(cancelModel.getHandlers());
				StringBuilder builder = new StringBuilder();
				builder.append("您已被").append(userName).append("移出“").append(cancelModel.getConfTitle()).append("”会议。");
				mHolder.getConfContent().setText(builder.toString());
				
			}else if(msgtype == 21){//会议开始
				
				ChatItemConferenceInvitationHolder tHolder = (ChatItemConferenceInvitationHolder) chatItemHolder;
				// Start notices parse their own model. Unlike invitations, the location line is
				// shown for in-person meetings even when the location is empty.
				ChatConfStartNoticModel chatConfStartNoticModel = ConfConent2Json.getConfStartNtoic(contentModel.getContent());
				if(chatConfStartNoticModel.getConfType() == 0){
					tHolder.getConfOnline().setVisibility(View.GONE);
					tHolder.getConfPublishAddress().setVisibility(View.VISIBLE);
					tHolder.getConfPublishAddress().setText("地点：" + chatConfStartNoticModel.getLocation());
				}else{
					tHolder.getConfOnline().setVisibility(View.VISIBLE);
					tHolder.getConfPublishAddress().setVisibility(View.GONE);
				}
				tHolder.getConfTitle().setText(chatConfStartNoticModel.getTitle());
				String userName = "";
				tHolder.getConfNoticIcon().setImageResource(R.drawable.conference_notice_image);
				// The creator is read from the local conference table by id. The name comes from
				// OrganizationDAO here, whereas other conference rows use ChatDAO.
				int userId = ConferenceDAO.getInstance().getConferenceCreator(chatConfStartNoticModel.getConfId());
				userName = dao.getEmployeeName(userId);
				tHolder.getConfPublishUserName().setText("发起人：" + userName);
				
				int continuedTime = chatConfStartNoticModel.getTime();
				int startTime = chatConfStartNoticModel.getStartTime();
				String time = "";
				String timeSize = "";
				time += "时   间：" + UtilsForConferenceList.getDateTimeByMillisecond(startTime + "", "yyyy-MM-dd");
				time += "  " + UtilsForConferenceList.getDateTimeByMillisecond(startTime + "", "HH:mm") ;
				// A duration of 0 is shown as an in-progress label. Any other value is shown in
				// minutes, for example 45 becomes "45分钟".
				if(continuedTime == 0){
					timeSize = "进行中";
				}else{
					timeSize =  continuedTime+"分钟";
				}
				tHolder.getConfTimeData().setText(time);
				tHolder.getConfContinuedTime().setText(timeSize);
				tHolder.getConfAccept().setVisibility(View.GONE);
				// The creator flag is true only when the logged-in user id equals the stored
				// creator id. Accept is passed as 3, so non-creators get the participant menu and
				// creators get the creator menu.
				boolean isCreater = false;
				if(ECloudApp.i().getLoginInfo().getUserid() == ConferenceDAO.getInstance().getConferenceCreator(chatConfStartNoticModel.getConfId())){
					isCreater = true;
				}
				tHolder.getLl_main().setOnClickListener(new ConferenceClickListener(chatConfStartNoticModel.getConfId()));
				tHolder.getLl_main().setOnLongClickListener(new ConerenceOnLongClickListener(chatConfStartNoticModel.getConfType(),3, isCreater,chatConfStartNoticModel.getConfId(),ECloudApp.i().getLoginInfo().getUserid()));
			}else if(msgtype == 22){//转发会议参会人数已达上限
				
				ChatItemConferenceModifyHolder mHolder = (ChatItemConferenceModifyHolder) chatItemHolder;
				// The over-limit notice only needs the title, so the cancel model is parsed just
				// for that. Both buttons are hidden as with the other one-line notices.
				ChatConferenceCancelModel model = ConfConent2Json.getCancelModel(contentModel.getContent());
				mHolder.getConfSee().setVisibility(View.GONE);
				mHolder.getConfReply().setVisibility(View.GONE);
				StringBuilder builder = new StringBuilder();
				builder.append("您转发的会议“").append(model.getConfTitle()).append("”参会人数已经上限，无法转发。");
				mHolder.getConfContent().setText(builder.toString());
				
			}else if(msgtype == 1 || msgtype == 2)  // 文本消息
			{
				ChatItemTextHolder holder1 = (ChatItemTextHolder) chatItemHolder;
				// Received text rows never show the receipt icon, and its listener is cleared so a
				// recycled row keeps no old handler.
				if(msgtype == 2){
				    holder1.getIvReceipt().setVisibility(View.GONE);
				    holder1.getIvReceipt().setOnClickListener(null);
                }
				
				// A revoked message (msgType 50) hides its bubble, the left container for flag 1
				// or the right one for flag 2, and shows the content as a revoke notice line
				// instead.
				if(contentModel.getMsgType() == 50) {
				    if(contentModel.getFromToFlag() == 1){
	                    holder1.getChatitemly().setVisibility(View.GONE);
	                    holder1.getTvChatRevoke().setText(contentModel.getContent());
	                    holder1.getTvChatRevoke().setVisibility(View.VISIBLE);
	                }else if(contentModel.getFromToFlag() == 2){
	                    holder1.getChatitemrl().setVisibility(View.GONE);
	                    holder1.getTvChatRevoke().setText(contentModel.getContent());
	                    holder1.getTvChatRevoke().setVisibility(View.VISIBLE);
	                }
				}else if(contentModel.getContenttype() == 50) {
				    // 撤回类型不显示内容
                 } else
				{
				    showTextMessage(contentModel, holder1.getTvChatContent());
				}
			} 
			else if(msgtype == 9 || msgtype == 10)  // 长文本消息
			{
				ChatItemTextHolder holder1 = (ChatItemTextHolder) chatItemHolder;
	    		// The spinner starts hidden and is shown again only if a download is about to be
	    		// queued. This keeps a recycled row from keeping another message's spinner.
	    		holder1.getIvloadingBar().setVisibility(View.GONE);  
	    		if(msgtype == 10){
	    			// sendflag 100 marks an earlier failed download. The row shows the retry icon
	    			// and waits for a tap instead of downloading on every bind.
	    			if(contentModel.getSendflag() == 100){
	    				holder1.getIvDownloadStatus().setVisibility(View.VISIBLE);
	        			holder1.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
	    			}
	    			holder1.getIvReceipt().setVisibility(View.GONE);
	    			// Binding a received long-text row writes receipt flag 2 to the database for
	    			// that message. This happens on every bind, not only the first.
	    			chatDao.updateReceiptFlag(String.valueOf(contentModel.getId()), 2);
	    		}
	    		// An empty local path together with a remote URL means the text is still on the
	    		// server. The text view is cleared and the download is queued, and onComplete
	    		// later fills the content.
	    		if(TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl()))
	    		{
	    			holder1.getTvChatContent().setText("");
	    			if(contentModel.getSendflag() != 100){
	    				holder1.getIvloadingBar().setVisibility(View.VISIBLE);
	    				downloadChatContent(contentModel);
	    			}
	    		}
	    		else
	    		{
	    			showLongTextMessage(contentModel, holder1.getTvChatContent());
	    		}
			}
			else if(msgtype == 3 || msgtype == 4) // 图片消息
			{
				ChatItemImageHolder holder1 = (ChatItemImageHolder) chatItemHolder;
				
				if(contentModel.getMsgType() == 50) {
				    holder1.getReceiptMessageIcon().setVisibility(View.GONE);
				    if(contentModel.getFromToFlag() == 1){
	                    holder1.getChatitemly().setVisibility(View.GONE);
	                    holder1.getTvChatRevoke().setText(contentModel.getContent());
	                    holder1.getTvChatRevoke().setVisibility(View.VISIBLE);
	                }else if(contentModel.getFromToFlag() == 2){
	                    holder1.getChatitemrl().setVisibility(View.GONE);
	                    holder1.getTvChatRevoke().setText(contentModel.getContent());
	                    holder1.getTvChatRevoke().setVisibility(View.VISIBLE);
	                }
				} else{
				    // The image spinner starts hidden. Sent rows hide their transfer overlays, and
				    // received rows show the retry icon only for sendflag 100.
				    holder1.getIvloadingBar().setVisibility(View.GONE);   
	        		if(msgtype == 3){
	        			holder1.getIvImageIcoNomal().setVisibility(View.GONE);
	        			holder1.getIvImageTrans().setVisibility(View.GONE);
	        			holder1.getTvImageProgress().setVisibility(View.GONE);
	        		}else{
	        			holder1.getIvDownloadStatus().setVisibility(View.GONE);
	        			if(contentModel.getSendflag() == 100){
	        				holder1.getIvDownloadStatus().setVisibility(View.VISIBLE);
	        				holder1.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
	                	}
	        		}
	        		if(TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl()))
	        		{
	        			// A placeholder is drawn and the model is flagged as a thumbnail before
	        			// queuing. The handler replaces the placeholder once the file arrives.
	        			holder1.getIvImageIco().setImageResource(R.drawable.default_image_icon);
	        			contentModel.setIsthumbnail(1);
	        			if(contentModel.getSendflag() != 100){
	        				holder1.getIvloadingBar().setVisibility(View.VISIBLE);
	        				downloadChatContent(contentModel);
	        			}
	        		}
	        		else
	        		{
	        			showImageMessage(contentModel, holder1);
	        		}
				}
			}
			else if(msgtype == 13 || msgtype == 14) // 视频消息
			{
				final ChatItemVideoHolder holder1 = (ChatItemVideoHolder) chatItemHolder;
				holder1.getIvloadingBar().setVisibility(View.GONE); 
				if(msgtype == 13){
					holder1.getIvImageTrans().setVisibility(View.GONE);
					holder1.getTvImageProgress().setVisibility(View.GONE);
				}else{
					holder1.getIvDownloadStatus().setVisibility(View.GONE);
					if(contentModel.getSendflag() == 100){
						holder1.getIvDownloadStatus().setVisibility(View.VISIBLE);
						holder1.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
                	}
				}
				
				// Same rule as images: a remote URL with no local path queues the download unless
				// it failed before. Otherwise the cached or decoded first frame is shown.
				if(TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl()))
        		{
					contentModel.setIsthumbnail(1);
        			if(contentModel.getSendflag() != 100){
        				holder1.getIvloadingBar().setVisibility(View.VISIBLE);
        				downloadChatContent(contentModel);
        			}
        		}
        		else
        		{
        			this.showVideoImage(contentModel, holder1);
        		}
				// The two-argument listener is used so the click handler can show this row's
				// spinner when a video download starts from the network dialog.
				holder1.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel,holder1));
			}
			else if(msgtype == 5 || msgtype == 6)  // 语音消息
			{
				ChatItemVoiceHolder holder1 = (ChatItemVoiceHolder) chatItemHolder;
				// The label is the clip length followed by a double quote. The padding is length ×
				// 2 + 30 px, for example 10 gives 50 px, so longer clips draw wider bubbles. Sent
				// rows pad on the right and received rows on the left.
				holder1.getTvVoiceSize().setText(contentModel.getAttachmentSize() + "\"");
	    		TextView tvVoiceSize = holder1.getTvVoiceSize();
	    		if(msgtype == 5){
	    			tvVoiceSize.setPadding(tvVoiceSize.getPaddingLeft(), 
							tvVoiceSize.getPaddingTop(), contentModel.getAttachmentSize() * 2 + 30, 
							tvVoiceSize.getPaddingBottom());
	    		}
	    		else if(msgtype == 6)
	    		{
	    			holder1.getIvDownloadStatus().setVisibility(View.GONE);
	    			holder1.getIvloadingBar().setVisibility(View.GONE);
	    			if(contentModel.getSendflag() == 100){
	    				holder1.getIvDownloadStatus().setVisibility(View.VISIBLE);
	    				holder1.getIvNewFlag().setVisibility(View.GONE);
	        			holder1.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
	    			}else{
	    				// listenflag 1 hides the unread dot. VoiceClick sets it to 1 in both the
	    				// model and the database when playback starts.
	    				int listenflag = contentModel.getListenflag();
	    				holder1.getIvNewFlag().setVisibility(listenflag == 1 ? View.GONE:View.VISIBLE);
	    			}
					tvVoiceSize.setPadding(contentModel.getAttachmentSize() * 2 + 30, 
							tvVoiceSize.getPaddingTop(), tvVoiceSize.getPaddingRight(), 
							tvVoiceSize.getPaddingBottom());
					if(contentModel.getSendflag() != 100 && TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())){
						holder1.getIvloadingBar().setVisibility(View.VISIBLE);
						downloadChatContent(contentModel);
					}
	    		}
	    		// The click listener is set only when a local file path exists. Otherwise it is
	    		// cleared, so a recycled row cannot play the previous message's audio.
	    		if(!TextUtils.isEmpty(contentModel.getAttachment())){
	    			holder1.getVoiceLayout().setOnClickListener(new VoiceClick(contentModel));
	    		}else{
	    			holder1.getVoiceLayout().setOnClickListener(null);
	    		}
			}
			else if(msgtype == 7 || msgtype == 8)  // 附件
			{
				ChatItemAttachHolder holder1 = (ChatItemAttachHolder) chatItemHolder;
				if(contentModel.getMsgType() == 50) {
				    holder1.getReceiptMessageIcon().setVisibility(View.GONE);
				    if(contentModel.getFromToFlag() == 1){
	                    holder1.getChatitemly().setVisibility(View.GONE);
	                    holder1.getTvChatRevoke().setText(contentModel.getContent());
	                    holder1.getTvChatRevoke().setVisibility(View.VISIBLE);
	                }else if(contentModel.getFromToFlag() == 2){
	                    holder1.getChatitemrl().setVisibility(View.GONE);
	                    holder1.getTvChatRevoke().setText(contentModel.getContent());
	                    holder1.getTvChatRevoke().setVisibility(View.VISIBLE);
	                }
				} else if(contentModel.getContenttype() != 50) {
				    String name = contentModel.getAttachmentName();
				    
		    		// Sizes are bytes / 1024 as KB, switching to MB once above 1024 KB. For
		    		// example, 3,145,728 bytes gives 3072 KB and "(3.00M)". The "#.00" pattern
		    		// drops the leading zero, so 512 bytes shows as "(.50KB)".
		    		DecimalFormat df = new DecimalFormat("#.00");
		    		float size = (Float.valueOf(contentModel.getAttachmentSize()) / 1024);
		    		
		    		holder1.getTvAttachmentDesc().setText(name);
		    		if(size > 1024)
		    		{
		    			holder1.getTvAttachmentDesc().append("(" + df.format(size / 1024) + "M)");
		    		}
		    		else
		    		{
		    			holder1.getTvAttachmentDesc().append("(" + df.format(size) + "KB)");
		    		}
		    		// The attachment_ok icon marks a file already on local storage. Either way the
		    		// same click handler decides whether to download or open it.
		    		if(!TextUtils.isEmpty(contentModel.getAttachment())){
		    			holder1.getIvAttachmentIco().setImageResource(R.drawable.attachment_ok);
		    		}else{
		    			holder1.getIvAttachmentIco().setImageResource(R.drawable.attachment);
		    		}
		    		holder1.getIvAttachmentIco().setOnClickListener(new AttachmentClick(contentModel));
				}
			}
			 else if(msgtype == 12)  // 多条图文混排
				{
	    			ChatItemImageTextHolder holder1 = (ChatItemImageTextHolder) chatItemHolder;
					ArrayList<Article> articles = RobotMessage.parseImageTxtArgs(contentModel.getContent());
					
					// A new nested adapter is built on every bind. mListView then measures the
					// inner list so it takes its full height inside the outer row, which the outer
					// ListView would not otherwise allow.
					MutiImageTextAdapter adapter = new MutiImageTextAdapter(articles,getContext());
					
					holder1.getListview().setAdapter(adapter);
					
					mListView mlv=new mListView(mContext);
					mlv.setListViewHeightBasedOnChildren(holder1.getListview());
				}
		else if (msgtype == 15) { // 单图文混排
			// The options are rebuilt on every bind. resetViewBeforeLoading clears a recycled
			// image first, and both memory and disk caching are on, so repeated binds reuse loaded
			// images.
			DisplayImageOptions options = new DisplayImageOptions.Builder() // 显示图片的设置
					.resetViewBeforeLoading(true).cacheOnDisc(true) // 是否缓存硬盘
					.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
					.displayer(new FadeInBitmapDisplayer(300)) // 图片加载好后渐入的动画时间
					.build();

			final ChatItemSingleImageTextHolder holder1 = (ChatItemSingleImageTextHolder) chatItemHolder;
			holder1.getTvChatContent().setText(contentModel.getAttachmentName());
			holder1.getTvChatTitle().setText(contentModel.getContent());
			System.out.println("contentModel.getAttachment()===>"
					+ contentModel.getAttachment());
			// For this type the attachment field is handed to ImageLoader as the image URI, and
			// the attachment URL is the link that the click opens.
			ImageLoader.getInstance().displayImage(
					contentModel.getAttachment(), holder1.getTvChatImage(), options);
			holder1.getchatContentCell().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The click opens the attachment URL with ACTION_VIEW, so whichever
							// app handles that URI scheme receives it.
							String url = contentModel.getAttachmentUrl();
							Intent it = new Intent();
							it.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(url);
							it.setData(content_url);
							mContext.startActivity(it);
						}
					});
		}
		
	    // The footer appears for msgType 1 messages, which use count-based labels, and for
	    // messages with receipt 1 or 2. Revoked messages hide the receipt icon but keep the footer
	    // text.
	    if(contentModel.getMsgType() == 1 || contentModel.getReceipt() == 1 || contentModel.getReceipt() == 2){//是否已读
	    	chatItemHolder.getYhbyView().setVisibility(View.VISIBLE);
	    	if(contentModel.getMsgType() == 50) {
	    		chatItemHolder.getReceiptMessageIcon().setVisibility(View.GONE);
	    	}else{
	    		chatItemHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
	    	}
	    	if(contentModel.getFromToFlag() == 1){
	    		// On received rows, receipt 0 shows the pending-receipt label and any other value
	    		// shows the read label.
	    		if (contentModel.getReceipt() == 0) {
	    			chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_receipt));
	    		}else {
	    			chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.readed));
				}
	    	}
	    	if(contentModel.getFromToFlag() == 2){
	    		if(chatType == 1 || chatType == 2){
	    			if(contentModel.getMsgType() == 1){
	    				// In group chats, msgType 1 shows the label followed by three spaces and
	    				// the count. For receipt messages, a count of "0" means everyone has read
	    				// it; otherwise the count is prefixed to the unread label.
	    				chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby) + "   " + contentModel.getYhbyCount());
	    			}else if(contentModel.getReceipt() == 1){//已阅读回执
	    				if(contentModel.getYhbyCount().equals("0")){
	    					chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_all));
	    				}else{
	    					chatItemHolder.getYhbyView().setText(contentModel.getYhbyCount() + mContext.getResources().getString(R.string.unread_receipt));
	    				}
	    			}
	    		}else{
	    			// In single chat the footer shows the read text when readflag is 1 and the unread text otherwise.
	    			if(contentModel.getReadflag() == 1){//已阅读
		    			if(contentModel.getMsgType() == 1){
		    				chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby));
		    			}else if(contentModel.getReceipt() == 1){//已阅读回执
		    				chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.readed));
		        		}
	    			}else{
		    			if(contentModel.getMsgType() == 1){
		        			chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread_yhby));
		        		}else if(contentModel.getReceipt() == 1){
		        			chatItemHolder.getYhbyView().setText(mContext.getResources().getString(R.string.unread));
		        		}
	    			}
	    		}
	    	}
	    }else{
	    	// The notice holder has no footer, so type 11 is skipped. The null check covers
	    	// layouts whose holder has no footer view.
	    	if(msgtype != 11){
	    		if(chatItemHolder.getYhbyView() != null){
	    			chatItemHolder.getReceiptMessageIcon().setVisibility(View.GONE);
	    			chatItemHolder.getYhbyView().setVisibility(View.GONE);
	    		}
	    	}
	    }
	    
		}
		return convertView;
	}
	
	@SuppressLint("NewApi")
    private Bitmap getFirstFrame(String videoPath) {
		Bitmap bmRet = null;
		File f = new File(videoPath);
		if(f.exists()){
			MediaMetadataRetriever media = new MediaMetadataRetriever();  
			try {
	        media.setDataSource(videoPath);
	        bmRet = media.getFrameAtTime();
			} finally {
				try {
					media.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        return bmRet;
    }
	
	/**
	 * Synchronized on the adapter because it shares imageCache with the video-end callback. The
	 * player view is hidden first, so the row returns to thumbnail mode even if it was playing.
	 */
	private synchronized void showVideoImage(ChatContentModel contentModel,ChatItemVideoHolder holder1)
	{
		holder1.getChatPlayerView().setVisibility(View.GONE);
		Bitmap bitmap = null;
		if(imageCache.containsKey(contentModel.getAttachment()))
		{
			SoftReference<Bitmap> softReference = imageCache.get(contentModel.getAttachment());
			bitmap = softReference.get();
		}
		if(bitmap == null)
		{
			// The first frame is decoded only for a non-empty path and cached under that path. The
			// download handler stores frames under the same key, so both paths share the result.
			if(!TextUtils.isEmpty(contentModel.getAttachment())){
				bitmap = getFirstFrame(contentModel.getAttachment());
			}
			if(bitmap != null)
			{
				imageCache.put(contentModel.getAttachment(), new SoftReference<Bitmap>(bitmap));
			}
		}
		if(bitmap != null)
		{
			// The ratio is computed in floating point. A 300x1000 frame gives 3.33 and takes the
			// getIvImageIcoNomal branch. Only frames more than three times taller than wide take
			// that branch.
			double rel = (double)bitmap.getHeight()/bitmap.getWidth();
			Log.i("wk",""+rel);
			if(rel>3){
				Log.i("wk","biaozhun3");
				holder1.getIvImageIco().setVisibility(View.GONE);
				holder1.getIvImageIcoNomal().setVisibility(View.VISIBLE);
				holder1.getIvImageIcoNomal().setImageBitmap(bitmap);
			}else{
		    	holder1.getIvImageIcoNomal().setVisibility(View.GONE);
				holder1.getIvImageIco().setVisibility(View.VISIBLE);
				holder1.getIvImageIco().setImageBitmap(bitmap);
			}
		}
		else
		{
			// With no frame, the default icon fills the normal view. The play icon is shown in
			// every case, so the row still looks tappable.
			holder1.getIvImageIco().setImageResource(R.drawable.default_image_icon);
			holder1.getIvImageIco().setVisibility(View.VISIBLE);
		}
		holder1.getVideoPlayerIcon().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Switches the row into inline playback: the thumbnails and play icon are hidden, the stored
	 * local path is played, and the end callback restores the thumbnail through showVideoImage.
	 * The field videoView now points at this row's player.
	 */
	private synchronized void showVideoMessage(final ChatContentModel contentModel,final ChatItemVideoHolder holder1)
	{
		Uri uri = Uri.parse(contentModel.getAttachment());
		
		videoView =  holder1.getChatPlayerView();
		videoView.setVisibility(View.VISIBLE);
		holder1.getIvImageIco().setVisibility(View.GONE);
		holder1.getIvImageIcoNomal().setVisibility(View.GONE);
		holder1.getVideoPlayerIcon().setVisibility(View.GONE);
		videoView.setDataSource(contentModel.getAttachment());
		videoView.play();
		
		videoView.setListener(new TextureVideoView.MediaPlayerListener(){
			@Override
			public void onVideoPrepared() {
				
			}
			@Override
			public void onVideoEnd() {
				showVideoImage(contentModel,holder1);
			}
		});
	}
	
	/**
	 * holder is set only by the two-argument constructor, which getView uses for video rows. The
	 * download branches that show the spinner rely on it.
	 */
	class ChatCellClickListener implements View.OnClickListener
	{
		private ChatContentModel contentModel;
		private ChatItemVideoHolder holder;
		public ChatCellClickListener(ChatContentModel contentModel)
		{
			this.contentModel = contentModel;
		}
		public ChatCellClickListener(ChatContentModel contentModel,ChatItemVideoHolder holder1)
		{
			this.contentModel = contentModel;
			this.holder = holder1;
		}
		@Override
		public void onClick(View v)
		{
			// Robot messages open the image viewer with the local attachment and pass their robot
			// flag as an extra. The checks below still run afterwards.
			if(contentModel.getRobot_flag() == 1) {
				Intent itent=new Intent(mContext,ImageViewActivity.class);
				itent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
				itent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, contentModel.getAttachment());
		    	itent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, contentModel.getId());
		    	itent.putExtra("robot_fiag", contentModel.getRobot_flag());
				mContext.startActivity(itent);
			}
			// When ChatActivity has set isToOther, this click is consumed: the flag is reset and
			// nothing else happens, so the next tap proceeds normally.
			if (ChatActivity.isToOther) {
				ChatActivity.isToOther = false;
				return;
			}else if(contentModel.getRobot_flag() == 0){
				if(contentModel.getContenttype() == 1)
		     	{
		     		if(!TextUtils.isEmpty(contentModel.getAttachment()))
		     		{
		     			Intent itent=new Intent(mContext,ImageViewActivity.class);
		     			itent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
		     			itent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, contentModel.getAttachment());
		     	    	itent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, contentModel.getId());
		     			mContext.startActivity(itent);
		     		}
		     	}
			}
			// Videos need mounted storage. A missing local file starts a download whose form
			// depends on the network: "none" shows a toast, "mobile" asks for confirmation naming
			// the file, and anything else downloads at once.
			if(contentModel.getContenttype() == 3){
				if(!FileHelper.isSDCardMounted())
	    		{
					Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
					return;
	    		}
				if(TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl()))
	    		{
					if(NetworkUtil.isNetworkAvailable().equals("none")){
						Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
						return;
					}else if(NetworkUtil.isNetworkAvailable().equals("mobile")){
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				    	builder.setMessage(String.format(mContext.getResources().getString(R.string.network_type_hint),contentModel.getAttachmentName()));
						builder.setTitle(mContext.getResources().getString(R.string.hint));
						builder.setPositiveButton(mContext.getResources().getString(R.string.ok), 
								new android.content.DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(contentModel.getSendflag() != 100){
											holder.getIvloadingBar().setVisibility(View.VISIBLE);
											downloadChatContent(contentModel);
										}
									}
								});
						builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), 
								new android.content.DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}else{
						if(contentModel.getSendflag() != 100){
							holder.getIvloadingBar().setVisibility(View.VISIBLE);
							downloadChatContent(contentModel);
						}
					}
	    		}else{
	    			// Once the file is local, the click hands the file to an external player
	    			// through the video intent instead of playing it inline.
	    			Intent intent =  OpenFiles.getVideoFileIntent( new File(contentModel.getAttachment()  ) ); 
		    		mContext.startActivity( intent );
	    		}
			}
		}
	}
	
	/**
	 * Re-queues a download after a failure. It does nothing once the file is local or when there
	 * is no remote URL.
	 */
	private  class ReLoadMsgListener implements View.OnClickListener{
    	
    	private ChatContentModel contentModel;
    	
    	public ReLoadMsgListener(ChatContentModel contentModel){
    		this.contentModel = contentModel;
    	}

		@Override
		public void onClick(View v) {
			if(TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl()))
    		{
				int position = getPosition(contentModel);
				int top = listView.getFirstVisiblePosition();
	    		// The row is looked up at child index position - top. When no child exists at
	    		// that index the click returns without queuing a download.
	    		View view = listView.getChildAt(position - top);
	    		if(view == null){
	    			return;
	    		}
	    		ProgressBar pb = (ProgressBar)view.findViewById(R.id.ivloadingBar);
	    		if(pb != null){
	    			pb.setVisibility(View.VISIBLE);  
	    		}
				downloadChatContent(contentModel);
			}
		}
    	
    }
	
	/**
	 * Tapping the playing message stops it. Tapping another message first stops any current
	 * playback, then sets the audio mode, marks the message listened, starts the icon animation
	 * and plays it.
	 */
	private class VoiceClick implements View.OnClickListener
	{
		private ChatContentModel model;
		public VoiceClick(ChatContentModel model)
		{
			this.model = model;
		}
		
		@Override
		public void onClick(View v)
		{
			if(!FileHelper.isSDCardMounted())
    		{
    			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
    			return;
    		}
			File file = new File(model.getAttachment());
			// A missing or zero-length file is rejected with a toast before the player is touched.
			// This covers files removed from storage after download.
			if(!file.exists() || file.length() == 0){
				Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!TextUtils.isEmpty(model.getAttachment()))
    		{
				if(voicePlayer.isPlaySelf(model))
	    		{
		    		stopVoicePlay();
		    		voicePlayer.stop();
	    		}
	    		else
	    		{
	    			// stopVoicePlay runs before voiceContentMode is reassigned below. It therefore
	    			// resets the icon of the previously playing row, and the order must stay this
	    			// way.
	    			if(voicePlayer.isPlaying())
	    			{
	    				stopVoicePlay();
	    	    		voicePlayer.stop();
	    			}
	    			// The audioincall preference, false by default, selects MODE_IN_CALL when true
	    			// and MODE_RINGTONE otherwise. Both playback callbacks restore MODE_NORMAL.
	    			boolean audioincall = getContext().getSharedPreferences(getContext().getResources().getString(R.string.packagename), 
	    							Context.MODE_PRIVATE).getBoolean("audioincall", false);
	    			if(audioincall)
	    				am.setMode(AudioManager.MODE_IN_CALL);
	    			else
	    				am.setMode(AudioManager.MODE_RINGTONE);
	    			
	    			voiceContentMode = model;
	    			
	    			// The database and the in-memory model are updated together, so a rebind
	    			// before the list reloads still hides the unread dot.
	    			chatDao.updateListenFlag(model.getId());
					model.setListenflag(1);
	    			startVoicePlay();
	    			voicePlayer.play(model);
	    		}
			}
		}
	}
	
	@Override  
    public void onComplete(ChatContentModel contentModel)  
    {
    	// A successful download clears the failed marker (100 back to 0) on received messages in
    	// both the model and the database, so the retry icon stops appearing.
    	if(contentModel.getFromToFlag() == 1 && contentModel.getSendflag() == 100)
    	{
    		contentModel.setSendflag(0);
    		chatDao.updateSendStatus(String.valueOf(contentModel.getId()), 0);
    	}
    	// Long text arrives as a file that is read line by line, with each line followed by "\n",
    	// so the result always ends in a newline. The text is stored as the message content and
    	// the file is then deleted.
    	if(contentModel.getContenttype() == 7){
    		File file = new File(contentModel.getAttachment());
    		
    		FileReader reader = null;
    		BufferedReader bReader = null;
    		String str = null;
    		StringBuffer buffer = new StringBuffer();
    		try {
				reader = new FileReader(file);
				bReader = new BufferedReader(reader);
				while((str = bReader.readLine()) != null){
                    buffer.append(str );
            		buffer.append("\n");
	            }
				contentModel.setContent(buffer.toString());
				chatDao.updateLongContentAttachment(String.valueOf(contentModel.getId()), contentModel.getAttachment(), buffer.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if(reader != null){
						reader.close();
					}
					if(bReader != null){
						bReader.close();
					}
					// The delete sits after the closes inside the same try, so it is skipped if a
					// close throws. Closing the BufferedReader after the FileReader is harmless
					// because it only closes the same stream again.
					file.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	}else if(contentModel.getContenttype() == 1){
    		
    		// Images are recorded with 1 and every other non-long-text type with 2 in
    		// updateAttachment, along with the now-local path.
    		chatDao.updateAttachment(String.valueOf(contentModel.getId()), contentModel.getAttachment(),1);
    		
    	}else{
    		chatDao.updateAttachment(String.valueOf(contentModel.getId()), contentModel.getAttachment(),2);
    	}
    	// Code 1 means completed. The row is redrawn through the handler so the view work runs on
    	// the handler's thread, not in this callback.
    	Message message = downloaderHandler.obtainMessage();
    	message.obj = contentModel;
    	message.what = 1;
    	downloaderHandler.sendMessage(message);
    }
	
	@Override  
    public void onTransferred(int percent, ChatContentModel contentModel)  
    {
    	// Code 2 carries the percentage in arg1. The handler draws it only for attachment rows.
    	Message message = downloaderHandler.obtainMessage();
    	message.obj = contentModel;
    	message.arg1 = percent;
    	message.what = 2;
    	downloaderHandler.sendMessage(message);
    	
    }
	
	@Override  
    public void onError(ChatContentModel contentModel)  
    {
    	// Received messages other than attachments are marked failed (100). getView then shows a
    	// retry icon instead of queuing the download again on every bind. Attachments stay
    	// retriable by tapping the icon.
    	if(contentModel.getFromToFlag() == 1 && contentModel.getContenttype() != 4)
        {
    		contentModel.setSendflag(100);
        	chatDao.updateSendStatus(String.valueOf(contentModel.getId()), 100);
        }
    	Message message = downloaderHandler.obtainMessage();
    	message.obj = contentModel;
    	message.what = 3;
    	downloaderHandler.sendMessage(message);
    }
	
	@Override
	public void onPlayCompletion(ChatContentModel contentMode) {
		// Completion and error handling are identical: the audio mode returns to normal and the
		// row's icon stops animating.
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}

	@Override
	public void onPlayError(ChatContentModel contentMode) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();
	}
	
	/**
	 * The icon is reset only when the row is on screen. Sent rows (flag 2) get the right-side
	 * static icon and received rows the left-side one.
	 */
	private void stopVoicePlay(){
		if(voiceContentMode != null){
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			int top = listView.getFirstVisiblePosition();
			int position2 = getPosition(voiceContentMode);
			View v = listView.getChildAt(position2 - top);
			if(v != null){
				ImageView img = (ImageView) v.findViewById(R.id.ivVoiceIco);
				if(voiceContentMode.getFromToFlag() == 2)
				{
					img.setImageResource(R.drawable.chat_voice_right_playing);
				}
				else
				{
					img.setImageResource(R.drawable.chat_voice_left_playing);
				}
			}
		}
		
	}
	
	/**
	 * The animation started by startVoicePlay, kept so stopVoicePlay can stop it even after the
	 * row scrolls away.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * The view found from voiceContentMode's position is used without a null check. The drawable
	 * set from the resource must be an animation list, because it is cast to AnimationDrawable
	 * before starting.
	 */
	private void startVoicePlay(){
		if(voiceContentMode != null){
			int top = listView.getFirstVisiblePosition();
			int position2 = getPosition(voiceContentMode);
			View view = listView.getChildAt(position2 - top);
			ImageView img = (ImageView) view.findViewById(R.id.ivVoiceIco);
			if(voiceContentMode.getFromToFlag() == 2)
			{
				img.setImageResource(R.drawable.chat_voice_right_anim);
			}
			else
			{
				// Received rows also hide the unread dot directly, matching the listen flag
				// already written to the database and model.
				img.setImageResource(R.drawable.chat_voice_left_anim);
				ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
				ivNewFlag.setVisibility(View.GONE);
			}
			animationDrawable = (AnimationDrawable)img.getDrawable();
			animationDrawable.start();
		}
	}
	
	/**
	 * Attachments not yet local follow the same network rule as videos, but here the confirmed
	 * download is queued without checking sendflag. Local files are opened by matching file
	 * endings.
	 */
	private class AttachmentClick implements View.OnClickListener
	{
		private ChatContentModel model;
		public AttachmentClick(ChatContentModel model)
		{
			this.model = model;
		}
		
		@Override
		public void onClick(View v)
		{
			if(!FileHelper.isSDCardMounted())
    		{
    			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		if(TextUtils.isEmpty(model.getAttachment()) && !TextUtils.isEmpty(model.getAttachmentUrl()))
    		{
    			if(NetworkUtil.isNetworkAvailable().equals("none")){
    				Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
    				return;
    			}else if(NetworkUtil.isNetworkAvailable().equals("mobile")){
    				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			    	builder.setMessage(String.format(mContext.getResources().getString(R.string.network_type_hint),model.getAttachmentName()));
					builder.setTitle(mContext.getResources().getString(R.string.hint));
					builder.setPositiveButton(mContext.getResources().getString(R.string.ok), 
							new android.content.DialogInterface.OnClickListener() 
							{
								@Override
									public void onClick(DialogInterface dialog, int which) {
									downloadChatContent(model);
									}
									});
					builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), 
							new android.content.DialogInterface.OnClickListener() 
							{
								@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
					}
				});
				builder.create().show();
    			}else{
    				downloadChatContent(model);
    			}
    		}else if(!TextUtils.isEmpty(model.getAttachment())){
    			
    			// The existence check catches files deleted after download. A path recorded in the
    			// database does not guarantee the file is still present.
    			File currentPath = new File(model.getAttachment());
    			if(!currentPath.exists()){
    				Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			
    			String file = currentPath.toString();
    			
    			// The ending arrays are tested in a fixed order and the first match wins. Images
    			// open in the in-app viewer, and every other category gets an external intent; no
    			// match shows a toast.
    			if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingImage)))
    			{
    				Intent itent=new Intent(getContext(),ImageViewActivity.class);
    				itent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
    				itent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());
    		    	itent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
    				getContext().startActivity(itent);
    	    	}
    			else if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingWebText))){
    	    		Intent intent =  OpenFiles.getHtmlFileIntent( currentPath); 
    	    		getContext().startActivity( intent );
    			}
    			else if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingPackage))){
    				Intent intent =  OpenFiles.getApkFileIntent( currentPath ); 
    	    		getContext().startActivity( intent );
    	    	}
    			else if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingAudio))){
    				Intent intent=  OpenFiles.getAudioFileIntent( currentPath ); 
    	    		getContext().startActivity( intent );
    			}
    			else if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingVideo))){
    				Intent intent =  OpenFiles.getVideoFileIntent( currentPath ); 
    	    		getContext().startActivity( intent );
    			}
    			else if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingText))){
    				Intent intent =  OpenFiles.getTextFileIntent(  currentPath ); 
    	    		getContext().startActivity( intent );
    			}
    			else if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingPdf))){
    				Intent intent =  OpenFiles.getPdfFileIntent( currentPath ); 
    	    		getContext().startActivity( intent );
    			}
    			else if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingWord))){
    				Intent intent =  OpenFiles.getWordFileIntent( currentPath); 
    	    		getContext().startActivity( intent );
    			}
    			else if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingExcel))){
    				Intent intent =  OpenFiles.getExcelFileIntent( currentPath ); 
    	    		getContext().startActivity( intent );
    			}
    			else if(checkEndsWithInStringArray(file,getContext().getResources().getStringArray(R.array.fileEndingPPT))){
    				Intent intent =  OpenFiles.getPPTFileIntent( currentPath ); 
    	    		getContext().startActivity( intent );
    			}
    			else{
    				Toast.makeText(getContext(), "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
    			}
    		}
		}
	}
	
	/**
	 * Uses a case-sensitive endsWith. If an array holds ".pdf", a path ending in ".PDF" does not
	 * match. An empty array returns false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,String[] fileEndings){
	    boolean found = false;
	    for(String aEnd : fileEndings){
	        if(checkItsEnd.endsWith(aEnd)){
	            found = true;
	            break;
	        }
	    }
	    return found;
	}
	
	/**
	 * getView calls this on every bind of an undownloaded row, so the isDownLoading check keeps
	 * scrolling from queuing the same message twice. The storage and free-space checks run before
	 * it.
	 */
	private void downloadChatContent(ChatContentModel contentModel)
	{
		if(!FileHelper.isSDCardMounted())
		{
			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
			return;
		}
		if(FileHelper.getSDFreeSize() < 2)
    	{
    		Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
    		return;
    	}
		// Messages that already have a local path are never queued, which makes this safe to call
		// from a retry even after a download finished.
		if(TextUtils.isEmpty(contentModel.getAttachment()) )
		{
			boolean isDownLoading = contentDownLoad.isDownLoading(contentModel);
			System.out.println("isDownLoading:"+isDownLoading);
			if(!isDownLoading){
				contentDownLoad.addDownload(contentModel);
			}
		}
	}
	
	/**
	 * Cached bitmaps are keyed by the local path. A cache miss decodes the file at the destination
	 * size and caches it, and a failed decode shows the default icon without caching anything.
	 */
	private void showImageMessage(ChatContentModel model,ChatItemImageHolder holder1)
	{
		Bitmap bitmap = null;
		if(imageCache.containsKey(model.getAttachment()))
		{
			SoftReference<Bitmap> softReference = imageCache.get(model.getAttachment());
			bitmap = softReference.get();
		}
		if(bitmap == null)
		{
			File imageFile = new File(model.getAttachment());
			bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
			if(bitmap != null)
			{
				imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
			}
		}
		if(bitmap != null)
		{
			holder1.getIvImageIco().setImageBitmap(bitmap);
		}
		else
		{
			holder1.getIvImageIco().setImageResource(R.drawable.default_image_icon);
		}
	}
	
	private void showTextMessage(ChatContentModel contentModel, TextView tv)
	{
		// Order matters. Line breaks become <br/> first, then & is escaped, then each space
		// becomes two &nbsp;. If & were escaped last, the &nbsp; just inserted would turn into
		// literal text. Example: "a b&c" becomes "a&nbsp;&nbsp;b&amp;c".
		String content = contentModel.getContent().replace("\r", "<br/>").replace("\n", "<br/>").replace("&", "&amp;")
				.replace(" ", "&nbsp;&nbsp;");
		// Emoticon tokens are turned into image markup after escaping. Html.fromHtml then asks
		// imageGetter for each image source.
		content = EmoticonRegexp.findEmoticon(content);
		tv.setText(Html.fromHtml(content, imageGetter, null));
		// Links are made clickable only after the HTML has been converted, so link spans are added
		// to the final text.
		LinkifySpannableUtils.getInstance().setSpan(mContext, tv);
	}
	
	/**
	 * Unlike showTextMessage, & is not escaped and emoticons are not resolved, so entities in the
	 * content are interpreted. For example, "a&amp;b" is displayed as "a&b".
	 */
	private void showLongTextMessage(ChatContentModel contentModel, TextView tv)
	{
		String content = contentModel.getContent().replace("\r", "<br/>").replace("\n", "<br/>")
												  .replace(" ", "&nbsp;&nbsp;");
		tv.setText(Html.fromHtml(content, null, null));
		LinkifySpannableUtils.getInstance().setSpan(mContext, tv);
	}
	
	@SuppressWarnings("deprecation")
	private void showUserAlbum(ChatContentModel contentModel,ChatItemHolder holder1,int msgtype)
	{
		String userid = String.valueOf(contentModel.getUserid());
		int localalbumtime = dao.getAlbumUpdateTime(contentModel.getUserid());
		int logintype = ECloudApp.i().getUserLogintype(contentModel.getUserid());
		int onlinetype = ECloudApp.i().getUserOnLineType(contentModel.getUserid());
		
		// With no album update time and no album file, the status resource chosen from user id and
		// sex is shown and the cache is skipped.
		if(localalbumtime == 0 && "".equals(FileHelper.getAlbum(contentModel.getUserid())))
		{
			int resid = ImageUtil.getUserStatusRes(contentModel.getUserid(), contentModel.getUserSex());
			holder1.getIvUserAlbum().setImageResource(resid);
		}
		else
		{
			// The cache holds the raw decoded avatar under the user id. The gray and rounded
			// versions are made fresh on every bind and are not cached.
			Bitmap bitmap = null;
			if(imageCache.containsKey(userid))
			{
				SoftReference<Bitmap> softReference = imageCache.get(userid);
				bitmap = softReference.get();
				holder1.getIvUserAlbum().setImageBitmap(bitmap);
			}
			if(bitmap == null)
			{
				bitmap = FileHelper.readUserAlbum(contentModel.getUserid(),90,120,1);
				if(bitmap != null)
				{
					imageCache.put(userid, new SoftReference<Bitmap>(bitmap));
				}
			}
			if(bitmap == null)
			{
				int resid = ImageUtil.getUserStatusRes(contentModel.getUserid(), contentModel.getUserSex());
				holder1.getIvUserAlbum().setImageResource(resid);
			}
			else
			{
				// Avatars are grayed when logintype is 0. Every avatar is then given corners of
				// radius 10 before display.
				if(logintype == 0)
					bitmap = ImageUtil.getGray(bitmap);
				bitmap = ImageUtil.toRoundCorner(bitmap,10);
				holder1.getIvUserAlbum().setImageBitmap(bitmap);
			}
		}
		// The status icon is shown only for received types. onlinetype 2 sets the leave drawable;
		// logintype 1 or 2 sets the phone drawable.
		if(msgtype == 2 || msgtype == 4 || msgtype == 6 || msgtype == 8 || msgtype == 10)
		{
			if(onlinetype == 2){
				holder1.getIvLeaveIco().setVisibility(View.VISIBLE);
				holder1.getIvLeaveIco().setImageResource(R.drawable.state_leave);
			}else if(logintype == 1 || logintype == 2){
				holder1.getIvLeaveIco().setVisibility(View.VISIBLE);
				holder1.getIvLeaveIco().setImageResource(R.drawable.state_phone);
			}else{
				holder1.getIvLeaveIco().setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * The tag set in getView carries the user id. The contact page opens only when OrganizationDAO
	 * has short info for that id.
	 */
	private View.OnClickListener albumOnClick = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			String userid = v.getTag().toString();
			if(OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(userid)) == null)
	    		return;
			Intent intent = new Intent(getContext(),ContactViewActivity.class);
			intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
			getContext().startActivity(intent);
		}
	};
	
	/**
	 * Maps an emoticon source name to a drawable resource and returns null for unknown names. The
	 * bounds start at 5,5, so a 40×40 icon draws as 35×35.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter()
	{
    public Drawable getDrawable(String source)
    {
    	Drawable drawable = null;
    	if(ConstantModel.name_face_mapping.containsKey(source))
		{
			int sourceid = ConstantModel.name_face_mapping.get(source);
			drawable = getContext().getResources().getDrawable(sourceid);
			drawable.setBounds(5, 5, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
    	return drawable;
    }
};
/**
 * Handles the download callback messages posted by the download threads
 */
static class DownloaderHandler extends Handler
{
	private ListView listView;
	private ChatContentHistoryAdapter adapter;
	private TextureVideoView videoView;
	DownloaderHandler(ListView listView,ChatContentHistoryAdapter adapter){
		this.listView = listView;
		this.adapter = adapter;
	}
	@Override  
    public void handleMessage(Message msg) 
	{
		ChatContentModel contentModel = (ChatContentModel) msg.obj;
		int conenttype = contentModel.getContenttype();
		// The row is found by position minus the first visible position. Off-screen rows are
		// skipped, and they pick up the new state on their next getView because the model was
		// already updated.
		int position = adapter.getPosition(contentModel);
		int top = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(position - top);
		if(view != null)
		{
			ImageView img = null;
			ProgressBar pb = null;
			switch(msg.what)
			{
				case 1:
					// On completion, received rows lose the retry icon. The lookups tolerate
					// layouts without that view.
					if(contentModel.getFromToFlag() == 1){
						ImageView ivDownloadStatus = (ImageView)view.findViewById(R.id.ivDownloadStatus);
						if(ivDownloadStatus != null){
							ivDownloadStatus.setVisibility(View.GONE);
						}
					}
					if(conenttype == 7){
						TextView tvChatContent = (TextView)view.findViewById(R.id.tvChatContent);
						pb = (ProgressBar)view.findViewById(R.id.ivloadingBar);  
						pb.setVisibility(View.GONE); 
						adapter.showLongTextMessage(contentModel, tvChatContent);
					}
					else if(conenttype == 1)
					{
						 // Images are decoded at the shared destination size and cached under the
						 // path. If decoding fails, setImageBitmap receives null and the image
						 // view is cleared.
						 pb = (ProgressBar)view.findViewById(R.id.ivloadingBar);  
						 pb.setVisibility(View.GONE);
						 img = (ImageView)view.findViewById(R.id.ivImageIco);
						 File imageFile = new File(contentModel.getAttachment());
						 Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
						 if(bitmap != null)
						 {
							adapter.imageCache.put(contentModel.getAttachment(), new SoftReference<Bitmap>(bitmap));
						 }
						 img.setImageBitmap(bitmap);
					}
					else if(conenttype == 3)
					{
						 // Videos always put the first frame in the normal icon view and hide the
						 // tall one, whatever the frame's proportions. The player view is hidden
						 // and the play icon is shown.
						 pb = (ProgressBar)view.findViewById(R.id.ivloadingBar);
						 pb.setVisibility(View.GONE);
						 videoView = (TextureVideoView)view.findViewById(R.id.movieVideoView);
						 videoView.setVisibility(View.GONE);
						 img = (ImageView)view.findViewById(R.id.ivImageIco_nomal);
						 img.setVisibility(View.GONE);
						 img = (ImageView)view.findViewById(R.id.ivImageIco);
						 Bitmap bitmap = adapter.getFirstFrame(contentModel.getAttachment());
						 if(bitmap != null)
						 {
							adapter.imageCache.put(contentModel.getAttachment(), new SoftReference<Bitmap>(bitmap));
						 }
						 img.setImageBitmap(bitmap);
						 img.setVisibility(View.VISIBLE);
						 img = (ImageView)view.findViewById(R.id.ivVideoPlayerIcon);
						 img.setVisibility(View.VISIBLE);
					}
					else if(conenttype == 2){
						pb = (ProgressBar)view.findViewById(R.id.ivloadingBar);  
						pb.setVisibility(View.GONE); 
						FrameLayout voiceLayout = (FrameLayout)view.findViewById(R.id.voiceLayout);
						// getView cleared the voice click listener while there was no local file,
						// so one is attached here now that the file exists.
						voiceLayout.setOnClickListener(adapter.new VoiceClick(contentModel));
					}
					else if(conenttype == 4)
					{
						ImageView ivAttachmentTrans = (ImageView)view.findViewById(R.id.ivAttachmentTrans);
			    		TextView tvAttachmentProgress = (TextView)view.findViewById(R.id.tvAttachmentProgress);
			    		img = (ImageView)view.findViewById(R.id.ivAttachmentIco);
			    		ivAttachmentTrans.setVisibility(View.GONE);
			    		tvAttachmentProgress.setVisibility(View.GONE);
			    		img.setImageResource(R.drawable.attachment_ok);
			    		// This inner break ends the attachment handling, and the outer break after
			    		// it ends case 1.
			    		break;
					}
					break;  
				case 2:
					if(conenttype == 4)
					{
						ImageView ivAttachmentTrans = (ImageView)view.findViewById(R.id.ivAttachmentTrans);
			    		TextView tvAttachmentProgress = (TextView)view.findViewById(R.id.tvAttachmentProgress);
			    		ivAttachmentTrans.setVisibility(View.VISIBLE);
			    		tvAttachmentProgress.setVisibility(View.VISIBLE);
			    		// Progress is drawn only for attachment rows. For example, arg1 42 shows
			    		// "42%".
			    		tvAttachmentProgress.setText(msg.arg1 + "%");
					}
					break; 
				case 3:
					// On failure, attachment rows hide the progress overlay and show a toast with
					// the file name. Other rows hide the spinner, and received ones show the retry
					// icon with a fresh ReLoadMsgListener.
					if(conenttype == 4)
					{
						ImageView ivAttachmentTrans = (ImageView)view.findViewById(R.id.ivAttachmentTrans);
			    		TextView tvAttachmentProgress = (TextView)view.findViewById(R.id.tvAttachmentProgress);
			    		ivAttachmentTrans.setVisibility(View.GONE);
			    		tvAttachmentProgress.setVisibility(View.GONE);
			    		Toast.makeText(ECloudApp.i(), contentModel.getAttachmentName() + "下载失败", Toast.LENGTH_SHORT).show();
					}else{
						pb = (ProgressBar)view.findViewById(R.id.ivloadingBar);
						if(pb != null){
							pb.setVisibility(View.GONE); 
						}
	        			if(contentModel.getFromToFlag() == 1){
	        				ImageView ivDownloadStatus = (ImageView)view.findViewById(R.id.ivDownloadStatus);
	        				if(ivDownloadStatus != null){
	        					ivDownloadStatus.setVisibility(View.VISIBLE);
	        					ivDownloadStatus.setOnClickListener(adapter.new ReLoadMsgListener(contentModel));
	        				}
	        				// For voice rows the unread dot is hidden on failure, since there is
	        				// nothing to play yet.
	        				if(conenttype == 2){//下载失败时隐藏未读标记
	        					ImageView ivNewFlag = (ImageView)view.findViewById(R.id.ivNewFlag);
	        					if(ivNewFlag != null){
	        						ivNewFlag.setVisibility(View.GONE);
	        					}
	        				}
	        				if(conenttype == 7)
	        				{
	        					ImageView ivReceipt = (ImageView)view.findViewById(R.id.ivReceipt);
	        					if(ivReceipt != null){
	        						ivReceipt.setVisibility(View.GONE);
	        					}
	        				}
	        			}
					}
					break;
			}
		}
	}  
}

	/**
	 * Runs once the sync started by sysSingleRequest has finished. It hides the loading dialog
	 * and, if the conference now exists and its state is not 3, either records success for a long
	 * press or opens the details screen for a click.
	 */
	public void startConfActivity(String confId) {
			confLongClickSysSuccess = false;
			boolean isExist = ConferenceDAO.getInstance().isExistConf(confId);
			int confState = ConferenceDAO.getInstance().getConfState(confId);
			loading.hideConferenceDialog();
			if(isExist && confState != 3){
				if(isConfOnLongClick){
					confLongClickSysSuccess = true;
				}else{
					Intent intent = new Intent(mContext,ConferenceDetailWXActivity.class);
					intent.putExtra("confid", confId);
					intent.putExtra("fromconversationtag", 3);
					mContext.startActivity(intent);
				}
			}else{
				confLongClickSysSuccess = false;
				String s = mContext.getResources().getString(R.string.conf_notic);
	    		Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
			}
			// sysConfEnd is set in every case, so the long-click listener can tell that the sync
			// finished even when it failed.
			sysConfEnd = true;
		}
		//******************************会议列表********************************************************
		private boolean isConfOnLongClick = false;
		private boolean confLongClickSysSuccess = false;
		private boolean sysConfEnd = false;
		/**
		 * Clears sysConfEnd, records the conference id on the application object and shows a
		 * loading dialog before sending. The request carries terminal 1, T in seconds, a
		 * millisecond msgid taken from a separate clock read, and an md5 key built from user id
		 * and T.
		 */
		public void sysSingleRequest(String mConfId, NotifyUtil mLoading) {
			sysConfEnd = false;
			app.setConfId(mConfId);
			mLoading.showConferenceDialog(null, "正在加载...");
			Memberinfo memberinfo = new Memberinfo();
			memberinfo.setTerminal(1);
			memberinfo.setConferenceId(mConfId);
			memberinfo.setUserid(ECloudApp.i()
					.getLoginInfo().getUserid());
			memberinfo.setT(System.currentTimeMillis() / 1000);
			memberinfo.setMsgid(System.currentTimeMillis() + "");
			memberinfo
					.setMdkey(Const.getWXmd5(ECloudApp.i()
							.getLoginInfo().getUserid(), String
							.valueOf(memberinfo.getT())));
			SysUniqueConferenceRequest sysUniqueConferenceRequest = new SysUniqueConferenceRequest(
					(Activity)mContext, memberinfo);
			sysUniqueConferenceRequest.updateMember();
		}
		
		/**
		 * A plain click clears isConfOnLongClick so startConfActivity navigates. Existing
		 * conferences in state other than 3 open directly, unknown ones are synced first, and
		 * state 3 shows a toast.
		 */
		class ConferenceClickListener implements View.OnClickListener{
			private String confId;
			public ConferenceClickListener(String confId) {
				this.confId = confId;
			}

			@Override
			public void onClick(View v) {
				isConfOnLongClick = false;
				boolean isExist = ConferenceDAO.getInstance().isExistConf(confId);
				int confState = ConferenceDAO.getInstance().getConfState(confId);
				if(isExist && confState != 3){
					Intent intent = new Intent(mContext,ConferenceDetailWXActivity.class);
					intent.putExtra("confid", confId);
					intent.putExtra("fromconversationtag", 3);
					mContext.startActivity(intent);
				}else if(!isExist){
					sysSingleRequest(confId, loading);
				}else if(confState == 3){
					String s = mContext.getResources().getString(R.string.conf_notic);
		    		Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		/**
		 * user_id is the reply target passed by the row, while userId is the logged-in user, read
		 * once when the listener is built.
		 */
		class ConerenceOnLongClickListener implements View.OnLongClickListener{
			private String confId;
			private int user_id;
			private int userId = ECloudApp.i()
					.getLoginInfo().getUserid();
			private int accept;
			private boolean isCreator;
			private int confType;
			
			public ConerenceOnLongClickListener(int confType,int accept,boolean isCreator, String confId,int user_id) {
				this.accept = accept;
				this.isCreator = isCreator;
				this.confId = confId;
				this.user_id = user_id;
				this.confType = confType;
			}
			@Override
			public boolean onLongClick(View v) {
				// For a conference missing locally a sync is sent. sysSingleRequest has just
				// cleared sysConfEnd, so the press is consumed without a menu unless updateMember
				// ran startConfActivity synchronously.
				int confState = ConferenceDAO.getInstance().getConfState(confId);
				isConfOnLongClick = true;
				if(!ConferenceDAO.getInstance().isExistConf(confId)){
					sysSingleRequest(confId, loading);
					if(!sysConfEnd){
						return true;
					}
					if(sysConfEnd && !confLongClickSysSuccess){
						Toast.makeText(mContext, "========", Toast.LENGTH_SHORT).show();
						return false;
					}
				}else if(confState == 3){
					String s = mContext.getResources().getString(R.string.conf_notic);
		    		Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
					return false;
				}
				final View viewDialog = View.inflate(mContext, R.layout.
						im_dialog_list, null);
				final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
				dialog.setCancelable(true);
				dialog.getWindow().setGravity(Gravity.CENTER);	
				dialog.addContentView(viewDialog, new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dialog.show();
				TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
				title.setText(ChatActivity.subject);
				final ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
						R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
				
				// The menu depends on the row's state. Invitees who have not accepted get forward
				// (title1), accept, reply and info. Accepted users, and non-creators given state
				// 3, get enter (only for confType 1), forward, sign-out and info. Creators get
				// enter, forward, cancel and modify.
				if (accept == 0 && !isCreator) {//邀请人列表状态
					adapter.add(mContext.getResources().getString(R.string.title1));
					adapter.add(mContext.getResources().getString(
							R.string.conference_accept));
					adapter.add(mContext.getResources().getString(
							R.string.reply));
					adapter.add(mContext.getResources().getString(
							R.string.conference_info));
				} else if (accept == 1 || (accept == 3 && !isCreator)) {//参会人列表状态
					if(confType == 1){
						adapter.add(mContext.getResources().getString(
								R.string.enter_conference));
					}
					adapter.add(mContext.getResources().getString(R.string.title1));
					adapter.add(mContext.getResources().getString(R.string.sign_out_conf));
					adapter.add(mContext.getResources().getString(R.string.conference_info));
				}else if(isCreator){//创建者状态
					adapter.add(mContext.getResources().getString(
							R.string.enter_conference));
					adapter.add(mContext.getResources().getString(R.string.title1));
					adapter.add(mContext.getResources().getString(R.string.cancel_conf));
					adapter.add(mContext.getResources().getString(R.string.modify_conf));
				}
				// Cancel is always appended last. An accept state matching none of the branches
				// therefore gives a menu with only cancel.
				adapter.add(mContext.getResources().getString(R.string.cancel));
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The choice is identified by comparing the item text with resource
						// strings. Info and modify both open the details screen, and title1 is
						// handled as forward.
						String order = adapter.getItem(position);
						if (order.
								equals(mContext.getResources().getString(R.string.conference_info))
								|| order
								.equals(mContext.getResources().getString(R.string.modify_conf))) {
							Intent intent = new Intent(mContext, ConferenceDetailWXActivity.class);
							intent.putExtra("confid", confId);
							intent.putExtra("fromconversationtag", 3);
							mContext.startActivity(intent);
						}else if(order.
								equals(mContext.getResources().getString(R.string.cancel))){
							dialog.dismiss();
						}else if(order.equals(mContext.getResources().getString(R.string.title1))){//转发
							Intent intent = new Intent(mContext, ForwardConferenceActivity.class);
							intent.putExtra("conference_id", confId);
							intent.putExtra("value","");
							mContext.startActivity(intent);
						}else if (order.equals(mContext.getResources().getString(
								R.string.conference_accept))) {
							// Accepting sends the conference as JSON from Gson, with the creator
							// id taken from the local table and the same terminal, msgid, T and
							// md5 key pattern as the sync request.
							Conference conference = new Conference();
							conference.setTerminal(1);
							conference.setMsgid(System.currentTimeMillis() + "");
							conference.setUserid(userId);
							conference.setT(System.currentTimeMillis() / 1000);
							conference.setMdkey(Const.getWXmd5(userId,
									String.valueOf(conference.getT())));
							conference.setConferenceId(confId);
							conference.setCreatorAcct(ConferenceDAO
									.getInstance().getConferenceCreator(confId));
							Gson gson = new Gson();
							String conferenceJson = gson.toJson(conference);
							AcceptConferenceRequest acceptConferenceRequest = new AcceptConferenceRequest(
									(Activity) mContext, userId, conferenceJson);
							acceptConferenceRequest.AcceptConference(0);
						} else if(order.equals(mContext.getResources().getString(R.string.reply))){
							Intent intent = new Intent(mContext,ChatActivity.class);
							intent.putExtra("chatid", user_id + "");
							intent.putExtra("subject", ChatDAO.getInstance().getUsername(user_id));
							intent.putExtra("chattype", 0);
							mContext.startActivity(intent);
						} 
						else if (order.equals(mContext.getResources()
								.getString(R.string.enter_conference))) {
							ConferenceBasicInfo conferenceBasicInfo = ConferenceDAO.getInstance()
									.getMeetingInfoFromConfId(confId);
							// The logged-in user joins with the host code when they are the
							// original creator, and with the member code otherwise.
							int srcCreatorId = conferenceBasicInfo
									.getDwcreatorID();
							String meetingCode;
							if (srcCreatorId == userId) {
								meetingCode = conferenceBasicInfo
										.getStrHostCode();
							} else {
								meetingCode = conferenceBasicInfo
										.getStrMbrCode();
							}
							GetAuvtConferenceRequest getAuvtConferenceRequest = new GetAuvtConferenceRequest(
									mContext,meetingCode, conferenceBasicInfo);
							getAuvtConferenceRequest.getAuvt();
						} else if (order.equals(mContext.getResources()
								.getString(R.string.sign_out_conf))) {
							// Signing out sends modify 3 with a member array holding only the
							// logged-in user. The conference user id is parsed with
							// Integer.valueOf, so a non-numeric value throws
							// NumberFormatException.
							Memberinfo memberinfo = new Memberinfo();
							memberinfo.setConferenceId(confId);
							memberinfo.setUserid(userId);
							memberinfo
									.setConfUserId(
											Integer.valueOf(
													ECloudApp
															.i()
															.getLoginInfo()
															.getConferenceUserId()));
							memberinfo.setModify(3);
							List<Integer> userarrays = new ArrayList<Integer>();
							userarrays.add(userId);
							memberinfo.setMbrArray(userarrays);
							memberinfo.setMsgid(System.currentTimeMillis() + "");
							memberinfo.setT(System.currentTimeMillis() / 1000);
							memberinfo
									.setMdkey(Const.getWXmd5(userId, String
											.valueOf(memberinfo.getT())));
							UpdateMemberRequest updateMemberRequest = new UpdateMemberRequest(
									(Activity) mContext, memberinfo);
							updateMemberRequest.updateMember(0);
						} else if (order.equals(mContext.getResources()
								.getString(R.string.cancel_conf))) {
							CancelConferenceRequest cancelConferenceRequest = new CancelConferenceRequest(
									mContext, userId, confId);
							cancelConferenceRequest.cancelConference();
						}
						// The dialog is dismissed after every choice, including the ones that
						// start another activity or a request.
						dialog.dismiss();
					}
				});
				return true;
			}
		}
}
