package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ShowBigContentActivity;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ChatReceiverListActivity;
import com.mirero.ecloud.im.activity.ConferenceDetailWXActivity;
import com.mirero.ecloud.im.activity.ForwardConferenceActivity;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.mirero.ecloud.im.net.AcceptConferenceRequest;
import com.mirero.ecloud.im.net.CancelConferenceRequest;
import com.mirero.ecloud.im.net.GetAuvtConferenceRequest;
import com.mirero.ecloud.im.net.UpdateMemberRequest;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.Conference;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.Memberinfo;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.NotifyUtil;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.VoicePlayer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel>
		implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {
	private Context mContext;

	private int chatType;

	/** 连续点击次数 */
	private int count = 0;
	/** 双击事件 */
	private long firClick = 0;
	private long secClick = 0;

	private NotifyUtil loading;
	private boolean isConfOnLongClick = false;//判断会议长按、单击事件
	private boolean confLongClickSysSuccess = false;//判断同步会议是否成功
	private boolean sysConfEnd = false;//判断本地和服务器是否已经同步完毕

	public interface IMessageSendCallBack {
		void updateMessageRead(int position);

		void sendReceipt(ChatContentModel model);

		void sendYhbyRead(ChatContentModel model);

		void fileMessageSend(ChatContentModel content);

		void sendReply(String str);

		void sendRobotClick(String url);

		void onSingleImgText(int positon);

		void onLongClick(String systemId, int positon);

        void retrySendMessage(ChatContentModel content);
	}
	class ChatCellOnTouchListener implements View.OnTouchListener {
		private ChatContentModel model;
		private int position;

		public ChatCellOnTouchListener(ChatContentModel model, int position) {
			super();
			this.model = model;
			this.position = position;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			Log.i("", "onTouch  1");
			// Counts ACTION_DOWN events in the adapter's shared count, firClick and secClick
			// fields, so a tap on one cell and a tap on another cell can pair up. Returning false
			// leaves the event unconsumed, so the view's own click and long-click handling still
			// runs.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				count++;
				if (count == 1) {
					firClick = System.currentTimeMillis();
					Log.i("", "onTouch  2");
				} else if (count == 2) {
					Log.i("", "onTouch  3");
					secClick = System.currentTimeMillis();
					// Two downs less than 1000 ms apart open the full text. For example, downs at
					// 5000 and 5800 ms give 800 and open it, while downs at 5000 and 6200 ms give
					// 1200 and open nothing. Either way the counter resets, so that second tap
					// does not start a new pair.
					if (secClick - firClick < 1000) {
						try {
							String content = model.getContent();
							Log.i("", "onTouch  4:" + content);
							// Text containing "href=" never opens the full-text screen. A null
							// content throws inside the try and is swallowed, and the pair is
							// still reset.
							if (!content.contains("href=")) {
								Intent _Intent = new Intent(view.getContext(),
										ShowBigContentActivity.class);
								_Intent.putExtra("content", content);
								view.getContext().startActivity(_Intent);
							}
						} catch (Exception e) {

						}

					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}

			}
			// 注意返回值
			return false;
		}
	}
	class ChatCellClickListener implements View.OnClickListener {
		private ChatContentModel contentModel;
		private ChatItemVideoHolder holder;

		public ChatCellClickListener(ChatContentModel contentModel) {
			super();
			this.contentModel = contentModel;
		}

		public ChatCellClickListener(ChatContentModel contentModel,
				ChatItemVideoHolder holder) {
			this.contentModel = contentModel;
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			if (contentModel.getRobot_flag() == 1) {
				Intent _Intent = new Intent(mContext, ImageViewActivity.class);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
						ImageViewActivity.IMAGE_SOURCE_FILE);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
						contentModel.getAttachment());// 视频路径或URL
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
						contentModel.getId()); // mID
				_Intent.putExtra("robot_fiag", contentModel.getRobot_flag());
				mContext.startActivity(_Intent);
			}

			// isToOther is cleared after one use. The robot_flag 1 branch above runs before this
			// check, so it opens the viewer even on a suppressed click.
			if(ChatActivity.isToOther){
				ChatActivity.isToOther = false;
				return;
			}
			
			// Content type 1 opens the image viewer only when a local attachment path is set and
			// robot_flag is 0.
			if (contentModel.getRobot_flag() == 0
					&& contentModel.getContenttype() == 1
					&& !TextUtils.isEmpty(contentModel.getAttachment())) {
				Intent _Intent = new Intent(mContext, ImageViewActivity.class);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
						ImageViewActivity.IMAGE_SOURCE_FILE);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
						contentModel.getAttachment());// 视频路径或URL
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
						contentModel.getId()); // mID
				mContext.startActivity(_Intent);
			}
			// In this branch holder must be non-null before a download starts. The one-argument
			// constructor leaves it null, so type 3 cells need the two-argument constructor.
			if (contentModel.getContenttype() == 3) {
				if (!FileHelper.isSDCardMounted()) {
					Toast.makeText(getContext(), "SD卡未装载",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A local path is opened directly, and so is an item with no URL to fetch. Only an
				// item with an empty path and a URL goes to download.
				if (!TextUtils.isEmpty(contentModel.getAttachment())
						|| TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
					Intent intent = OpenFiles.getVideoFileIntent(new File(
							contentModel.getAttachment()));
					mContext.startActivity(intent);
				} else {

					if (NetworkUtil.isNetworkAvailable().equals("none")) {
						Toast.makeText(getContext(), "无法下载附件,请检查网络配置",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (NetworkUtil.isNetworkAvailable().equals(
							"mobile")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());
						builder.setMessage(String.format(mContext
								.getResources().getString(
										R.string.network_type_hint),
								contentModel.getAttachmentName()));
						builder.setTitle(mContext.getResources().getString(
								R.string.hint));
						builder.setPositiveButton(mContext.getResources()
								.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// A sendflag of 100 skips the download, whether the user
										// confirms or the connection is not mobile.
										if (contentModel.getSendflag() != 100) {
											holder.getIvloadingBar()
													.setVisibility(View.VISIBLE);
											downloadChatContent(contentModel);
										}

									}
								});
						builder.setNegativeButton(mContext.getResources()
								.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else {
						if (contentModel.getSendflag() != 100) {
							holder.getIvloadingBar().setVisibility(
									View.VISIBLE);
							downloadChatContent(contentModel);
						}

					}
				}
			}
		}
	}
	class ConferenceClickListener implements View.OnClickListener {
		private String confId;

		public ConferenceClickListener(String confId) {
			this.confId = confId;
		}

		@Override
		public void onClick(View view) {
			// Clears the shared long-press flag that ConerenceOnLongClickListener sets.
			isConfOnLongClick = false;
			boolean b = ConferenceDAO.getInstance().isExistConf(confId);
			int state = ConferenceDAO.getInstance().getConfState(confId);

			// A stored conference opens details unless its state is 3 (ended), and an unstored one
			// is synced first. A stored conference in state 3 only shows the notice.
			if (b && state != 3) {
				Intent intent = new Intent(mContext,
						ConferenceDetailWXActivity.class);
				intent.putExtra("confid", confId);
				intent.putExtra("fromconversationtag", 3); // 表示是在聊天过来的详情
				mContext.startActivity(intent);
			}else if (!b) {
				sysSingleRequest(confId, loading);
			} else if(state == 3) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.conf_notic), Toast.LENGTH_SHORT)
						.show(); // 会议已结束
				
			}
		}
	}

	private class YhbyListener implements View.OnClickListener {
		private ChatContentModel contentModel;

		public YhbyListener(ChatContentModel contentModel) {

			this.contentModel = contentModel;
		}

		@Override
		public void onClick(View view) {
			Intent i = new Intent(mContext, ChatReceiverListActivity.class);
			i.putExtra("chatid", contentModel.getChatid());
			i.putExtra("_id", contentModel.getId());
			i.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
			i.putExtra("chattype", chatType);
			i.putExtra("chattime", contentModel.getChatdate());
			mContext.startActivity(i);
		}
	}

	class ConerenceOnLongClickListener implements View.OnLongClickListener {
		private boolean isCreator;
		private String confId;
		/**
		 * Captures the logged-in user id when the listener is created, not when it is pressed.
		 */
		private int userId = ECloudApp.i().getLoginInfo()
				.getUserid();
		private int user_id;
		private int confType;
		private int accept;

		public ConerenceOnLongClickListener(int confType, int accept,
				boolean isCreator, String confId, int user_id) {
			super();
			this.accept = accept;
			this.isCreator = isCreator;
			this.confId = confId;
			this.user_id = user_id;
			this.confType = confType;
		}
		
		@Override
		public boolean onLongClick(View v) {
			
			int state = ConferenceDAO.getInstance().getConfState(confId);
			//标记为长按事件
			isConfOnLongClick = true;
			
			// ==== 长按也需要判断是否已经同步了会议
			if (!ConferenceDAO.getInstance().isExistConf(confId)) {
				//重新获取会议数据
				sysSingleRequest(confId, loading);
				
				// After the sync request, the menu is still shown unless both flags already report
				// a finished sync that failed.
				if (sysConfEnd && !confLongClickSysSuccess) {
					Toast.makeText(mContext, "========",Toast.LENGTH_SHORT).show(); 
					return false;
				}
			} else if(state == 3){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.conf_notic),Toast.LENGTH_SHORT).show(); 
				// Returning false leaves the long press unconsumed.
				return false;
			}

			View viewDialog = View.inflate(mContext, R.layout.im_dialog_list,
					null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

			dialog.show();
			// 标题
			TextView title = (TextView) viewDialog
					.findViewById(R.id.dialog_title);
			title.setText(ChatActivity.subject);
			ListView listview = (ListView) viewDialog
					.findViewById(R.id.dialog_content_listview);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					mContext, R.layout.im_dialog_list_item,
					R.id.dialog_list_item_tv);
			// Menu contents depend on the role. A non-creator with accept 0 is an invitee. Accept
			// 1, or accept 3 for a non-creator, is a member. Any other creator goes to the last
			// branch, while a creator with accept 1 lands in the member branch. "Enter" appears
			// only for confType 1.
			if (accept == 0 && !isCreator) {// 收到邀请
				adapter.add(mContext.getResources().getString(R.string.title1));// 转发
				adapter.add(mContext.getResources().getString(
						R.string.conference_accept));// 接收
				adapter.add(mContext.getResources().getString(
						R.string.reply));
				adapter.add(mContext.getResources().getString(
						R.string.conference_info));// 会议详情
			} else if (accept == 1 || (accept == 3 && !isCreator)) {// accept == 1
																	// 已接收，
																	// acept==3
																	// 主持人
																	// 取消权限
				if(confType == 1){
					adapter.add(mContext.getResources().getString(
							R.string.enter_conference));// 进入会议
				}				
				adapter.add(mContext.getResources().getString(R.string.title1));// 转发
				adapter.add(mContext.getResources().getString(
						R.string.sign_out_conf));// 退出会议
				adapter.add(mContext.getResources().getString(
						R.string.conference_info));// 会议详情

			} else if (isCreator) {// 创建者
				if(confType == 1){
					adapter.add(mContext.getResources().getString(
							R.string.enter_conference));// 进入会议
				}
				adapter.add(mContext.getResources().getString(R.string.title1));// 转发
				adapter.add(mContext.getResources().getString(
						R.string.cancel_conf));// 取消会议
				adapter.add(mContext.getResources().getString(
						R.string.modify_conf));// 修改会议

			}

			// Cancel is always the last item, whichever branch ran.
			adapter.add(mContext.getResources().getString(R.string.cancel));

			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Actions are chosen by comparing display strings. If two resources had the
					// same text, the first matching branch would win. Modify opens the same detail
					// screen as info.
					String order = adapter.getItem(position);
					if (order.equals(mContext.getResources().getString(
							R.string.conference_info))
							|| order.equals(mContext.getResources()
									.getString(R.string.modify_conf))
							) {
						// 会议详情
						Intent intent = new Intent(mContext,
								ConferenceDetailWXActivity.class);
						intent.putExtra("confid", confId);
						intent.putExtra("fromconversationtag", 3); // 表示是在聊天过来的详情
						mContext.startActivity(intent);
					} else if (order.equals(mContext.getResources().getString(
							R.string.cancel))) {
						dialog.dismiss();
					} else if (order.equals(mContext.getResources().getString(
							R.string.title1))) {
						// 转发
						Intent intent = new Intent(mContext,
								ForwardConferenceActivity.class);
						intent.putExtra("conference_id", confId);
						intent.putExtra("value", "");
						mContext.startActivity(intent);
					} else if (order.equals(mContext.getResources().getString(
							R.string.conference_accept))) {
						// 接收会议
						Conference conference = new Conference();
						conference.setTerminal(1);
						// msgid is the millisecond clock as text and t is seconds. For example,
						// 1234567890123 ms gives msgid "1234567890123" and t 1234567890. The mdkey
						// is built from that same t, so t must be set before it.
						conference.setMsgid(System.currentTimeMillis() + "");
						conference.setUserid(userId);
						conference.setT(System.currentTimeMillis() / 1000);
						conference.setMdkey(Const.getWXmd5(userId,
								String.valueOf(conference.getT())));
						conference.setConferenceId(confId);
						conference.setCreatorAcct(ConferenceDAO.getInstance()
								.getConferenceCreator(confId));
						Gson gson = new Gson();
						// The instanceof check is always true here, so the instrumented serializer
						// is the path taken.
						String s = gson instanceof Gson ? NBSGsonInstrumentation
								.toJson(gson, conference) : gson
								.toJson(conference);

						AcceptConferenceRequest conferenceInfoRequest = new AcceptConferenceRequest(
								(Activity) mContext, userId, s);
						conferenceInfoRequest.AcceptConference(0);
					} else if (order.equals(mContext.getResources().getString(
							R.string.reply))) {
						// reply
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatid", "" + user_id);
						intent.putExtra("subject",
								ChatDAO.getInstance().getUsername(user_id));
						intent.putExtra("chattype", 0);
						mContext.startActivity(intent);
					} else if (order.equals(mContext.getResources().getString(
							R.string.enter_conference))) {
						// 进入会议
						ConferenceBasicInfo conferenceBasicInfo = ConferenceDAO
								.getInstance().getMeetingInfoFromConfId(confId);
						String pcode = null;
						int creatorId = conferenceBasicInfo.getDwcreatorID();
						// The logged-in creator joins with the host code, and everyone else joins
						// with the member code.
						if (creatorId == userId) {
							pcode = conferenceBasicInfo.getStrHostCode();
						} else {
							pcode = conferenceBasicInfo.getStrMbrCode();
						}
						GetAuvtConferenceRequest authenticationRequest = new GetAuvtConferenceRequest(
								mContext, pcode, conferenceBasicInfo);
						authenticationRequest.getAuvt();
					} else if (order.equals(mContext.getResources().getString(
							R.string.sign_out_conf))) {
						// 退出会议
						Memberinfo memberinfo = new Memberinfo();
						memberinfo.setConferenceId(confId);
						memberinfo.setUserid(userId);
						// The conference user id is parsed only when non-empty. Integer.valueOf
						// throws on non-numeric text.
						if (ECloudApp.i().getLoginInfo()
								.getConferenceUserId().length() > 0) {
							memberinfo.setConfUserId(Integer.valueOf(ECloudApp
									.i().getLoginInfo()
									.getConferenceUserId()));
						}
						memberinfo.setModify(3);
						// The member list holds only the current user.
						List<Integer> userIds = new ArrayList<Integer>();
						userIds.add(userId);
						memberinfo.setMbrArray(userIds);
						memberinfo.setMsgid(String.valueOf(System
								.currentTimeMillis()));
						memberinfo.setT(System.currentTimeMillis() / 1000);
						memberinfo.setMdkey(Const.getWXmd5(userId,
								String.valueOf(memberinfo.getT())));
						UpdateMemberRequest request = new UpdateMemberRequest(
								(Activity) mContext, memberinfo);
						request.updateMember(0);
					} else if (order.equals(mContext.getResources().getString(
							R.string.cancel_conf))) {
						// 取消会议
						CancelConferenceRequest cancelConferenceRequest = new CancelConferenceRequest(
								mContext, userId, confId);
						cancelConferenceRequest.cancelConference();
					}
					// Every choice, Cancel included, closes the dialog after its action starts.
					dialog.dismiss();
				}

			});

			return true;
		}

	}

}
