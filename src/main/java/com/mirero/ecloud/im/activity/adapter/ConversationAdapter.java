/*
 * Draws the recent-conversation list from a shared list of ChatModel rows. getView picks the
 * avatar by chattype, fills in subject, last content and time, and shows the unread count either
 * as a badge or, for a conversation muted in the app's hide-status map, as a prefix of the
 * content. It can also start fetches in the background: group info through the controller, and
 * user info through the app when the local data is older than the server's. notifyDataSetChanged
 * rebuilds the list of unread row indexes that getUnreadPosition returns.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.ConversationController;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会话列表适配器。每行按会话类型显示头像（单聊为联系人头像和在线状态，群聊为成员拼图，
 * 服务号、广播等为固定图标）、主题、最后一条消息、时间和未读数；免打扰的会话把未读数写在
 * 内容前。getView 同时记下有未读消息的行号（getUnreadPosition），供“跳到下一条未读”使用。
 */
public class ConversationAdapter extends BaseAdapter {

	private Context context;
	private List<ChatModel> listData;
	private ConversationController controller;
	private LayoutInflater mInflater;
	private ECloudApp app;
	private PlatFormDao platformDAO;
	/**
	 * Maps chat id to hide status from the app; a value of 1 mutes the row in getView.
	 */
	private HashMap<String, Integer> hideStatus;
	/**
	 * Indexes of rows with unread messages, rebuilt only in notifyDataSetChanged.
	 */
	private List<Integer> unreadPosition = new ArrayList<Integer>();

	public ConversationAdapter(Context context, List<ChatModel> listData,
			ConversationController controller) {
		this.context = context;
		this.listData = listData;
		this.controller = controller;
		mInflater = LayoutInflater.from(context);
		app = (ECloudApp) context.getApplicationContext();
		platformDAO = PlatFormDao.getInstance();
		hideStatus = app.getHideStatus();
	}

	/**
	 * 有未读消息的行号，按行的先后
	 */
	public List<Integer> getUnreadPosition() {
		return unreadPosition;
	}

	@Override
	public void notifyDataSetChanged() {
		// 行号随数据变化，重新统计
		unreadPosition.clear();
		// Example: unread counts 0, 3, 0, 5 give [1, 3]. The count getView writes for the
		// subscription row only counts here from the next call on.
		for (int i = 0; i < listData.size(); i++) {
			ChatModel chat = listData.get(i);
			if (chat != null && chat.getUnReadCount() > 0) {
				unreadPosition.add(i);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_recent_chat_item, null);
			holder = new ConversationHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ConversationHolder) convertView.getTag();
		}
		// Looked up on each call instead of being kept in the holder.
		ImageView newnotifyicon = (ImageView) convertView.findViewById(R.id.iv_newnotice);

		ChatModel chat = listData.get(position);
		if (chat == null) {
			return convertView;
		}
		// 置顶的会话用浅色底区分
		convertView.setBackgroundResource(chat.getIsTop() == 1 ? R.color.im10_top_chat_bg : R.color.ecloud_item_bg);
		// Rows are reused, so the status and mute icons are reset before this row decides whether
		// to show them.
		holder.getLeaveIco().setVisibility(View.GONE);
		holder.getNotifyicon().setVisibility(View.GONE);
		int status = 0;
		if (hideStatus.containsKey(chat.getChatid())) {
			status = hideStatus.get(chat.getChatid());
			if (status == 1) {
				holder.getNotifyicon().setVisibility(View.VISIBLE);
			}
		}

