/*
 * Builds the conversation list from ChatDAO rows, adds the sex from OrganizationDAO for single
 * chats and type-7 chats, syncs the app-wide hide-status map, inserts a broadcast row, applies the
 * search filter and passes the result to ConversationScreen. The constructor binds
 * CommunicationService; once connected, the callback stub is registered and its events go straight
 * to the screen, and destroy unregisters and unbinds. initialize has to run before the DAO-backed
 * methods, because it sets userid and chatDAO. Server requests (status pull, group info, roaming
 * edit) are skipped without notice while the service is not connected.
 */
package com.mirero.ecloud.controller;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.UserShortInfo;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.ui.ConversationScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会话列表控制器：从本地库装载会话交给 ConversationScreen，绑定 CommunicationService 并注册
 * IConversationCallback，把新消息、群名修改、退群和状态变化转给界面；会话的删除、置顶、
 * 全部已读、加入常用联系人或常用讨论组也在这里完成。
 */
public class ConversationController {

	/** 漫游数据类型：常用联系人 */
	private static final int ROAM_FREQ_CONTACT = 1;
	/** 漫游数据操作：添加 */
	private static final int ROAM_ADD = 1;

	private Context context;
	private ConversationScreen screen;
	private ECloudApp app;
	private ChatDAO chatDAO;
	private int userid;
	private String usercode;
	/**
	 * Null until onServiceConnected runs, and again after a disconnect or destroy.
	 */
	private ICommunicationService iCommunicationService;

