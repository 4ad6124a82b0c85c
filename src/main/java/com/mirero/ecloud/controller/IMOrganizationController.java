/*
 * Supplies the organization screen with element lists for the department tree, favorite contacts,
 * favorite departments, frequent discussion groups and fixed groups, all read from
 * OrganizationDAO. People search runs in an AsyncTask, and only the latest uncanceled task reports
 * through screen.onQueryResult. The long-press dialog builds its options from the element type and
 * id, changes the local store and the screen, and sends favorite edits to the server when the
 * service is bound. The service binding is made once in the constructor on the application
 * context. It also registers a status callback that passes user status maps straight to the
 * screen.
 */
package com.mirero.ecloud.controller;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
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
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IUserStatusCallback;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.OrganizationScreen;
import com.mirero.ecloud.utils.ContactSortUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录控制器：部门树、常用联系人、常用部门、常用讨论组和万信群的数据，按工号、拼音或
 * 姓名搜索人员（结果经 onQueryResult 交给界面），长按菜单（加入或移出常用联系人、常用部门，
 * 删除常用讨论组，发消息）。常用联系人和常用部门的改动同步到服务器（漫游）。
 * 联系人状态变化经 IUserStatusCallback 转给界面。
 */
public class IMOrganizationController {

	/** 漫游数据类型：常用联系人、常用部门 */
	private static final int ROAM_FREQ_CONTACT = 1;
	private static final int ROAM_FREQ_DEPT = 2;
	/** 漫游数据操作：添加、删除 */
	private static final int ROAM_ADD = 1;
	private static final int ROAM_DELETE = 2;

	private Context context;
	private OrganizationScreen screen;
	private ECloudApp app;
	private OrganizationDAO dao;
	private int companyid;
	private ICommunicationService iCommunicationService;
	/**
	 * The search currently running, or null; search and StopSearch keep at most one live task.
	 */
	private QueryTask queryTask;
	/** 通讯录中的人员不排除任何人 */
	private HashMap<Integer, String> existContacts = new HashMap<Integer, String>();

