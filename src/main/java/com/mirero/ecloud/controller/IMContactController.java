/*
 * Builds the favorites screen's flat GroupElement list from OrganizationDAO: up to three folder
 * headers, each followed by its children when open, with the open/closed state kept across
 * rebuilds in foldedFolders. Adding or deleting a favorite contact changes the local table, sends
 * a roaming edit when the service is connected and sets the app's changed flag. Deletions of
 * contacts and groups also drop the row from its folder and notify Contact.Contacts.CONTENT_URI.
 * initialize binds the service, which registers for user status once connected and forwards it to
 * the screen; destroy unregisters and unbinds.
 */
package com.mirero.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IUserStatusCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ContactScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用联系人界面的控制器。列表分三组（组标题为类型 1 的节点）：常用联系人（类型 3）、
 * 常用讨论组（类型 5）和固定群（类型 2）；组的展开状态在重建列表时保留。
 * 添加（选人界面返回的 JSON）和删除常用联系人同步到服务器（漫游）；联系人状态变化转给界面。
 */
public class IMContactController {

	/** 漫游数据类型：常用联系人 */
	private static final int ROAM_FREQ_CONTACT = 1;
	/** 漫游数据操作：添加、删除 */
	private static final int ROAM_ADD = 1;
	private static final int ROAM_DELETE = 2;

	/** 组标题节点的 id */
	private static final String FOLDER_CONTACT = "-1";
	/**
	 * Header ids are negative strings, so they never collide with numeric user ids.
	 */
	private static final String FOLDER_GROUP = "-3";
	private static final String FOLDER_FIXGROUP = "-4";

	private Context context;
	private ContactScreen screen;
	private ECloudApp app;
	private OrganizationDAO dao;
	private int userid;
	private ICommunicationService iCommunicationService;
	/** 收起的组 */
	private HashSet<String> foldedFolders = new HashSet<String>();
	/** 当前列表的组标题 */
	private ArrayList<GroupElement> folders = new ArrayList<GroupElement>();

	public IMContactController(Context context, ContactScreen screen) {
		this.context = context;
		this.screen = screen;
		this.app = ECloudApp.i();
	}