		ImageView contactLogo = holder.getContactLogo();
		if (chat.getChattype() == 1) {
			if (chat.getGrouptype() == 1) {// 官方订阅
				contactLogo.setImageResource(R.drawable.face_sgroup_icon);
				// The subscription row's unread count comes from the platform store, clamped at 0,
				// and is written into the model here.
				int unRead = platformDAO.getPlatGroupUnReadCount(app.getLoginInfo().getUserid());
				chat.setUnReadCount(unRead > 0 ? unRead : 0);
			} else if (chat.getGrouptype() == 0) {// 公共服务号
				contactLogo.setImageResource(R.drawable.service_default_ico);
			} else {// 多人会话
				contactLogo.setImageResource(R.drawable.group_default);
				// 本地群信息比会话的创建时间旧时重新取群信息
				if (controller.getGroupTimespan(chat.getChatid()) < chat.getCreateTime()) {
					controller.getGroupInfo(chat.getChatid(), chat.getCreateTime());
				}
				List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(chat.getChatid());
				Bitmap groupBitmap = ImageUtil.createCGroupIcon(memberlist, app);
				// The default group image stays when no composite image could be built.
				if (groupBitmap != null) {
					contactLogo.setImageBitmap(ImageUtil.toRoundCorner(groupBitmap, 10));
				}
			}
		} else if (chat.getChattype() == 2) {// 固定群
			contactLogo.setImageResource(R.drawable.group_fixed);
			ArrayList<ChatMemberModel> memberlist = new ArrayList<ChatMemberModel>();
			ChatDAO.getInstance().loadFGroupMember(chat.getChatid(), memberlist);
			Bitmap groupBitmap = ImageUtil.createCGroupIcon(memberlist, app);
			if (groupBitmap != null) {
				contactLogo.setImageBitmap(ImageUtil.toRoundCorner(groupBitmap, 10));
			}
		} else if (chat.getChattype() == 100) {// 已失效的群
			contactLogo.setImageResource(R.drawable.invalid_group_icon);
		} else if (chat.getChattype() == 6) {
			contactLogo.setImageResource(R.drawable.csair_hot_icon);
		} else if (chat.getChattype() == 5) {// 日程
			contactLogo.setImageResource(R.drawable.schedule_ico);
		} else if (chat.getChattype() == 8) {// 广播
			contactLogo.setImageResource(R.drawable.broadcast_ico);
		} else if (chat.getChattype() == 7) {// 一呼万应：显示发起人
			showUserAlbum(chat.getCreatorid(), chat.getSex(), holder);
		} else if (chat.getChattype() == 0) {
			try {
				// For single chats, chatid holds the other user's id; a non-numeric id skips the
				// avatar and status drawing.
				int userid = Integer.parseInt(chat.getChatid());
				showUserAlbum(userid, chat.getSex(), holder);
				// 文件助手和小万不显示在线状态；小万用固定头像
				if (userid == 490000 || userid == 999996) {
					holder.getLeaveIco().setVisibility(View.GONE);
				}
				if (userid == 999996) {
					Bitmap robot = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.xiaowan);
					contactLogo.setImageBitmap(ImageUtil.toRoundCorner(robot, 10));
				} else if (userid == 490000) {
					contactLogo.setImageResource(R.drawable.file_assis);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		holder.getContactName().setText(chat.getSubject());
		String content = chat.getContent() == null ? "" : chat.getContent();
		// Recall notices carry a marker text, which is replaced with a readable note; in a single
		// chat the subject is put in front of it.
		if (chat.getContenttype() == 50 && content.contains("@\"recall msg\"")) {
			// 撤回的消息
			if (chat.getChattype() == 0) {
				content = content.replace("@\"recall msg\"", chat.getSubject() + "撤回一条消息");
			} else {
				content = content.replace("@\"recall msg\"", "撤回一条消息");
			}
		}
		holder.getContent().setText(content);
		// A chattime of 0 or less means there is no message time, so the time view is hidden.
		if (chat.getChattime() > 0) {
			holder.getTime().setVisibility(View.VISIBLE);
			holder.getTime().setText(ChatDAO.getLastDate(0, chat.getChattime()));
		} else {
			holder.getTime().setVisibility(View.GONE);
		}

		holder.getUnReadCount().setVisibility(View.GONE);
		newnotifyicon.setVisibility(View.GONE);
		if (chat.getUnReadCount() > 0) {
			// status comes from hideStatus above; a muted row shows, for example, [3]hello instead
			// of a badge.
			if (status == 1) {
				// 免打扰：不显示数字角标，未读数写在内容前
				newnotifyicon.setVisibility(View.VISIBLE);
				holder.getContent().setText(String.format("[%d]%s", chat.getUnReadCount(), content));
			} else {
				holder.getUnReadCount().setVisibility(View.VISIBLE);
				int count = chat.getUnReadCount();
				// Counts above 99 are capped, so 120 shows as 99+.
				holder.getUnReadCount().setText(count > 99 ? "99+" : String.valueOf(count));
			}
		}
		return convertView;
	}

	/**
	 * 联系人头像：有本地头像时显示（离线为灰色），否则按性别和在线状态显示默认图；
	 * 再按在线类型显示离开、手机或电脑状态图标。
	 */
	private void showUserAlbum(int userid, int sex, ConversationHolder holder) {
		// Local and server album update times are compared below to decide whether to ask for
		// fresh user info.
		int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
		int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(userid);
		int logintype = app.getUserLogintype(userid);
		int onlinetype = app.getUserOnLineType(userid);
		Bitmap album = null;
		// A local album counts as present if its update time is positive or FileHelper.getAlbum
		// returns non-empty text.
		if (localalbumtime > 0 || !"".equals(FileHelper.getAlbum(userid))) {
			album = FileHelper.readUserAlbum(userid, 90, 120, 1);
			if (album != null) {
				// onlinetype 0 draws the album in gray.
				if (onlinetype == 0) {
					album = ImageUtil.getGray(album);
				}
				holder.getContactLogo().setImageBitmap(ImageUtil.toRoundCorner(album, 10));
			}
			// When the server's album is newer, the local one is shown for now and new info is
			// requested with flag 1.
			if (seralbumtime > localalbumtime) {
				app.getUserInfo(userid, 1);
			}
		} else {
			// With no local album, user info is requested with flag 0 and the default image below
			// is used.
			app.getUserInfo(userid, 0);
		}
		// Also reached when a local album exists but can't be read.
		if (album == null) {
			holder.getContactLogo().setImageResource(ImageUtil.getUserStatusRes(userid, sex));
		}

		ImageView leaveIco = holder.getLeaveIco();
		// onlinetype 2 shows the leave icon and 0 or 3 show none; other types show the phone icon
		// for logintype 1 or 2 and the PC icon for 3. getView hid the icon beforehand, so any case
		// not matched here stays hidden.
		if (onlinetype == 2) {
			leaveIco.setVisibility(View.VISIBLE);
			leaveIco.setImageResource(R.drawable.state_leave);
		} else if (onlinetype != 0 && onlinetype != 3) {
			if (logintype == 1 || logintype == 2) {
				leaveIco.setVisibility(View.VISIBLE);
				leaveIco.setImageResource(R.drawable.state_phone);
			} else if (logintype == 3) {
				leaveIco.setVisibility(View.VISIBLE);
				leaveIco.setImageResource(R.drawable.state_pc);
			}
		}
	}
}
