/*
 * Drives the chat-settings screen: initialize binds CommunicationService and has to run first,
 * loadMember fills the grid and the switch states, and later calls toggle settings or send
 * member-removal and quit requests. All members live in screen.getTempData(), and fillGrid copies
 * them plus action cells into screen.getListData(). Removal and quitting each allow one request at
 * a time, tracked by removingMember and isQuiting. The result comes through the callback stub and
 * is posted to the main-thread handler; whichever arrives first, the result or the 35-second
 * timeout, clears the flag and the progress dialog. onDestroy cancels the timeout, unregisters and
 * unbinds.
 */
package com.mirero.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatRecordActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IQuitGroupCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ChatInfoScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天信息（设置）界面的控制器。成员网格：成员（收起时最多 MAX_SHOW 个），其后是添加（1）、
 * 删除（2，仅讨论组）、展开或收起全部成员（4/5，成员多于 MAX_SHOW 时），用空格（3）补满每行
 * 4 个。全部成员放在 ChatInfoScreen.getTempData() 中。
 * 移除成员和退出讨论组发给服务器，结果由 IQuitGroupCallback 送回；置顶、消息免打扰、
 * 加入常用联系人或常用讨论组、清空聊天记录在本地完成。
 */
public class IMChatInfoController {

	/** 收起时显示的成员数 */
	private static final int MAX_SHOW = 14;
	/** 一行的格数 */
	private static final int COLUMNS = 4;
	/** 等待服务器应答的最长时间 */
	private static final long TIMEOUT = 35 * 1000L;

	/** 漫游数据类型：常用联系人 */
	private static final int ROAM_FREQ_CONTACT = 1;
	/** 漫游数据操作：添加、删除 */
	private static final int ROAM_ADD = 1;
	private static final int ROAM_DELETE = 2;

	private Context context;
	private ChatInfoScreen screen;
	private ECloudApp app;
	private ChatDAO chatDAO;
	private OrganizationDAO orgDao;
	private int userid;
	private String usercode;
	private String chatid;
	private int chattype;
	private ICommunicationService iCommunicationService;
	private ProgressDialog progressDialog;
	/**
	 * Main-looper handler, so service results and the timeout both run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 正在移除的成员，0 为没有 */
	private int removingMember = 0;
	/**
	 * True from a quit request until its result or the timeout.
	 */
	private boolean isQuiting = false;

	public IMChatInfoController(Context context, ChatInfoScreen screen) {
		this.context = context;
		this.screen = screen;
		this.app = ECloudApp.i();
	}