	public void initialize(int userid) {
		this.userid = userid;
		this.dao = OrganizationDAO.getInstance();
		Intent i = new Intent(context, CommunicationService.class);
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 重建列表：每组一个标题，展开的组后面跟着它的成员。
	 */
	public void initContactListView(ArrayList<GroupElement> elementList) {
		// 记下界面上当前收起的组
		for (GroupElement element : elementList) {
			if (element.getType() == 1) {
				// In this list isFold() true means the folder is open, because addFolder sets true
				// when it adds the children; closed ones are remembered in foldedFolders.
				if (element.isFold()) {
					foldedFolders.remove(element.getId());
				} else {
					foldedFolders.add(element.getId());
				}
			}
		}
		// Cleared in place, because the screen displays this same list.
		elementList.clear();
		folders.clear();

		ArrayList<GroupElement> contacts = new ArrayList<GroupElement>();
		dao.getFavoriteContact(userid, contacts);
		// Only contacts are sorted; groups and fixed groups keep the DAO order.
		sortContact(contacts);
		addFolder(elementList, FOLDER_CONTACT, context.getString(R.string.common_contact), contacts);

		ArrayList<GroupElement> groups = new ArrayList<GroupElement>();
		dao.loadFreqGroup(userid, groups);
		addFolder(elementList, FOLDER_GROUP, context.getString(R.string.common_group), groups);

		ArrayList<GroupElement> fixGroups = new ArrayList<GroupElement>();
		dao.loadFixGroup(userid, fixGroups);
		addFolder(elementList, FOLDER_FIXGROUP, context.getString(R.string.fixed_group), fixGroups);

		screen.notifyDataSetChanged();
	}

	private void addFolder(ArrayList<GroupElement> elementList, String id, String title,
			ArrayList<GroupElement> children) {
		// An empty folder gets no header at all, so the list has at most three headers.
		if (children.size() == 0) {
			return;
		}
		// E.g. a title with 5 children reads "<title>(5)"; the count covers all children, even
		// when the folder is closed.
		GroupElement folder = new GroupElement(id, title + "(" + children.size() + ")", 1);
		folder.setChileElement(children);
		folders.add(folder);
		elementList.add(folder);
		if (foldedFolders.contains(id)) {
			folder.setFold(false);
		} else {
			folder.setFold(true);
			elementList.addAll(children);
		}
	}

	/**
	 * 加入选人界面返回的人员，JSON 数组 [{"userid","username"}]
	 */
	public void addContact(String json) {
		try {
			JSONArray array = new JSONArray(json);
			HashSet<Integer> added = new HashSet<Integer>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject contact = array.getJSONObject(i);
				int contactid = contact.getInt("userid");
				// The current user and existing favorites are skipped, and the set removes
				// duplicate ids in the JSON.
				if (contactid != userid && !dao.isFavorite(userid, contactid)) {
					added.add(contactid);
				}
			}
			// Nothing to add: no save, no roaming edit and no toast.
			if (added.size() == 0) {
				return;
			}
			// Saved only after the whole array is parsed, so a malformed entry aborts the add with
			// nothing stored.
			dao.add2Favorite(userid, added);
			int[] ids = new int[added.size()];
			int index = 0;
			for (int id : added) {
				ids[index++] = id;
			}
			roamDataEdit(ROAM_ADD, ids);
			app.SetIsFreqConChanged(true);
			Toast.makeText(context, R.string.add_common_contacts_tip, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移出常用联系人
	 */
	public void deleteContact(GroupElement element) {
		// A contact row's id is the user id as a string.
		int contactid = Integer.valueOf(element.getId());
		dao.removeFavorite(userid, contactid);
		roamDataEdit(ROAM_DELETE, new int[] { contactid });
		app.SetIsFreqConChanged(true);
		removeFromFolder(element);
	}

	/**
	 * 删除常用讨论组
	 */
	public void deleteGroup(GroupElement element) {
		// Common-group deletion is local only; no roaming edit is sent.
		dao.deleteGGroup(element.getGroupid(), userid);
		removeFromFolder(element);
	}

	/**
	 * 从组的成员中去掉（界面自己从列表中去掉这一行），组再展开时不再出现；
	 * 再通知界面重建列表，组标题中的人数随之更新
	 */
	private void removeFromFolder(GroupElement element) {
		// Removed from every folder's children, compared by equals.
		for (GroupElement folder : folders) {
			if (folder.getChileElement() != null) {
				folder.getChileElement().remove(element);
			}
		}
		context.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
	}

	/**
	 * 打开会话：chattype 0 单聊（id 为用户 id），1 讨论组，2 固定群（id 为群 id）
	 */
	public void sendMessage(String id, int chattype) {
		String subject;
		if (chattype == 0) {
			subject = dao.getEmployeeName(Integer.valueOf(id));
		} else if (chattype == 2) {
			subject = ChatDAO.getInstance().getFGroupName(id);
		} else {
			subject = ChatDAO.getInstance().getChatSubject(id);
		}
		Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
		intent.putExtra("chatid", id);
		intent.putExtra("chattype", chattype);
		intent.putExtra("subject", subject);
		context.startActivity(intent);
	}

	private void roamDataEdit(int edit, int[] ids) {
		if (iCommunicationService != null) {
			try {
				iCommunicationService.RoamDataEdit(ROAM_FREQ_CONTACT, edit, ids);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void destroy() {
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterUserStatus(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		context.unbindService(mServiceConnection);
		iCommunicationService = null;
	}

	/**
	 * 人员（类型 3）按在线、离开、离线排序，同组内按名称；其他节点排在人员之后，次序不变。
	 */
	public static void sortContact(ArrayList<GroupElement> elementList) {
		if (elementList == null) {
			return;
		}
		ArrayList<GroupElement> persons = new ArrayList<GroupElement>();
		// 0 在线，1 离开，2 离线
		final HashMap<GroupElement, Integer> states = new HashMap<GroupElement, Integer>();
		for (GroupElement element : elementList) {
			if (element.getType() == 3) {
				int contactid = Integer.valueOf(element.getId());
				int logintype = ECloudApp.getAppInstance().getUserLogintype(contactid);
				int onlinetype = ECloudApp.getAppInstance().getUserOnLineType(contactid);
				// logintype 0 maps to offline (2); otherwise onlinetype 2 maps to away (1), and
				// anything else to online (0); e.g. logintype 1 with onlinetype 2 gives 1.
				states.put(element, logintype == 0 ? 2 : (onlinetype == 2 ? 1 : 0));
				persons.add(element);
			}
		}
		// Names are compared with the default-locale Collator.
		final Collator collator = Collator.getInstance();
		Collections.sort(persons, new Comparator<GroupElement>() {
			@Override
			public int compare(GroupElement a, GroupElement b) {
				// The states are 0 to 2, so subtracting them cannot overflow.
				int state = states.get(a) - states.get(b);
				if (state != 0) {
					return state;
				}
				return collator.compare(a.getTitle(), b.getTitle());
			}
		});
		// Moves the sorted persons to the front; the other elements keep their relative order
		// after them.
		elementList.removeAll(persons);
		elementList.addAll(0, persons);
	}

	private IUserStatusCallback.Stub mCallback = new IUserStatusCallback.Stub() {
		@Override
		public void onUserStatusChange(Map userStatus) throws RemoteException {
			// Forwarded without changing threads.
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
				// Registered on every (re)connection; a failure is only logged.
				iCommunicationService.registerUserStatus(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