	public IMOrganizationController(Context context, OrganizationScreen screen) {
		this.context = context;
		this.screen = screen;
		this.app = ECloudApp.i();
		// 绑定在 Application 上：界面没有销毁回调，绑定随进程存在
		Intent i = new Intent(context, CommunicationService.class);
		context.getApplicationContext().bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void initialize(int companyid) {
		this.companyid = companyid;
		this.dao = OrganizationDAO.getInstance();
	}

	/**
	 * 等待通讯录库拷贝时 OrganizationDAO 还没有实例，用时再取
	 */
	private OrganizationDAO dao() {
		// The instance is re-fetched on each call until it is non-null, so the lists start working
		// once the store is ready.
		if (dao == null) {
			dao = OrganizationDAO.getInstance();
		}
		return dao;
	}

	/**
	 * 部门的下级：level 不为 0 时先列部门的人员，再列子部门。英文界面用部门英文名。
	 */
	public ArrayList<DeptElement> getDeptElement(int parentid, int level, DeptElement parentDept) {
		// Callers must handle null here, which is returned while the store does not exist yet.
		if (dao() == null) {
			return null;
		}
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		// Level 0 lists only sub-departments. Deeper levels put the department's employees first,
		// then its sub-departments, so people appear above child departments.
		if (level != 0) {
			elements.addAll(dao().getEmployeesByDept(parentDept, level, existContacts));
		}
		ArrayList<DeptInfo> depts = dao().getDepts(parentid, companyid);
		int currentLang = app.GetCurrnetLang();
		for (DeptInfo dept : depts) {
			String name = dept.getDeptname();
			// The English department name replaces the Chinese one only when the language is not 0
			// and the English name is non-empty.
			if (currentLang != 0 && dept.getDeptname_en() != null && dept.getDeptname_en().length() > 0) {
				name = dept.getDeptname_en();
			}
			elements.add(new DeptElement(dept.getDeptid(), name, 0, level, parentDept));
		}
		return elements;
	}

	/**
	 * 常用联系人
	 */
	public ArrayList<DeptElement> getFavoriteContact(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		elements.addAll(dao().getEmployeesByFavorite(userid, existContacts));
		return elements;
	}

	/**
	 * 常用部门
	 */
	public ArrayList<DeptElement> getFavoriteDept(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		elements.addAll(dao().getFavoriteDept(userid));
		return elements;
	}

	/**
	 * 常用讨论组：都用 id -3，群由 stringid 区分
	 */
	public ArrayList<DeptElement> getFreqGroup(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<GroupElement> groups = new ArrayList<GroupElement>();
		dao().loadFreqGroup(userid, groups);
		for (GroupElement group : groups) {
			// Every frequent group shares id -3 at level 1, so the context dialog and chat launch
			// rely on stringid to tell groups apart.
			DeptElement element = new DeptElement(-3, group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}
		return elements;
	}

	/**
	 * 万信群（固定群）：都用 id -4，群由 stringid 区分
	 */
	public ArrayList<DeptElement> getFixGroup(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<GroupElement> groups = new ArrayList<GroupElement>();
		dao().loadFixGroup(userid, groups);
		for (GroupElement group : groups) {
			// Fixed groups use id -4, which the dialog maps to chat type 2.
			DeptElement element = new DeptElement(-4, group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}
		return elements;
	}

	/**
	 * 搜索人员：首字为数字按工号，字母按拼音（英文界面按英文名），汉字按姓名。
	 * 只有最后一次搜索的结果交给界面。
	 */
	public void search(String searchText) {
		// The previous task is canceled first, so an older, slower query cannot overwrite newer
		// results.
		StopSearch();
		queryTask = new QueryTask();
		queryTask.execute(searchText);
	}

	public void StopSearch() {
		// cancel(true) may interrupt the background query. Its onPostExecute is then skipped by
		// the isCancelled check, and onCancelled runs instead.
		if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
			queryTask.cancel(true);
		}
		queryTask = null;
	}

	private class QueryTask extends AsyncTask<String, Void, ArrayList<DeptElement>> {

		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			String searchText = params[0];
			ArrayList<DeptElement> searchList = new ArrayList<DeptElement>();
			if (searchText == null || searchText.length() == 0) {
				// Empty input returns an empty list, so onPostExecute still clears the screen and
				// shows the no-result toast.
				return searchList;
			}
			char first = searchText.charAt(0);
			// The search mode comes from the first character: a digit gives 1, an ASCII letter
			// gives 2 (or 4 when the language is not 0), and anything else gives 3. For example,
			// "zhang" in the Chinese UI uses 2, and "1024" uses 1.
			if (Character.isDigit(first)) {
				dao().searchmember(1, searchText, searchList);
			} else if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
				dao().searchmember(app.GetCurrnetLang() == 0 ? 2 : 4, searchText, searchList);
			} else {
				dao().searchmember(3, searchText, searchList);
			}
			HashMap<Integer, DeptTree> deptTreeMap = app.getDeptTreeMap();
			// Each hit is flagged to show its department and gets the department name as a remark
			// when its department id is in the app's tree map; other hits keep no remark.
			for (DeptElement element : searchList) {
				element.setShowUserDept(true);
				int deptId = dao().getDeptId(element.getId());
				if (deptTreeMap.containsKey(deptId)) {
					element.setElementRemark(deptTreeMap.get(deptId).getDeptname());
				}
			}
			// The list is sorted off the main thread, so the result reaches the UI already in
			// display order.
			ContactSortUtils.sortContactForSearch(searchList);
			return searchList;
		}

		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// Results are delivered only by a task that was not canceled, so a stopped search
			// never shows a stale list or toast.
			if (!isCancelled()) {
				screen.onQueryResult(result);
				if (result.size() == 0) {
					Toast.makeText(context, R.string.search_contacts_result_null, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 长按菜单：人员可加入或移出常用联系人并发消息；部门可加入或移出常用部门；
	 * 常用讨论组可删除。
	 */
	public void showContextDialog(final DeptElement element) {
		final int userid = app.getLoginInfo().getUserid();
		final ArrayList<String> items = new ArrayList<String>();
		final String addContact = context.getString(R.string.add_contact_lable);
		final String delContact = context.getString(R.string.delete_favorite_lable);
		final String addDept = context.getString(R.string.add_favorite_dept_lable);
		final String delDept = context.getString(R.string.delete_favorite_dept_lable);
		final String delGroup = context.getString(R.string.delete_group_lable);
		final String sendMsg = context.getString(R.string.send_message_lable);
		// Type 1 is a person. Type 0 with a positive id is a department. Type 0 with id -3 or -4
		// above level 0 is a frequent or fixed group, and anything else gets no options.
		if (element.getElementType() == 1) {
			items.add(dao().isFavorite(userid, element.getId()) ? delContact : addContact);
			items.add(sendMsg);
		} else if (element.getElementType() == 0 && element.getId() > 0) {
			items.add(dao().isFavoriteDept(userid, element.getId()) ? delDept : addDept);
		} else if (element.getElementType() == 0 && element.getId() == -3 && element.getElementLevel() != 0) {
			items.add(sendMsg);
			items.add(delGroup);
		} else if (element.getElementType() == 0 && element.getId() == -4 && element.getElementLevel() != 0) {
			items.add(sendMsg);
		}
		// With no options the dialog is not shown at all.
		if (items.size() == 0) {
			return;
		}

		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(context, R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText(element.getTitle());
		ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.im_dialog_list_item,
				R.id.dialog_list_item_tv, items);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// The tapped option is found by comparing its label text with the strings built
				// above.
				String item = items.get(which);
				if (item.equals(addContact)) {
					dao().add2Favorite(userid, element.getId());
					roamDataEdit(ROAM_FREQ_CONTACT, ROAM_ADD, element.getId());
					// The app flag is set for both contact add and delete, so other screens can
					// tell the favorite contacts changed.
					app.SetIsFreqConChanged(true);
					Toast.makeText(context, R.string.add_common_contacts_tip, Toast.LENGTH_SHORT).show();
				} else if (item.equals(delContact)) {
					dao().removeFavorite(userid, element.getId());
					roamDataEdit(ROAM_FREQ_CONTACT, ROAM_DELETE, element.getId());
					app.SetIsFreqConChanged(true);
					// Only removals update the visible lists; additions change the store and show
					// a toast.
					screen.removeFreqContact(element);
					Toast.makeText(context, R.string.cancel_common_contacts_tip, Toast.LENGTH_SHORT).show();
				} else if (item.equals(addDept)) {
					dao().add2FavoriteDept(userid, element.getId());
					roamDataEdit(ROAM_FREQ_DEPT, ROAM_ADD, element.getId());
					Toast.makeText(context, R.string.add_favorite_dept_tip, Toast.LENGTH_SHORT).show();
				} else if (item.equals(delDept)) {
					dao().deleteFavoriteDept(userid, element.getId());
					roamDataEdit(ROAM_FREQ_DEPT, ROAM_DELETE, element.getId());
					screen.removeFreqDept(element);
					Toast.makeText(context, R.string.cancel_favorite_dept_tip, Toast.LENGTH_SHORT).show();
				} else if (item.equals(delGroup)) {
					// Deleting a frequent group changes only the local store and the screen; no
					// roaming edit is sent.
					dao().deleteGGroup(element.getStringid(), userid);
					screen.removeCommonGroup(element);
				} else if (item.equals(sendMsg)) {
					// The chat type is 0 for a person, 2 for a fixed group (id -4) and 1 for a
					// frequent group. Groups pass their stringid as chatid, and people pass their
					// numeric id as a string.
					Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
					intent.putExtra("subject", element.getTitle());
					if (element.getElementType() == 1) {
						intent.putExtra("chatid", String.valueOf(element.getId()));
						intent.putExtra("chattype", 0);
					} else {
						intent.putExtra("chatid", element.getStringid());
						intent.putExtra("chattype", element.getId() == -4 ? 2 : 1);
					}
					context.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void roamDataEdit(int type, int edit, int id) {
		// When the service is not bound the call does nothing, and the local change is kept
		// without being synced.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.RoamDataEdit(type, edit, new int[] { id });
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private IUserStatusCallback.Stub mCallback = new IUserStatusCallback.Stub() {
		@Override
		public void onUserStatusChange(Map userStatus) throws RemoteException {
			// The status map is forwarded as received, on whatever thread the binder calls in on.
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
			// Status updates start only after the connection, so the screen gets none before the
			// service is bound.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerUserStatus(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