	public ConversationController(Context context, ConversationScreen screen) {
		this.context = context;
		this.screen = screen;
		this.app = ECloudApp.i();
		Intent i = new Intent(context, CommunicationService.class);
		// The binding is asynchronous, so the service is not usable right after construction.
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 登录用户确定后（或本地库拷贝完成后）调用
	 */
	public void initialize(int userid, String usercode) {
		this.userid = userid;
		this.usercode = usercode;
		this.chatDAO = ChatDAO.getInstance();
	}

	/**
	 * 装载会话列表：置顶的在前，其余按最后消息时间；有工作助手广播时加入广播会话（chattype 8）。
	 * search 不为空时只留主题或最后一条消息含有它的会话。结果经 notifyDataSetChanged 交给界面。
	 */
	public void loadData(String search) {
		// While the app's isLoginAndWait flag is set, the screen keeps its current list.
		if (app.isLoginAndWait) {
			return;
		}
		// Fetched again on every load rather than relying on initialize.
		chatDAO = ChatDAO.getInstance();
		ArrayList<ChatModel> list = new ArrayList<ChatModel>();
		chatDAO.loadChats(userid, list);
		OrganizationDAO orgDao = OrganizationDAO.getInstance();
		Map<String, Integer> hideStatus = app.getHideStatus();
		for (ChatModel chat : list) {
			// For chattype 0 the chatid is the other user's numeric id; a non-numeric id is logged
			// and the row keeps its default sex.
			if (chat.getChattype() == 0) {
				try {
					UserShortInfo info = orgDao.getUserShortInfo(Integer.parseInt(chat.getChatid()));
					if (info != null) {
						chat.setSex(info.getSex());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (chat.getChattype() == 7) {
				// For chattype 7 the sex shown is the creator's.
				UserShortInfo info = orgDao.getUserShortInfo(chat.getCreatorid());
				if (info != null) {
					chat.setSex(info.getSex());
				}
			}
			// Keeps the app-wide map in step with the database: status 0 removes the entry, so
			// only nonzero statuses are stored; chats absent from the list are untouched.
			int status = chatDAO.getHideStatus(chat.getChatid());
			if (status == 0) {
				hideStatus.remove(chat.getChatid());
			} else {
				hideStatus.put(chat.getChatid(), status);
			}
		}

		// The broadcast row goes after every top chat and every chat at least as recent; e.g. for
		// [top, 300, 200, 100] and broadcast time 250 the index is 2, and a chat with an equal
		// time stays above it.
		ChatModel broadcast = getBroadcastChat();
		if (broadcast != null) {
			int index = 0;
			while (index < list.size() && (list.get(index).getIsTop() == 1
					|| list.get(index).getChattime() >= broadcast.getChattime())) {
				index++;
			}
			list.add(index, broadcast);
		}

		// Applied after the broadcast row is inserted, so that row is filtered too; matching
		// ignores case, and a search of only spaces trims to "", which matches every row.
		if (!TextUtils.isEmpty(search)) {
			String key = search.trim().toLowerCase();
			ArrayList<ChatModel> result = new ArrayList<ChatModel>();
			for (ChatModel chat : list) {
				String subject = chat.getSubject();
				String content = chat.getContent();
				if ((subject != null && subject.toLowerCase().contains(key))
						|| (content != null && content.toLowerCase().contains(key))) {
					result.add(chat);
				}
			}
			list = result;
		}
		screen.notifyDataSetChanged(list);
	}

	/**
	 * 工作助手广播的会话行（最新一条广播），没有广播时为 null
	 */
	private ChatModel getBroadcastChat() {
		ArrayList<Broadcast> broadcasts = new ArrayList<Broadcast>();
		// Only the first broadcast loaded is used for the row.
		chatDAO.loadBroadcasts(userid, 1, 0, broadcasts);
		if (broadcasts.size() == 0) {
			return null;
		}
		Broadcast temp = broadcasts.get(0);
		ChatModel m = new ChatModel();
		m.setSubject(context.getResources().getString(R.string.broadcast_lable));
		m.setChattime(temp.SendTime);
		m.setContent(temp.Title);
		m.setContenttype(0);
		// chattype 8 marks the synthetic row, so that updateMessageRead sends it to
		// updateBroadcastRead; its chatid is the sender and its unread count is the new-broadcast
		// count.
		m.setChattype(8);
		m.setGrouptype(-1);
		m.setChatid(temp.SendUser);
		m.setUnReadCount(chatDAO.getNewBroadcastCount(userid));
		return m;
	}

	public void destroy() {
		try {
			if (iCommunicationService != null) {
				// Unregistering before unbinding stops callbacks into a dismantled controller; a
				// RemoteException is only logged, and the unbind still happens.
				iCommunicationService.unregisterConversation(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
		iCommunicationService = null;
	}

	/**
	 * 从会话列表删除会话
	 */
	public void removeChat(ChatModel model) {
		// Changes the database only; the caller refreshes the screen, as the context dialog does.
		chatDAO.removeChat(model.getChatid(), userid);
	}

	/**
	 * 把列表中的会话全部标为已读
	 */
	public void updateMessageRead(List<ChatModel> models) {
		// Only rows with unread messages touch the database, but markAllRead is called even if
		// none did.
		for (ChatModel model : models) {
			if (model.getUnReadCount() > 0) {
				if (model.getChattype() == 8) {
					chatDAO.updateBroadcastRead(userid);
				} else {
					chatDAO.updateMessageRead(model.getChatid(), userid);
				}
			}
		}
		screen.markAllRead();
	}

	/**
	 * 加入常用联系人，并同步到服务器（漫游）
	 */
	public void addContact(String chatid) {
		int contactid;
		try {
			// Group chat ids are not numeric, so for them this returns without a toast or any
			// change.
			contactid = Integer.parseInt(chatid);
		} catch (NumberFormatException e) {
			return;
		}
		OrganizationDAO orgDao = OrganizationDAO.getInstance();
		// An existing favorite shows a toast and changes nothing locally or on the server.
		if (orgDao.isFavorite(userid, contactid)) {
			Toast.makeText(context, R.string.already_common_contact, Toast.LENGTH_SHORT).show();
			return;
		}
		orgDao.add2Favorite(userid, contactid);
		app.SetIsFreqConChanged(true);
		// If the service is not connected, the local favorite stays but no roaming edit is sent.
		roamDataEdit(ROAM_FREQ_CONTACT, ROAM_ADD, new int[] { contactid });
		Toast.makeText(context, R.string.add_common_contacts_tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把群聊加入常用讨论组（本地保存群和成员）
	 */
	public void addGroup(String chatid, String subject) {
		OrganizationDAO orgDao = OrganizationDAO.getInstance();
		// A non-empty index id means the group is already saved as a common group.
		if (!TextUtils.isEmpty(orgDao.getCGroupIndexID(chatid, userid))) {
			Toast.makeText(context, R.string.already_common_group, Toast.LENGTH_SHORT).show();
			return;
		}
		orgDao.saveCommongroup(userid, chatid, subject);
		// Read back after saving, because the member rows are keyed by this index id.
		String index = orgDao.getCGroupIndexID(chatid, userid);
		ArrayList<Integer> members = new ArrayList<Integer>();
		// Members are copied from the local chat member table as it is now; later changes in the
		// group are not carried over.
		chatDAO.loadChatMemberID(chatid, members);
		for (int member : members) {
			orgDao.addCGroupMember(index, member);
		}
		Toast.makeText(context, R.string.add_common_group_tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 一呼万应会话（chattype 7，chatid 为广播的消息 id）并入与发起人的单聊：广播消息移入单聊，
	 * 此后在单聊中回复。没有发起人或会话不在本地时返回 false，由一呼万应界面显示。
	 */
	public boolean migrateYHWY(String chatid) {
		ChatModel chat = chatDAO.loadChat(userid, chatid);
		// False when the chat is not stored locally, has no creator, or was created by the current
		// user.
		if (chat == null || chat.getCreatorid() <= 0 || chat.getCreatorid() == userid) {
			return false;
		}
		return chatDAO.migrateChat(chatid, String.valueOf(chat.getCreatorid()), userid);
	}

	/**
	 * 单聊标为一呼百应（回复）状态，聊天界面据此显示回复栏
	 */
	public void updateYhbyStatus(String chatid) {
		YhbyDAO.getInstance().updateYhbyStatus(chatid, userid, 1);
	}

	public int getChatNewMessageCount(String chatid) {
		return chatDAO.getUnreadCount(chatid, userid);
	}

	/**
	 * 列表中还没有的会话（收到新消息时），不在本地或已从列表删除时为 null
	 */
	public ChatModel getChat(String chatid) {
		ChatModel chat = chatDAO.loadChat(userid, chatid);
		// Deleted or hidden chats return null, so the screen does not add them back.
		if (chat == null || chat.getDeleted() == 1 || chat.getIs_show() == 0) {
			return null;
		}
		if (chat.getChattype() == 0) {
			try {
				UserShortInfo info = OrganizationDAO.getInstance().getUserShortInfo(Integer.parseInt(chatid));
				if (info != null) {
					chat.setSex(info.getSex());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return chat;
	}

	/**
	 * 服务号未读消息数
	 */
	public int getWXGroupNewsCount() {
		return PlatFormDao.getInstance().getNewPlatformNews(userid);
	}

	/**
	 * 向服务器拉取联系人状态
	 */
	public void pullStatus(int type, int[] ids) {
		if (iCommunicationService != null) {
			try {
				iCommunicationService.pullStatus(type, ids);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public int getGroupTimespan(String chatid) {
		return chatDAO.getGroupTimespan(chatid);
	}

	/**
	 * 向服务器取群信息（成员、名称）
	 */
	public void getGroupInfo(String chatid, int createTime) {
		if (iCommunicationService != null) {
			try {
				iCommunicationService.getChatGroupInfo(chatid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 会话的长按菜单：置顶/取消置顶、删除会话、标为已读
	 */
	public void showContextDialog(final ChatModel model) {
		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(context, R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText(model.getSubject());
		ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.im_dialog_list_item,
				R.id.dialog_list_item_tv);
		// Menu entries are matched by their text on click, so the three labels must be distinct;
		// the top label reflects the state when the dialog opened.
		final String topLabel = context.getResources().getString(
				model.getIsTop() == 1 ? R.string.chat_cancel_top_lable : R.string.chat_top_lable);
		final String removeLabel = context.getResources().getString(R.string.chat_remove_lable);
		final String readLabel = context.getResources().getString(R.string.chat_read_lable);
		adapter.add(topLabel);
		adapter.add(removeLabel);
		// The mark-read entry appears only when the chat has unread messages.
		if (model.getUnReadCount() > 0) {
			adapter.add(readLabel);
		}
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				String item = (String) parent.getItemAtPosition(which);
				if (item.equals(topLabel)) {
					// Toggles from the state captured when the dialog opened.
					chatDAO.updateChatTop(model.getChatid(), userid, model.getIsTop() == 1 ? 0 : 1);
				} else if (item.equals(removeLabel)) {
					removeChat(model);
				} else if (item.equals(readLabel)) {
					chatDAO.updateMessageRead(model.getChatid(), userid);
				}
				dialog.dismiss();
				// Every choice dismisses the dialog and reloads the list.
				screen.refresh();
			}
		});
		dialog.show();
	}

	private void roamDataEdit(int type, int edit, int[] ids) {
		if (iCommunicationService != null) {
			try {
				iCommunicationService.RoamDataEdit(type, edit, ids);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each event is forwarded directly without changing threads, so the screen methods run on
	 * whatever thread the service calls from.
	 */
	private IConversationCallback.Stub mCallback = new IConversationCallback.Stub() {

		@Override
		public void onChatArrived(String chatid, String content, int chattime, int contenttype,
				int grouptime) throws RemoteException {
			screen.onChatArrived(chatid, content, chattime, contenttype, grouptime);
		}

		@Override
		public void onGroupQuit(String chatid) throws RemoteException {
			screen.onGroupQuit(chatid);
		}

		@Override
		public void onReload() throws RemoteException {
			screen.refresh();
		}

		@Override
		public void onUpdateGroupTitle(String chatid, String title, String content, int chattime,
				int contenttype) throws RemoteException {
			screen.onUpdateGroupTitle(chatid, title, content, chattime, contenttype);
		}

		@Override
		public void onUserStatusChange(Map userStatus) throws RemoteException {
			screen.notifyUserStatus(userStatus);
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// Registration happens on every (re)connection; a failure is only logged, and the
				// screen then gets no events.
				iCommunicationService.registerConversation(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