	public void initialize(int userid, String usercode, String chatid, int chattype) {
		this.userid = userid;
		this.usercode = usercode;
		this.chatid = chatid;
		this.chattype = chattype;
		this.chatDAO = ChatDAO.getInstance();
		this.orgDao = OrganizationDAO.getInstance();
		Intent i = new Intent(context, CommunicationService.class);
		// The binding is made here, so onDestroy's unbind assumes initialize has run.
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 首次装载成员和各开关的状态
	 */
	public void loadMember() {
		// The members have to be loaded before the grid is built from them and before the view is
		// updated.
		loadAllMember();
		fillGrid(false, false);
		screen.updateGridView();
		ChatModel chat = chatDAO.loadChat(userid, chatid);
		screen.setTop(chat != null && chat.getIsTop() == 1);
		screen.setHideStatusView(chatDAO.getHideStatus(chatid), false);
		checkContant();
	}

	/**
	 * 重新装载成员（加人后）或切换展开、删除状态
	 */
	public void reloadGroupMenber(boolean all, boolean delete, ProgressBar progressBar) {
		loadAllMember();
		fillGrid(all, delete);
		screen.updateGridView();
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 全部成员：单聊为对方，讨论组为群成员，固定群为固定群成员
	 */
	private void loadAllMember() {
		// Cleared and refilled in place, because the screen holds this same list.
		ArrayList<ChatMemberModel> members = screen.getTempData();
		members.clear();
		if (chattype == 0) {
			// For a single chat the chatid is the other user's id; the only member is built from
			// the employee record, with the login state taken from the app.
			int contactid = Integer.valueOf(chatid);
			Employee employee = orgDao.getEmployee(contactid);
			ChatMemberModel member = new ChatMemberModel();
			member.setUserid(contactid);
			member.setUsername(employee.getUsername());
			member.setSex(employee.getSex());
			member.setAlbum(employee.getAlbum());
			member.setLocalAlbum(employee.getLocalalbum());
			member.setState(app.getUserLogintype(contactid));
			members.add(member);
		} else if (chattype == 2) {
			chatDAO.loadFGroupMember(chatid, members);
		} else {
			members.addAll(chatDAO.loadChatMember(chatid));
		}
	}

	/**
	 * 按展开和删除状态填网格
	 */
	private void fillGrid(boolean all, boolean delete) {
		ArrayList<ChatMemberModel> members = screen.getTempData();
		List<ChatMemberModel> listData = screen.getListData();
		listData.clear();
		int count = members.size();
		// E.g. 20 members shown collapsed: the first 14.
		int show = (all || count <= MAX_SHOW) ? count : MAX_SHOW;
		for (int i = 0; i < show; i++) {
			listData.add(members.get(i));
		}
		// Fixed groups (type 2) get no add cell.
		if (chattype != 2) {
			listData.add(createItem(1));
		}
		// The delete cell only appears in a discussion group with more than one member.
		if (chattype == 1 && count > 1) {
			listData.add(createItem(2));
		}
		// Expand (4) or collapse (5) appears only when there are more than 14 members.
		if (count > MAX_SHOW) {
			listData.add(createItem(all ? 5 : 4));
		}
		// E.g. a collapsed discussion group of 20: 14 + add + delete + expand = 17, padded with 3
		// blanks to 20; a single chat has 1 member + add = 2, padded to 4.
		while (listData.size() % COLUMNS != 0) {
			listData.add(createItem(3));
		}
		if (chattype == 0) {
			screen.setTitle(context.getResources().getString(R.string.chat_info_lable));
		} else {
			// The title counts all members, not only those shown.
			screen.setTitle(context.getResources().getString(R.string.chat_info_lable)
					+ String.format("(%d)", count));
		}
	}

	private ChatMemberModel createItem(int itemtype) {
		ChatMemberModel model = new ChatMemberModel();
		model.setItemtype(itemtype);
		return model;
	}

	/**
	 * 把成员移出讨论组
	 */
	public void removeMember(int memberid) {
		// Ignored while disconnected or while another removal is pending.
		if (iCommunicationService == null || removingMember != 0) {
			return;
		}
		// Set before the call so the result can be matched; if the call throws, the progress
		// dialog stays until the timeout reports a failure.
		removingMember = memberid;
		showProgress(R.string.removing_member);
		try {
			iCommunicationService.editChatGroupMember(chatid, 1, new int[] { memberid });
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param isTop 当前是否置顶；改为相反的状态
	 */
	public void changeTop(boolean isTop) {
		// The chat row has to exist before the top flag can be stored.
		ensureChat();
		chatDAO.updateChatTop(chatid, userid, isTop ? 0 : 1);
		screen.setTop(!isTop);
	}

	/**
	 * 切换消息免打扰（1 免打扰）
	 */
	public void setHideStatus() {
		// Any status other than 1 becomes 1, and 1 becomes 0; the app-wide map then stores only
		// status 1.
		int status = chatDAO.getHideStatus(chatid) == 1 ? 0 : 1;
		chatDAO.saveHideStatus(chatid, status);
		if (status == 1) {
			app.getHideStatus().put(chatid, status);
		} else {
			app.getHideStatus().remove(chatid);
		}
		screen.setHideStatusView(status, false);
	}

	/**
	 * 单聊：加入或移出常用联系人（同步到服务器）；讨论组：加入或移出常用讨论组
	 */
	public void addContact(boolean isAdd) {
		// For other chat types only the screen switch changes.
		if (chattype == 0) {
			int contactid = Integer.valueOf(chatid);
			if (isAdd) {
				orgDao.add2Favorite(userid, contactid);
			} else {
				orgDao.removeFavorite(userid, contactid);
			}
			app.SetIsFreqConChanged(true);
			if (iCommunicationService != null) {
				try {
					iCommunicationService.RoamDataEdit(ROAM_FREQ_CONTACT, isAdd ? ROAM_ADD : ROAM_DELETE,
							new int[] { contactid });
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else if (chattype == 1) {
			if (isAdd) {
				// A group already saved is not saved again; the members come from the currently
				// loaded tempData.
				if (TextUtils.isEmpty(orgDao.getCGroupIndexID(chatid, userid))) {
					orgDao.saveCommongroup(userid, chatid, chatDAO.getChatSubject(chatid));
					String index = orgDao.getCGroupIndexID(chatid, userid);
					for (ChatMemberModel member : screen.getTempData()) {
						orgDao.addCGroupMember(index, member.getUserid());
					}
				}
			} else {
				orgDao.deleteGGroup(chatid, userid);
			}
		}
		screen.setAddContact(isAdd, true);
	}

	/**
	 * 查看聊天记录
	 */
	public void checkRecord() {
		Intent intent = new Intent(context, ChatRecordActivity.class);
		intent.putExtra("chatid", chatid);
		intent.putExtra("chattype", chattype);
		intent.putExtra("subject", chatDAO.getChatSubject(chatid));
		context.startActivity(intent);
	}

	/**
	 * 清空聊天记录（界面已显示等待框）
	 */
	public void removeChat() {
		// Runs synchronously, then closes the progress dialog the screen opened.
		chatDAO.clearChatContent(chatid, userid);
		screen.dismissProgress();
		Toast.makeText(context, R.string.clear_records_done, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 退出讨论组
	 */
	public void quitGroup() {
		// Same rules as removeMember: one quit at a time, and only while connected.
		if (iCommunicationService == null || isQuiting) {
			return;
		}
		isQuiting = true;
		showProgress(R.string.quiting_group);
		try {
			iCommunicationService.quitGroup(chatid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新“加入常用联系人/常用讨论组”开关
	 */
	public void checkContant() {
		boolean isAdded = false;
		if (chattype == 0) {
			// Chat types other than 0 and 1 always show the switch as off.
			isAdded = orgDao.isFavorite(userid, Integer.valueOf(chatid));
		} else if (chattype == 1) {
			isAdded = !TextUtils.isEmpty(orgDao.getCGroupIndexID(chatid, userid));
		}
		screen.setAddContact(isAdded, false);
	}

	public void onDestroy() {
		// Cancelled first, so the timeout cannot fire after teardown.
		handler.removeCallbacks(timeoutRunnable);
		dismissProgress();
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterQuitGroup(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		context.unbindService(mServiceConnection);
		iCommunicationService = null;
	}

	/**
	 * 会话还不在本地时（没有消息的单聊）先建立，置顶才有地方保存
	 */
	private void ensureChat() {
		// getChatModel supplies the row, which is then saved as visible, with this chat type and
		// empty content.
		if (!chatDAO.existChat(chatid, userid)) {
			ChatModel chat = chatDAO.getChatModel(chatid, userid);
			chat.setChattype(chattype);
			chat.setIs_show(1);
			chat.setContent("");
			chatDAO.saveChat(chat);
		}
	}

	private void showProgress(int msg) {
		// Indeterminate and not cancelable; each show also schedules the timeout.
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(msg), true, false);
		handler.postDelayed(timeoutRunnable, TIMEOUT);
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing.
		progressDialog = null;
	}

	private void onRemoveResult(int result) {
		// A result with no removal pending is dropped, such as a late server reply after the
		// timeout; 0 means success, and the timeout passes -1.
		if (removingMember == 0) {
			return;
		}
		int memberid = removingMember;
		removingMember = 0;
		handler.removeCallbacks(timeoutRunnable);
		dismissProgress();
		if (result == 0) {
			ArrayList<ChatMemberModel> members = screen.getTempData();
			// Only the first member with that id is removed from the full list before the screen
			// updates.
			for (int i = 0; i < members.size(); i++) {
				if (members.get(i).getUserid() == memberid) {
					members.remove(i);
					break;
				}
			}
			screen.removeMember();
		} else {
			Toast.makeText(context, R.string.remove_member_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private void onQuitResult(int result) {
		if (!isQuiting) {
			return;
		}
		isQuiting = false;
		handler.removeCallbacks(timeoutRunnable);
		dismissProgress();
		if (result == 0) {
			screen.quitGroup();
		} else {
			Toast.makeText(context, R.string.quit_group_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fails whichever operations are still pending; each handler returns early when its own flag
	 * is clear.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			onRemoveResult(-1);
			onQuitResult(-1);
		}
	};

	private IQuitGroupCallback.Stub mCallback = new IQuitGroupCallback.Stub() {
		@Override
		public void onQuitGroup(final int result, String groupid) throws RemoteException {
			// Results for other chats are ignored, and matching ones are posted so that they run
			// on the main thread.
			if (chatid.equals(groupid)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onQuitResult(result);
					}
				});
			}
		}

		@Override
		public void onRemoveMember(final int result, String groupid) throws RemoteException {
			if (chatid.equals(groupid)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onRemoveResult(result);
					}
				});
			}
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
				iCommunicationService.registerQuitGroup(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
