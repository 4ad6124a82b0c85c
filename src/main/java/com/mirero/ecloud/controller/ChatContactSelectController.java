/*
 * Runs a contact picker screen. It builds the department tree, favorite and group lists, and
 * search results from the organization and chat stores, tracks which users are picked, and turns
 * the picks into either a result string for the screen or a group-chat request. The origin given
 * to initialization sets the mode: 1 and 3 return a JSON array of newly picked users, 2 binds the
 * communication service to open a single chat, create a group or invite into one, and 4 returns
 * user, department and rank ids under a permission limit. Selection state lives in several maps
 * keyed by user id, which the select, remove and search methods keep in step so that a user
 * checked in one view is checked in the other. Group requests run on a worker thread, which waits
 * for the service callback and reports back through a handler. initialization must run before any
 * other method, and onDestroy releases the binding made in mode 2.
 */
package com.mirero.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserShortInfo;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IGroupChatCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ChatContactSelectScreen;
import com.mirero.ecloud.utils.ContactSortUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatContactSelectController {
	
	private int maxSelect = ECloudApp.i().getConfigInfo().getGroupMaxMemberNum();
	
	private Context context;

	/**
	 * List owned by the screen; initialization appends the top-level departments to it.
	 */
	private ArrayList<DeptElement> contactList;

	private ChatContactSelectScreen screen;

	private OrganizationDAO dao;

	private LoginInfo loginInfo;

	/**
	 * User id to tree element, for picks made outside search; removing a pick in search uses it to
	 * find the tree copy to uncheck.
	 */
	private HashMap<Integer, DeptElement> selectContacts;
	/**
	 * User id to search-result element, for picks made in search results; removing a pick in the
	 * tree uses it to find the search copy to uncheck.
	 */
	private HashMap<Integer, DeptElement> selectSearchContacts;
	/**
	 * Users already present: the passed-in list in origin 1, or the chat's members plus the
	 * current user in origin 2. Selection never adds or removes them, and they count against the
	 * member limit.
	 */
	private HashMap<Integer, String> existContacts;
	/**
	 * Every picked user id with its display name; this is the map that is counted against the
	 * limit and submitted.
	 */
	private HashMap<Integer, String> selectAllContacts;
	/**
	 * Every tree element created for a user id, so that checking the user in search also checks
	 * each tree copy of that user.
	 */
	private HashMap<Integer, HashSet<DeptElement>> allContacts;
	/**
	 * Same role as allContacts for the latest search results; SearchContacts replaces its whole
	 * contents when it completes.
	 */
	private HashMap<Integer, HashSet<DeptElement>> allSearchContacts;

	/**
	 * Set supplied by the screen and kept by reference; only the origin 4 submit reads it,
	 * expanding each element into user or department ids by its type.
	 */
	private HashSet<DeptElement> selectDeptElement;

	/**
	 * Top-level departments loaded by initialization and also appended to contactList.
	 */
	private ArrayList<DeptElement> initializeList;
	private ArrayList<DeptElement> recentContacts;
	private ArrayList<DeptElement> recentGroups;

	private int origin;

	/**
	 * 初始化，从外部传入相关的数据
	 * 
	 * @param context
	 * @param contactList
	 * @param selectDeptElement
	 * @param screen
	 */
	public ChatContactSelectController(Context context,
			ArrayList<DeptElement> contactList, HashSet<DeptElement> selectDeptElement,
			ChatContactSelectScreen screen) {
		this.context = context;
		this.contactList = contactList;
		this.screen = screen;
		this.dao = OrganizationDAO.getInstance();
		this.chatDAO = ChatDAO.getInstance();
		loginInfo = ECloudApp.i().getLoginInfo();
		selectContacts = new HashMap<Integer, DeptElement>();
		selectSearchContacts = new HashMap<Integer, DeptElement>();
		this.existContacts = new HashMap<Integer, String>();
		this.selectAllContacts = new HashMap<Integer, String>();
		allContacts = new HashMap<Integer, HashSet<DeptElement>>();
		allSearchContacts = new HashMap<Integer, HashSet<DeptElement>>();
		this.selectDeptElement = selectDeptElement;
		
		//设置最大聊天人数
		int param = loginInfo.getPurviewParam(1);
		// The larger of the configured maximum and permission parameter 1 wins. For example,
		// config 50 with parameter 100 gives 100, and parameter 0 keeps 50.
		this.maxSelect = Math.max(param, this.maxSelect);
	}

	/**
	 * 对外部传递的数据进行初步的处理
	 * 
	 * @param origin
	 * @param chattype
	 * @param externalInfo
	 */
	public void initialization(int origin, int chattype, String externalInfo) {
		this.chattype = chattype;
		this.origin = origin;

		// In origin 1, externalInfo is a JSON array of objects with userid and username, and those
		// users become existContacts.
		if (origin == 1) {
			if (!TextUtils.isEmpty(externalInfo)) {
				try {
					JSONArray array = new JSONArray(externalInfo);
					int length = array.length();
					for (int j = 0; j < length; j++) {
						JSONObject contact = (JSONObject) array.get(j);
						this.existContacts.put(contact.getInt("userid"),
								contact.getString("username"));
					}
				} catch (Exception e) {
					// A malformed entry stops parsing at that point; entries read before it stay
					// in existContacts.
					e.printStackTrace();
				}
			}
		} else if (origin == 2) {
			// Binding completes asynchronously: iCommunicationService and the callback
			// registration are only set once onServiceConnected runs.
			Intent i = new Intent(context, CommunicationService.class);
			context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
			// In origin 2, externalInfo is the current chat id: the peer's numeric user id for
			// chattype 0, a group id for any other type.
			chatid = externalInfo;
			if (!TextUtils.isEmpty(chatid)) {
				if (chattype == 0) { // 单人聊天
					// chatid is parsed as an Integer here, so it must be numeric for a single
					// chat.
					String contactName = dao.getEmployeeName(Integer.valueOf(chatid));
					existContacts.put(Integer.valueOf(chatid), contactName);
				} else { // 群聊天时，将已经存在的联系人作为已经选择的联系人
					ArrayList<ChatMemberModel> chatmembers = chatDAO
							.loadChatMember(chatid);
					for (ChatMemberModel item : chatmembers) {
						existContacts.put(item.getUserid(), item.getUsername());
					}
				}
			}

			// 从群聊天窗口选择联系人时去掉自己
			if(ECloudApp.i().GetCurrnetLang()==0){
				existContacts.put(loginInfo.getUserid(), loginInfo.getUsername());
			}else if(loginInfo.getUsername_en()!=null&&loginInfo.getUsername_en().length()>0){
				existContacts.put(loginInfo.getUserid(), loginInfo.getUsername_en());
			}else{
				existContacts.put(loginInfo.getUserid(), loginInfo.getUsercode());
			}
		}
		

		initializeList = new ArrayList<DeptElement>();

		// 初始化部门列表
		ArrayList<DeptElement> elements = getDeptElement(0, 0, null);
		initializeList.addAll(elements);
		
		contactList.addAll(initializeList);
	}

	public void onDestroy() {
		// Only origin 2 binds the service. Any exception from unregistering, including one raised
		// before the connection is up, is printed, and the unbind still runs.
		if (origin == 2) {
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.unbindService(mServiceConnection);
		}
	}

	public ArrayList<DeptElement> getRecentGroups() {
		return recentGroups;
	}
	
	public ArrayList<DeptElement> getRecentContacts() {
		return recentContacts;
	}

	/**
	 * Returns the live selectAllContacts map holding every pick, not a copy.
	 */
	public HashMap<Integer, String> getSelectContacts() {
		return selectAllContacts;
	}
	
	public ArrayList<DeptElement> getInitializeList() {
		return initializeList;
	}
	
	public HashMap<Integer, String> getExistContacts(){
		return existContacts;
	}

	/**
	 * Kept so that repeated limit hits reuse one toast and update its text instead of creating a
	 * new toast each time.
	 */
	private Toast maxToast = null;
	
	/**
	 * Adds picks and existing users and reports the limit as reached when the sum is at least
	 * maxSelect. For example, with maxSelect 50, 3 existing and 47 picked give 50, so the next
	 * pick is refused and the toast is shown.
	 */
	private boolean isMaxSelect() { // 当前人员数+已经选择的人相加不能超过上限
		boolean bMax = false;
		int selectCount = selectAllContacts.size() + existContacts.size();
		if (selectCount >= maxSelect) {
			if (maxToast == null) {
				maxToast = Toast.makeText(context, String.format(context.getResources().getString(R.string.total_contacts_num),maxSelect), Toast.LENGTH_SHORT);
			} else {
				maxToast.setText(String.format(context.getResources().getString(R.string.total_contacts_num),maxSelect));
			}
			
			maxToast.show();
			bMax = true;
		}

		return bMax;
	}

	/**
	 * 获取部门信息
	 * 
	 * @param parentid
	 * @return
	 */
	public ArrayList<DeptElement> getDeptElement(int parentid, int level,DeptElement parentDept) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();

		// Employees of parentDept come first, then its child departments. Level 0 skips the
		// employee query, which is why the root call can pass a null parent.
		if (level != 0) {
			ArrayList<DeptElement> employees = dao.getEmployeesByDept(parentDept, level, existContacts);
			elements.addAll(employees);
		}
		
		ArrayList<DeptInfo> depts = dao.getDepts(parentid,
				loginInfo.getCompanyid());
		if (depts.size() > 0) {
			int currentLang=ECloudApp.i().GetCurrnetLang();
			for (DeptInfo dept : depts) {
				DeptElement element = null;
				// Department titles follow the app language: language 0 uses the plain name, other
				// languages use the English name when it is non-empty and the plain name
				// otherwise. Each child gets the level and parent passed in; callers pass the
				// parent's level plus 1.
				if(currentLang==0){
					element = new DeptElement(dept.getDeptid(),
							dept.getDeptname(), 0,level,parentDept);
				}else{
					if(dept.getDeptname_en()!=null&&dept.getDeptname_en().length()>0){
						element = new DeptElement(dept.getDeptid(),
								dept.getDeptname_en(), 0,level,parentDept);
					}else{
						element = new DeptElement(dept.getDeptid(),
								dept.getDeptname(), 0,level,parentDept);
					}
				}
				
				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * 获取常用联系人
	 * 
	 * @param userid
	 * @return
	 */
	public ArrayList<DeptElement> getFavoriteContact(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();

		// existContacts is handed to the store along with the user id, as in the department
		// employee query.
		ArrayList<DeptElement> employees = dao.getEmployeesByFavorite(userid, existContacts);
		elements.addAll(employees);

		return elements;
	}
	
	/**
	 * 获取常用部门
	 * 
	 * @param userid
	 * @return
	 */
	public ArrayList<DeptElement> getFavoriteDept(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();

		ArrayList<DeptElement> employees = dao.getFavoriteDept(userid);
		elements.addAll(employees);

		return elements;
	}
	
	/**
	 * 获取常用群
	 * 
	 * @param userid
	 * @return
	 */
	public ArrayList<DeptElement> getFreqGroup(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();

		ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();

		dao.loadFreqGroup(userid, vgroupslist);
		for (GroupElement group : vgroupslist) {
			// Each frequent group becomes a type 0 element with fixed id -3 and level 1. The real
			// group id travels as the string id, which is what getFreqGroupMember takes.
			DeptElement element = new DeptElement(
					-3, group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}
		return elements;
	}

	
	/**
	 * 获取常用群成员
	 * 
	 * @param groupid
	 * @return
	 */
	public ArrayList<DeptElement> getFreqGroupMember(String groupid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		ArrayList<ChatMemberModel> data = chatDAO.loadChatMember(groupid);

		for (ChatMemberModel chatMember : data) {
			// Members become user elements (type 1, level 0, no parent) built directly from the
			// chat store rows.
			elements.add(new DeptElement(chatMember.getUserid(), chatMember
					.getUsername(), 1, 0, null));
		}
		return elements;
	}
	
	/**
	 * 获取工作群
	 * 
	 * @param userid
	 * @return
	 */
	public ArrayList<DeptElement> getFixGroup(int userid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();

		ArrayList<GroupElement> vgroupslist = new ArrayList<GroupElement>();

		dao.loadFixGroup(userid, vgroupslist);
		for (GroupElement group : vgroupslist) {
			// Same shape as the frequent groups, but with fixed id -4.
			DeptElement element = new DeptElement(
					-4, group.getTitle(), 0, 1, null);
			element.setStringid(group.getGroupid());
			elements.add(element);
		}
		return elements;
	}
	
	/**
	 * 获取工作群成员
	 * 
	 * @param groupid
	 * @return
	 */
	public ArrayList<DeptElement> getFixGroupMember(String groupid) {
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();

		ArrayList<DeptElement> employees = dao.loadFixGroupMember(groupid);
		elements.addAll(employees);

		return elements;
	}

	/**
	 * 根据当前列表中联系人的选择状态设置全选按钮
	 * 
	 * @param nowContactList
	 */
	public void checkStatus(ArrayList<DeptElement> nowContactList){
		// isAllCheck stays true when the list holds no users, so the screen receives hasContact
		// false with isAllCheck true. The first unpicked user ends the scan.
		boolean hasContact = false;
		boolean isAllCheck = true;
		
		for (DeptElement element : nowContactList) {
			if (element.getElementType()==1) {
				hasContact = true;
				if(!selectAllContacts.containsKey(element.getId())){
					isAllCheck = false;
					break;
				}
			}
		}

		screen.setCheckAllButton(hasContact, isAllCheck);
	}
	/**
	 * 从所有已经选择的联系人列表中加入人员id
	 * 
	 */
	public void checkAllNowElements(ArrayList<DeptElement> nowContactList) {
		// The cap used here is the configured group maximum, read fresh on each check, not
		// maxSelect. For example, with a cap of 50, 10 existing and 38 picked give 48, so two more
		// users are picked, the screen is told about those two, and the method returns before the
		// select-all button is updated.
		int sum = selectAllContacts.size() + existContacts.size();
		if (sum >= ECloudApp.i().getConfigInfo().getGroupMaxMemberNum()) {
			return;
		}
		
		ArrayList<DeptElement> parentDeptList = new ArrayList<DeptElement>();
		for (DeptElement parentDept : nowContactList) {
			if (parentDept.getElementType() == 1) {
				// Existing and already-picked users are skipped, so they are neither counted twice
				// nor passed to the screen again.
				if (!existContacts.containsKey(parentDept.getId())
						&& !selectAllContacts.containsKey(parentDept.getId())) {
					// 从已选择的联系人列表中添加人员
					selectAllContacts.put(parentDept.getId(), parentDept.getTitle());
					parentDeptList.add(parentDept);

					sum++;
					if (sum >= ECloudApp.i().getConfigInfo().getGroupMaxMemberNum()) {
						screen.setContactSelected(parentDeptList, true);
						return;
					}
				}
			}
		}
		screen.setContactSelected(parentDeptList, true);
		this.screen.setCheckAllButton(true, true);
	}

	/**
	 * 从所有已经选择的联系人列表中去掉人员id
	 * 
	 */
	public void removeAllNowElements(ArrayList<DeptElement> nowContactList) {
		// Existing users are left alone. Every other user is removed from selectAllContacts and
		// selectSearchContacts and unchecked on the screen one at a time.
		for (DeptElement parentDept : nowContactList) {
			if (parentDept.getElementType() == 1) {
				if (!existContacts.containsKey(parentDept.getId())) {
					// 从已选择的联系人列表中删除人员
					selectAllContacts.remove(parentDept.getId());
					selectSearchContacts.remove(parentDept.getId());
					screen.setContactSelected(parentDept, false);
				}
			}
		}
		this.screen.setCheckAllButton(true, false);
	}
	
	public void selectAllChildElement(DeptElement parentDept, boolean isSearch) {
		// Types 0, 3 and 5 act as containers whose direct children get picked; any other type is
		// treated as a single user.
		if (parentDept.getElementType() == 0||
			  parentDept.getElementType() == 3||
	      parentDept.getElementType() == 5) {
			/**
			 * 先将其子节点的人员选择
			 */
			ArrayList<DeptElement> elements = parentDept.getChildElement();
			// Only a type 0 container that has no children yet is loaded from the store, one level
			// deeper. The loaded list is then stored on the element, so a later expand or removal
			// sees the same children.
			if (elements == null&&parentDept.getElementType() == 0 ) {
				/**
				 * 还没有展开
				 */
				int level = parentDept.getElementLevel()+1;
				elements = getDeptElement(parentDept.getId(), level,parentDept);
			}
			
			parentDept.setChildElements(elements);

			// Only direct children are walked: a nested container is marked checked, but its own
			// users are not picked. This path does not call isMaxSelect; submitSelected checks the
			// total again.
			for (DeptElement element:elements) {
				if (!element.isChecked()) {
					if(element.getElementType() == 0||
					  element.getElementType() == 3||
					  element.getElementType() == 5){
						
					}else if(element.getElementType() == 1){
						// Existing users reach the continue below, so setChecked is skipped for
						// them.
						if (!existContacts.containsKey(element.getId())) { // 不在已经选中的用户中
							
							selectAllContacts.put(element.getId(), element.getTitle());

							// A pick made in search is mirrored onto every tree copy of the user.
							// A pick made in the tree is recorded in allContacts and mirrored onto
							// every search copy, so the two views agree.
							if (isSearch) { // 从搜索用户所选择的人员列表中加入人员
								selectSearchContacts.put(element.getId(), element);

								// 并从所有的联系人中查找，对部门列表也设置成check状态
								if (allContacts.containsKey(element.getId())) {
									HashSet<DeptElement> sameContacts = allContacts.get(element.getId());
									for (DeptElement e : sameContacts) {
										if (!e.isChecked()) {
											screen.setContactSelected(e, true);
										}
									}
								}
							} else { // 全部user选择的人员列表中加入人员
								// Tree copies are collected per user id so that a later search
								// pick can find and check them.
								if (!allContacts.containsKey(element.getId())) { // 加入全部联系人人员列表中
									HashSet<DeptElement> elementSet = new HashSet<DeptElement>();
									elementSet.add(element);
									allContacts.put(element.getId(), elementSet);
								} else {
									HashSet<DeptElement> elementSet = allContacts.get(element.getId());
									if(!elementSet.contains(element)){
										elementSet.add(element);
									}
								}
								
								// 加入从全部联系人中选择的人员列表
								selectContacts.put(element.getId(), element);
								
								// 并从所有的联系人中搜索到的结果中查找，对部门列表也设置成check状态
								if (allSearchContacts.containsKey(element.getId())) {
									HashSet<DeptElement> sameContacts = allSearchContacts.get(element.getId());
									for (DeptElement e : sameContacts) {
										if (!e.isChecked()) {
											screen.setSearchContactSelected(e, true);
										}
									}
								}
								
							}
						} else {
							continue;
						}
					}
					// Reached for child containers and for newly picked users alike.
					element.setChecked(true);
				}
			}
		} else {
			// A single user is added only when not existing and when isMaxSelect allows it; when
			// it refuses, isMaxSelect also shows the limit toast.
			if (!existContacts.containsKey(parentDept.getId())) { // 不在已经选中的用户中
				if (!isMaxSelect()) {
					selectAllContacts.put(parentDept.getId(), parentDept.getTitle());

					if (isSearch) { // 从搜索用户所选择的人员列表中加入人员
						selectSearchContacts.put(parentDept.getId(), parentDept);

						// 并从所有的联系人中查找，对部门列表也设置成check状态
						if (allContacts.containsKey(parentDept.getId())) {
							HashSet<DeptElement> sameContacts = allContacts.get(parentDept.getId());
							for (DeptElement e : sameContacts) {
								if (!e.isChecked()) {
									screen.setContactSelected(e, true);
								}
							}
						}
					} else { // 从全部user选择的人员列表中加入人员
						selectContacts.put(parentDept.getId(), parentDept);
						
						if (!allContacts.containsKey(parentDept.getId())) { // 加入全部联系人人员列表中
							HashSet<DeptElement> elementSet = new HashSet<DeptElement>();
							elementSet.add(parentDept);
							allContacts.put(parentDept.getId(), elementSet);
						} else {
							HashSet<DeptElement> elementSet = allContacts.get(parentDept.getId());
							if(!elementSet.contains(parentDept)){
								elementSet.add(parentDept);
							}
						}
						
						// 并从所有的联系人中搜索到的结果中查找，对部门列表也设置成check状态
						if (allSearchContacts.containsKey(parentDept.getId())) {
							HashSet<DeptElement> sameContacts = allSearchContacts.get(parentDept.getId());
							for (DeptElement e : sameContacts) {
								if (!e.isChecked()) {
									screen.setSearchContactSelected(e, true);
								}
							}
						}
					}
				}
			}
		}
	}

	public void removeAllChildElement(DeptElement parentDept, boolean isSearch) {
		// Unlike selection, removal recurses into type 0 child departments, but only those that
		// already hold a child list. A container that was never loaded returns immediately.
		if (parentDept.getElementType() == 0||
			  parentDept.getElementType() == 3||
		      parentDept.getElementType() == 5) {
			/**
			 * 将其子节点的人员取消选择
			 */
			ArrayList<DeptElement> elements = parentDept.getChildElement();
			if (elements == null) {
				return;
			}

			for (DeptElement element : elements) {
				if(element.getElementType() == 0){
					removeAllChildElement(element, isSearch);
				}else if(element.getElementType() ==1){
					if (!existContacts.containsKey(element.getId())) {
						selectAllContacts.remove(element.getId());
						// Removing in search unchecks the tree copy found in selectContacts but
						// leaves that map's entry; the tree branch does the reverse with
						// selectSearchContacts. selectAllContacts is the map that actually drops
						// the pick.
						if (isSearch) { // 从搜索用户所选择的人员列表中删除
							
							selectSearchContacts.remove(element.getId());

							// 并从所有选择的联系人中查找是否还包含，如果有则对部门目录设置为unchecked状态
							if(selectContacts.containsKey(element.getId())){
								screen.setContactSelected(selectContacts.get(element.getId()), false);
							}
						}else { // 从依附于user所选择的人员列表中删除选择的人员
							selectContacts.remove(element.getId());
							
							// 并从所有选择的联系人中查找是否还包含，如果有则对部门目录设置为unchecked状态
							if (selectSearchContacts.containsKey(element.getId())) {
								screen.setSearchContactSelected(selectSearchContacts.get(element.getId()), false);
							}
						}
					} else {
						continue;
					}
				}
				// Existing users skip this line through the continue and keep their check state.
				element.setChecked(false);
			}
		} else {
			// A single user is handled the same way as a child above: existing users are
			// untouched, and the other view's copy is unchecked.
			if (!existContacts.containsKey(parentDept.getId())) {
				selectAllContacts.remove(parentDept.getId());

				if (isSearch) { // 从搜索用户所选择的人员列表中删除
					selectSearchContacts.remove(parentDept.getId());

					// 并从所有选择的联系人中查找是否还包含，如果有则对部门目录设置为unchecked状态
					if(selectContacts.containsKey(parentDept.getId())){
						screen.setContactSelected(selectContacts.get(parentDept.getId()), false);
					}
				} else { // 从依附于user所选择的人员列表中删除选择的人员
					selectContacts.remove(parentDept.getId());

					// 并从所有选择的联系人中查找是否还包含，如果有则对部门目录设置为unchecked状态
					if (selectSearchContacts.containsKey(parentDept.getId())) {
						screen.setSearchContactSelected(selectSearchContacts.get(parentDept.getId()), false);
					}
				}
			}
		}
	}

	/**
	 * Shown while a group create or invite request is pending; ChatGroupHandler dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set in onServiceConnected; the worker thread uses it to send group requests.
	 */
	private ICommunicationService iCommunicationService;
	/**
	 * Starts as the chat id from initialization. Group creation replaces it with a newly generated
	 * id, and callback group ids are matched against it.
	 */
	private String chatid;
	/**
	 * Chat type from initialization: 0 reads a peer id, any other value reads group members.
	 * submitSelected branches on -1, 0 and 1.
	 */
	private int chattype;
	private ChatDAO chatDAO;
	/**
	 * Thread of the latest group request; mCallback delivers the service result to it.
	 */
	private ChatGroupThread chatGroupThread;

	public void submitSelected() {

		// Only picks count here, so existing users alone do not allow a submit.
		int selectCount = selectAllContacts.size();
		if (selectCount == 0) {
			Toast.makeText(context, context.getResources().getString(R.string.select_contact), Toast.LENGTH_SHORT).show();
		} else if (origin == 2
				|| origin == 1) {
			int selectCountTmp = selectAllContacts.size() + existContacts.size();
			// This check fires only when the total exceeds maxSelect, while isMaxSelect already
			// blocks at equality, so a total exactly at maxSelect passes here.
			if (selectCountTmp > this.maxSelect) {
				Toast.makeText(context, String.format(context.getResources().getString(R.string.total_contacts_num),this.maxSelect), Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (origin == 1) {
				// Origin 1 returns only newly picked users, as a JSON array of userid and username
				// objects. If an exception occurs, the string stays empty.
				Iterator<Integer> iterator = selectAllContacts.keySet()
						.iterator();
				int userid;
				JSONArray jsonArray = new JSONArray();
				String jsonString = "";
				try {
					JSONObject jsonObj;

					while (iterator.hasNext()) {
						userid = iterator.next();
						if (!existContacts.containsKey(userid)) {
							jsonObj = new JSONObject();
							jsonObj.put("userid", userid);
							jsonObj.put("username", selectAllContacts.get(userid));

							jsonArray.put(jsonObj);
						}
					}

					jsonString = jsonArray.toString();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				screen.submitResult(jsonString);
			} else if (origin == 2) { // 创建群聊或单人聊天
				// A new chat with exactly one pick opens a single chat. The current user is
				// removed first; if that was the only pick, the iterator is empty and nothing
				// opens.
				if (chattype == -1 && selectCount == 1) {
					selectAllContacts.remove(loginInfo.getUserid());
					Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
					int userid;
					String username;
					if (iterator.hasNext()) {
						userid = iterator.next();
						username = selectAllContacts.get(userid);

						screen.startChat(0, String.valueOf(userid), username);
					}
				} else if (chattype == -1 || chattype == 0) { // 创建群聊天
					// The new group id is generated before the request is sent, so it is the id
					// that incoming callbacks will be matched against.
					chatid = ConstantModel.getGroupId(loginInfo.getUserid())
							.trim();
					progressDialog = ProgressDialog.show(context, null, context
							.getResources().getString(R.string.ready_chatting),
							false, false);
					// Membership is the picks plus the existing users, which include the current
					// user. A user in both maps appears once, because the map is keyed by id.
					HashMap<Integer, String> submitContacts = new HashMap<Integer, String>();
					Iterator<Integer> iterator = selectAllContacts.keySet()
							.iterator();
					int userid;
					while (iterator.hasNext()) {
						userid = iterator.next();
						submitContacts.put(userid, selectAllContacts.get(userid));
					}

					iterator = existContacts.keySet().iterator();
					while (iterator.hasNext()) {
						userid = iterator.next();
						submitContacts.put(userid, existContacts.get(userid));
					}

					int[] userids = new int[submitContacts.size()];
					int index = 0;
					iterator = submitContacts.keySet().iterator();
					while (iterator.hasNext()) {
						userid = iterator.next();
						userids[index++] = userid;
					}
					// 查找本地手机数据库是否已经存在groupid
					String existChatID = chatDAO.findChatGroupID(userids);
					if (!existChatID.equals("")) { // 存在则直接进入，不存在时再发送给服务器
						progressDialog.dismiss();

						screen.startChat(
								1,
								existChatID, "");
					} else {
						// The handler binds to the looper of the thread calling submitSelected, so
						// the toast or chat start runs on that thread.
						chatGroupHandler = new ChatGroupHandler(progressDialog,
								context, screen);

						// Type 0 asks the service to create the group with every submitted member.
						chatGroupThread = new ChatGroupThread(0, submitContacts);
						chatGroupThread.start();
					}
				} else if (chattype == 1) { // 群聊中需要邀请人员
					// An invite sends only users not already in the group, under the existing
					// chatid.
					HashMap<Integer, String> submitContacts = new HashMap<Integer, String>();
					Iterator<Integer> iterator = selectAllContacts.keySet()
							.iterator();
					int userid;
					while (iterator.hasNext()) {
						userid = iterator.next();
						if (!existContacts.containsKey(userid)) {
							submitContacts.put(userid,
									selectAllContacts.get(userid));
						}
					}

					progressDialog = ProgressDialog.show(context, null, context
							.getResources().getString(R.string.invate_chatting),
							false, false);

					chatGroupHandler = new ChatGroupHandler(progressDialog,
							context, screen);

					chatGroupThread = new ChatGroupThread(1, submitContacts);
					chatGroupThread.start();
				}
			}
		}else if (origin == 3) {
			// Origin 3 builds the same JSON as origin 1, but without the maxSelect check.
			Iterator<Integer> iterator = selectAllContacts.keySet().iterator();
			int userid;
			JSONArray jsonArray = new JSONArray();
			String jsonString = "";
			try {
				JSONObject jsonObj;
				while (iterator.hasNext()) {
					userid = iterator.next();
					if (!existContacts.containsKey(userid)) {
						jsonObj = new JSONObject();
						jsonObj.put("userid", userid);
						jsonObj.put("username",
								selectAllContacts.get(userid));
						jsonArray.put(jsonObj);
					}
				}
				jsonString = jsonArray.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			screen.submitResult(jsonString);
		}else if (origin == 4) {  //选择人员
			// Permission 8's parameter overrides permission 7's when both are held. With neither,
			// the limit is 0 and any pick is refused; for example, permission 7 with parameter 200
			// allows up to 200 picks.
			int limitCount = 0;
			if(loginInfo.containsPurview(7)){
				limitCount = loginInfo.getPurviewParam(7);
			}
			
			if(loginInfo.containsPurview(8)){
				limitCount = loginInfo.getPurviewParam(8);
			}
			
			if(selectCount<=limitCount){
				// Removing through the key-set iterator also removes the map entry, so search
				// picks that were also picked in the tree are dropped from selectSearchContacts.
				Iterator<Integer> iterator=selectSearchContacts.keySet().iterator();
				while(iterator.hasNext()){
					int id=iterator.next();
					if(selectContacts.containsKey(id)){
						iterator.remove();	
					}
				}
				
				HashSet<Integer>selectDepts=new HashSet<Integer>();
				HashSet<Integer>selectUsers=new HashSet<Integer>();
				HashSet<Integer>usersOf3Rank=new HashSet<Integer>();
				
				// User ids come from user elements and from the children of type 3 and 5 elements,
				// while type 0 elements contribute department ids. The sets keep each id once.
				Iterator<DeptElement> elementIterator=this.selectDeptElement.iterator();
				while(elementIterator.hasNext()){
					DeptElement element=elementIterator.next();
					if(element.getElementType()==1){
						selectUsers.add(element.getId());
					}else if(element.getElementType()==0){
						selectDepts.add(element.getId());
					}else if(element.getElementType()==3){
						ArrayList<DeptElement> childrenElements=element.getChildElement();
						if(childrenElements!=null){
							for(DeptElement child:childrenElements){
								selectUsers.add(child.getId());
							}
						}	
					}else if(element.getElementType()==5){
						ArrayList<DeptElement> childrenElements=element.getChildElement();
						if(childrenElements!=null){
							for(DeptElement child:childrenElements){
								selectUsers.add(child.getId());
							}
						}	
					}
				}
				
				// Remaining search picks add their user ids as well.
				elementIterator = this.selectSearchContacts.values().iterator();
				while(elementIterator.hasNext()){
					DeptElement element=elementIterator.next();
					if(element.getElementType()==1){
						selectUsers.add(element.getId());
					}	
				}
				
				// Rank ids are the users the store returns for rank 5 who are also picked; if the
				// store returns none, the array is empty.
				HashSet<Integer> usersOfRank=dao.getUserByRank(5);
				if(usersOfRank.size()>0){
					Iterator<Integer> rankusers=usersOfRank.iterator();
					while(rankusers.hasNext()){
						int rankuserid=rankusers.next();
						if(selectAllContacts.containsKey(rankuserid)){
							usersOf3Rank.add(rankuserid);
						}
					}
				}
				
				JSONArray jsonArray = new JSONArray();				
				try {
					JSONObject jsonMemberObj = new JSONObject();	
					Iterator<Integer> useridIterator=selectUsers.iterator();
					while(useridIterator.hasNext()){
						jsonArray.put(useridIterator.next());
					}
					jsonMemberObj.put("userid", jsonArray);//用户ids
					jsonArray=new JSONArray();
					Iterator<Integer> deptIterator=selectDepts.iterator();
					while(deptIterator.hasNext()){
						jsonArray.put(deptIterator.next());
					}
					jsonMemberObj.put("deptid", jsonArray); //部门IDS
					jsonArray=new JSONArray();
					Iterator<Integer> rankIterator=usersOf3Rank.iterator();
					while(rankIterator.hasNext()){
						jsonArray.put(rankIterator.next());
					}
					jsonMemberObj.put("rank", jsonArray);
				
					// count is the total number of picks, not the length of the userid array.
					JSONObject jsonObj=new JSONObject();
					jsonObj.put("count", this.selectAllContacts.size());
					jsonObj.put("member", jsonMemberObj);
					
					String jsonString = jsonObj.toString();
					screen.submitResult(jsonString);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Tells the user the allowed number of receivers, with limitCount filled in.
				Toast.makeText(context, String.format("一呼万应最多只能选择%d位接收者",limitCount), Toast.LENGTH_SHORT).show();
			}
		} 
	}

	/**
	 * ChatGroupThread
	 * 
	 */
	private class ChatGroupThread extends Thread {
		/**
		 * 操作类型
		 * 
		 * 0: 创建群聊 1: 群聊中增聊天人员
		 */
		private int type;
		/**
		 * Id to name of every member to send; for an invite, this holds only the new users.
		 */
		private HashMap<Integer, String> users; // 所选中的联系人
		/**
		 * Holds results from the binder callback until run takes them. Locking on this vector
		 * guards both the wait and the notify.
		 */
		private Vector<Integer> notifier = new Vector<Integer>();

		public ChatGroupThread(int type, HashMap<Integer, String> users) {
			this.type = type;
			this.users = users;
		}

		@Override
		public void run() {
			// The group title starts with the current user's name and adds other names with a
			// trailing comma.
			StringBuffer sb = new StringBuffer();
			sb.append(loginInfo.getUsername());
			int[] userids = new int[users.size()];
			int index = 0;
			Iterator<Integer> iterator = users.keySet().iterator();
			Integer userid;
			while (iterator.hasNext()) {
				userid = iterator.next();
				userids[index++] = userid;
				// Length is checked before each append, so the title can end past 10 characters.
				// For example, a 2-character own name plus a 4-character name and comma gives 7, a
				// second one gives 12, and no more names are added. The current user is never
				// added twice.
				if (sb.length() < 10 && userid != loginInfo.getUserid()) {
					sb.append(users.get(userid));
					sb.append(",");
				}
			}
			// 聊天组成员通过异步返回
			if (type == 0) { // 创建群聊
				try {
					// The call only starts the operation; the outcome arrives later through
					// mCallback, which calls notifyGroup.
					iCommunicationService.createChatGroup(chatid,
							sb.toString(), userids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else { // 在群聊时增员
				try {
					iCommunicationService.editChatGroupMember(chatid, 0,
							userids);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}

			// The result is read from the vector, not from the wakeup; a result added before
			// wait() starts is taken at once. After 35 seconds with no
			// result, arg1 = 1 is sent, which the handler treats as failure like any non-zero
			// result.
			synchronized (notifier) {
				try {
					if (notifier.isEmpty()) notifier.wait(35000); // 35秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(notifier.isEmpty()){
					Message msg = chatGroupHandler.obtainMessage();
					msg.what = type;
					msg.arg1 = 1;
					chatGroupHandler.sendMessage(msg);
				}else{
					// Only the first queued result is used.
					int result=notifier.remove(0);
					Message msg = chatGroupHandler.obtainMessage();
					msg.what = type;
					msg.arg1 = result;
					chatGroupHandler.sendMessage(msg);
				}
			}
		}
		
		/**
		 * Called from the binder thread. Adding the result before notifying lets run see a result
		 * even if it arrived before waiting began.
		 */
		public void notifyGroup(int result) {
			synchronized (notifier) {
				notifier.add(result);	
				notifier.notify();
			}
		}
	}
	

	/**
	 * Created in submitSelected before the worker starts, so run always has a handler to post to.
	 */
	private ChatGroupHandler chatGroupHandler;
	/**
	 * Binder callbacks for group creation and member edits. Results for any other group id are
	 * ignored.
	 */
	private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {

		@Override
		public void onGroupCreated(int result, String groupid)
				throws RemoteException {
			if(groupid.equals(chatid)){
				chatGroupThread.notifyGroup(result);
			}
		}

		@Override
		public void onGroupMemberEdit(int result, String groupid)
				throws RemoteException {
			if(groupid.equals(chatid)){
				chatGroupThread.notifyGroup(result);
			}
		}
 
	};


	/**
	 * 开始进行聊天或选择聊天
	 */
	class ChatGroupHandler extends Handler {
		private ProgressDialog progressDialog;
		private Context context;
		private ChatContactSelectScreen screen;

		public ChatGroupHandler(ProgressDialog progressDialog, Context context,
				ChatContactSelectScreen screen) {
			this.progressDialog = progressDialog;
			this.context = context;
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs for both a real result and a timeout, so the progress dialog always closes.
			progressDialog.dismiss();
			int what = msg.what;
			int result = msg.arg1;

			// Any non-zero result is a failure, including the worker's timeout value 1. what 0
			// selects the create-failure message; any other value selects the invite-failure
			// message.
			if (result != 0) { // 服务器返回创建群聊是否成功
				if (what == 0) {
					Toast.makeText(context, context.getResources().getString(R.string.create_group_chat_fail), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.invate_contact_fail),Toast.LENGTH_SHORT).show();
				}
			} else {
				// 进入群聊天
				screen.startChat(
						1, chatid, "");
			}
		}
	};

	/**
	 * mCallback is registered only here, so group results can be received only after the
	 * connection is up.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerGroupChat(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	private QueryTask queryTask = null;
	private boolean bTaskCancelled = false;



	public void searchUser(String searchText) { // 搜索用户
		// Only one text query runs at a time: an unfinished one is cancelled before the new one
		// starts, and its result is then dropped by onPostExecute.
		if (queryTask != null) {
			if (queryTask.getStatus() != AsyncTask.Status.FINISHED) {
				queryTask.cancel(true);
				queryTask = null;
			}
		}
		
		queryTask = new QueryTask();
		if (queryTask != null) {
			// The task receives a reference to itself, which it passes on to the store search
			// helper.
			queryTask.SetHandle(queryTask);
			queryTask.execute(searchText);
		}
	}

	public void searchUser(String rankid, String workid,String regionid) { // 搜索用户
		// A new SearchContacts is created on every call and is not tracked, so StopSearch does not
		// affect it.
		SearchContacts search = new SearchContacts();
		// Each non-empty filter loses its first character before the search; an empty or null
		// filter is passed unchanged.
		if(!TextUtils.isEmpty(rankid)){
			rankid=rankid.substring(1);
		}
		if(!TextUtils.isEmpty(workid)){
			workid=workid.substring(1);
		}
		
		if(!TextUtils.isEmpty(regionid)){
			regionid=regionid.substring(1);
		}
		
		search.execute(new String[]{rankid,workid,regionid});
	}

	private class SearchContacts extends
			AsyncTask<String, Void, ArrayList<DeptElement>> {
		/**
		 * Built on the background thread and copied into allSearchContacts only in onPostExecute,
		 * on the UI thread.
		 */
		private HashMap<Integer, HashSet<DeptElement>> searchContacts = new HashMap<Integer, HashSet<DeptElement>>();

		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			ArrayList<UserShortInfo> result = dao.searchContacts(
					params[0], params[1],params[2]);
			HashMap<Integer, DeptElement> deptElements = new HashMap<Integer, DeptElement>();
			
			// A user in several departments gets one DeptElement per department. All of them are
			// kept in allSearchContacts so checking one copy can check the others.
			// They are gathered on the background thread and moved into allSearchContacts on the
			// UI thread when the search ends.
			for (UserShortInfo item : result) {
				// A fresh user element is made for each department id the store returns for the
				// user.
				int[] deptids = dao.getUserDept(item.getUserid());
				for (Integer deptid : deptids) {
					DeptElement userElement = new DeptElement(item.getUserid(),item.getUsername(), 1, 0, null);
					userElement.setSex(item.getSex());
					
					// 加入人员列表中
					if (!searchContacts.containsKey(item.getUserid())) {
						HashSet<DeptElement> elementSet = new HashSet<DeptElement>();
						elementSet.add(userElement);
						searchContacts.put(userElement.getId(), elementSet);
					} else {
						HashSet<DeptElement> elementSet = searchContacts.get(item.getUserid());
						elementSet.add(userElement);
					}

					// Existing users are shown but cannot be checked, and users already picked in
					// the tree appear checked.
					if (existContacts.containsKey(userElement.getId())) { // 存在于已经选择的人员列表中
						userElement.setCheckEnable(false); // 在已经分组的人员列表中，则对人员禁止选择
					} else if (selectContacts.containsKey(userElement.getId())) { // 仅包含在全部user的已选择人员列表中
						userElement.setChecked(true);
					}
					
					// One department element per id collects that department's users. A department
					// missing from the store leaves the user with no parent and out of the tree,
					// though the user is still in searchContacts.
					if (!deptElements.containsKey(deptid)) {
						DeptInfo deptInfo = dao.getDept(deptid);
						if (deptInfo != null) {
							DeptElement deptElement = new DeptElement(deptid,deptInfo.getDeptname(), 0, 0, null);
							ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();
							childElements.add(userElement);
							deptElement.setChildElements(childElements);
							userElement.setParentElement(deptElement);
							deptElements.put(deptid, deptElement);
						}
					} else {
						DeptElement deptElement = deptElements.get(deptid);
						userElement.setParentElement(deptElement); // 设置其上级部门ID
						deptElement.getChildElement().add(userElement);
					}
				}
			}
			
			// Each department is then hung under a freshly built ancestor chain, and its users'
			// levels follow the level that getParentDeptElement1 has just set. For example, a
			// department two levels below the top gets level 2, so its users get 3.
			Collection<DeptElement> list = deptElements.values();
			Iterator<DeptElement> iterator = list.iterator();
			HashMap<Integer, DeptElement> rootElements = new HashMap<Integer, DeptElement>();
			while(iterator.hasNext()){
				DeptElement deptElement = iterator.next();
				DeptElement rootElement = getParentDeptElement1(deptElement);
				if(rootElement != null){
					for(DeptElement element:deptElement.getChildElement()){
						element.setElementLevel(deptElement.getElementLevel()+1);
					}
					
					// Two departments under the same top-level department produce separate chains,
					// so the later chain is merged into the first one by id.
					if(rootElements.containsKey(rootElement.getId())){ // 已经存在
						
						mergerRootDeptElement(rootElements.get(rootElement.getId()), rootElement);
					}else{
						rootElements.put(rootElement.getId(), rootElement);
					}
				}
			}
			
			iterator = rootElements.values().iterator();
			ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();
			while (iterator.hasNext()) {
				childElements.add(iterator.next());
			}

			return childElements;
		}

		/**
		 * 将other的子节点合并到rootElement中
		 * 
		 * @param rootElement
		 * @param other
		 */
		private void mergerRootDeptElement(DeptElement rootElement,
				DeptElement other) {
			// Children are matched by id: a match is merged recursively, and an unmatched child is
			// moved under rootElement. For example, A→B→C merged with A→B→D leaves A→B→{C, D}.
			ArrayList<DeptElement> otherChildElements = other.getChildElement();
			ArrayList<DeptElement> childElements = rootElement.getChildElement();
			
			if (otherChildElements != null && otherChildElements.size() != 0) {
				boolean isEqual;
				for (DeptElement item : otherChildElements) {
					isEqual = false;
					for (DeptElement element : childElements) {
						if (element.getId()== item.getId()) {
							isEqual = true;
							mergerRootDeptElement(element, item);
							break;
						}
					}

					if (!isEqual) {
						item.setParentElement(rootElement);
						childElements.add(item);
					}
				}
			}
		}

		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// The map is replaced rather than merged, so later picks mirror only onto the copies
			// from the latest search.
			allSearchContacts.clear();
			allSearchContacts.putAll(searchContacts);
			screen.onSearchResult(result);
		}

		/**
		 * Climbs to the top-level ancestor and returns it; a top-level department returns itself,
		 * and null is returned as soon as the department or any ancestor is missing from the
		 * store.
		 */
		private DeptElement getParentDeptElement(DeptElement deptElement) {
			DeptInfo deptinfo = dao.getDept(deptElement.getId());
			if (deptinfo != null) {
				if (deptinfo.getParentid() != 0) {
					DeptElement parentElement = getDeptElement(deptinfo
							.getParentid());
					if (parentElement != null) {
						ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();

						deptElement.setElementLevel(parentElement.getElementLevel()+1);
						deptElement.setParentElement(parentElement); // 设置其上级部门ID
						childElements.add(deptElement);
						parentElement.setChildElements(childElements);
						deptElement = getParentDeptElement(parentElement);
					} else {
						deptElement = null;
					}
				}
			} else {
				// 部门不存在，则直接过滤
				deptElement = null;
			}

			return deptElement;
		}
		
		
		/**
		 * Climbs from deptElement to its top-level ancestor, building a fresh one-child chain of
		 * new DeptElements on the way. A top-level deptElement (parentid 0) is its own root. It
		 * returns null when deptElement or an ancestor is not in the store, so users in such a
		 * department are dropped from the search result. The recursion runs before the
		 * level is set, because the level is derived from the parent's already-set level: root 0,
		 * child 1, grandchild 2.
		 */
		private DeptElement getParentDeptElement1(DeptElement deptElement) {
			DeptInfo deptinfo = dao.getDept(deptElement.getId());
			if (deptinfo != null) {
				if (deptinfo.getParentid() == 0) {
					return deptElement;
				}
				if (deptinfo.getParentid() != 0) {
					DeptElement parentElement = getDeptElement(deptinfo.getParentid());
					if (parentElement != null) {
						DeptElement rootDeptElement = getParentDeptElement1(parentElement);
						if(rootDeptElement != null){
							ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();

							deptElement.setElementLevel(parentElement.getElementLevel()+1);
							deptElement.setParentElement(parentElement); // 设置其上级部门ID
							childElements.add(deptElement);
							parentElement.setChildElements(childElements);
							return rootDeptElement;
						}else{
							ArrayList<DeptElement> childElements = new ArrayList<DeptElement>();
							deptElement.setElementLevel(parentElement.getElementLevel()+1);
							deptElement.setParentElement(parentElement); // 设置其上级部门ID
							childElements.add(deptElement);
							parentElement.setChildElements(childElements);
							return parentElement;
						}
					} 
				} 
			}
			
			return null;
		}

		/**
		 * Makes a bare level-0 department element for the id, or returns null when the store has
		 * no such department.
		 */
		private DeptElement getDeptElement(int deptid) {
			DeptElement deptElement = null;

			DeptInfo deptinfo = dao.getDept(deptid);
			if (deptinfo != null) {
				deptElement = new DeptElement(deptinfo.getDeptid(),
						deptinfo.getDeptname(), 0, 0, null);
			}

			return deptElement;
		}

	}

	public ArrayList<UserRank> getRank(int companyid) {
		return dao.getRank(companyid);
	}

	public ArrayList<UserWork> getWorks(int companyid) {
		return dao.getWorks(companyid);
	}

	private class QueryTask extends
			AsyncTask<String, Void, ArrayList<DeptElement>> {
		/**
		 * Reference to this same task, set by SetHandle.
		 */
		private QueryTask mQueryTask=null;

		public void SetHandle(QueryTask queryTask)
		{
			mQueryTask=queryTask;
		}
		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			String searchText = params[0];

			ArrayList<DeptElement> searchList = new ArrayList<DeptElement>();
			// The first character picks the store search type: a digit gives 1, a letter gives 1
			// in language 0 and 4 otherwise, and a character in the range isChinese accepts gives
			// 3. Anything else returns an empty list. The text must be non-empty, because
			// charAt(0) is read.
			if (Character.isDigit(searchText.charAt(0))) { // 根据数字进行检索
				searchUser(searchText, searchList,1,mQueryTask);
			} else if (isLetter(searchText.charAt(0))) { // 根据字母进行检索
				if(ECloudApp.i().GetCurrnetLang()==0)
					searchUser(searchText, searchList,1,mQueryTask);
				else
					searchUser(searchText, searchList,4,mQueryTask);
			} else if (isChinese(searchText)) { // 根据中文汉字进行检索
				searchUser(searchText, searchList,3,mQueryTask);
			}

			// Results are flagged to show the user's department whenever the text is non-empty.
			if (searchText.length() > 0) {
				for (DeptElement elem : searchList) {
					elem.setShowUserDept(true);
				}
				
				return searchList;
			}
			
			for (DeptElement elem : searchList) {
				elem.setShowUserDept(false);
			}
			
			return searchList;
		}

		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			// A cancelled task's result is not passed to the screen, so a superseded query cannot
			// overwrite a newer one.
			if(!isCancelled()){
				screen.onQueryResult(result);
			}
		}
	}

	private static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private static boolean isChinese(String str) {
		// Only the first character is tested, against the CJK Unified Ideographs range U+4E00 to
		// U+9FBB, so text that starts with a letter followed by Chinese is not treated as Chinese.
		char c = str.charAt(0);
		return c >= 0x4E00 && c <= 0x9FBB;
	}

	public void StopSearch()
	{
		// Cancels the current text query if it is still running; the field itself is left set.
		if(queryTask!=null)
		{
			if(queryTask.getStatus()!=AsyncTask.Status.FINISHED)
			{
				queryTask.cancel(true);
			}
		}
	}
	
	private void searchUser(String searchText,ArrayList<DeptElement> searchList,int type,QueryTask queryTask) {
		// The store appends its matches for the given type to searchList.
		dao.searchmember(type, searchText, searchList);
	}

	private class QueryContacts extends
			AsyncTask<String, Void, ArrayList<DeptElement>> {
		/**
		 * Department id to DeptInfo, filled by searchDept and getParentDept; it is recreated for
		 * each Chinese search.
		 */
		private HashMap<Integer, DeptInfo> detpMap = null;

		@Override
		protected ArrayList<DeptElement> doInBackground(String... params) {
			String searchText = params[0];

			ArrayList<DeptElement> searchList = new ArrayList<DeptElement>();
			// Unlike QueryTask, letters always use type 2, and only Chinese text also searches
			// departments, whose trees are appended after the matched users.
			if (Character.isDigit(searchText.charAt(0))) { // 根据数字进行检索
				searchUser(1, searchText, searchList);
			} else if (isLetter(searchText.charAt(0))) { // 根据字母进行检索
				searchUser(2, searchText, searchList);
			} else if (isChinese(searchText)) { // 根据中文汉字进行检索
				detpMap = new HashMap<Integer, DeptInfo>();

				searchUser(3, searchText, searchList); // 根据汉字搜索人员

				ArrayList<DeptInfo> depts = searchDept(searchText); // 根据汉字搜索部门的关系
				for (DeptInfo deptInfo : depts) {
					DeptElement deptElement = createDeptElement(deptInfo, null);
					searchList.add(deptElement);
				}
			}

			return searchList;
		}

		@Override
		protected void onPostExecute(ArrayList<DeptElement> result) {
			screen.onQueryResult(result);
		}

		private void searchUser(int type, String searchText,
				ArrayList<DeptElement> searchList) {
			dao.searchmember(type, searchText, searchList);

			// Each user's remark is set to their department's name when the app's department tree
			// map holds that department; the list is then sorted for search display.
			int count = searchList.size();
			for (int i = 0; i < count; i++) {
				DeptElement deptElement = searchList.get(i);
				int deptId = dao.getDeptId(deptElement.getId());
				if (ECloudApp.i().getDeptTreeMap().containsKey(deptId)) {
					String deptname = ECloudApp.i().getDeptTreeMap()
							.get(deptId).getDeptname();
					deptElement.setElementRemark(deptname);
				}
			}
			
			ContactSortUtils.sortContactForSearch(searchList);
		}

		private DeptElement createDeptElement(DeptInfo deptinfo,
				DeptElement parent) {
			// Level is the parent's level plus 1, or 0 for a root, so the element tree mirrors the
			// depth of the DeptInfo tree.
			int level = 0;
			if (parent != null) {
				level = parent.getElementLevel() + 1;
			}

			DeptElement deptElement = new DeptElement(deptinfo.getDeptid(),
					deptinfo.getDeptname(), 0, level,
					parent);

			ArrayList<DeptInfo> childrenDepts = deptinfo.getChildrenDept();
			if (childrenDepts != null) {
				ArrayList<DeptElement> childrenElements = new ArrayList<DeptElement>();
				for (DeptInfo childrenDept : childrenDepts) {
					DeptElement childrenElement = createDeptElement(
							childrenDept, deptElement);
					childrenElements.add(childrenElement);
					createDeptElement(childrenDept, childrenElement); // 用于改父部门及上级部门指向
				}

				deptElement.setChildElements(childrenElements);
			}

			return deptElement;
		}

		/**
		 * 根据名称搜索部门，返回根部门列表
		 * 
		 * @param searchText
		 * @return
		 */
		private ArrayList<DeptInfo> searchDept(String searchText) {
			ArrayList<DeptInfo> rootDeptInfos = new ArrayList<DeptInfo>();
			// Empty text returns an empty list without querying the store.
			if (!searchText.equals("")) {
				ArrayList<DeptInfo> searchResult = new ArrayList<DeptInfo>();
				dao.searchdept(searchText, loginInfo.getCompanyid(),
						searchResult);

				int count = searchResult.size();
				// Results are linked in the order they arrive. A department whose parent was seen
				// earlier joins that parent's child list, a top-level department becomes a root,
				// and any other climbs through getParentDept, whose top ancestor becomes a root. A
				// child listed before its parent therefore takes the climbing path.
				for (int i = 0; i < count; i++) { // 取出根部门加入列表，设置其他部门与根部门的关系
					DeptInfo deptInfo = searchResult.get(i);
					detpMap.put(deptInfo.getDeptid(), deptInfo);
					int parentid = deptInfo.getParentid();
					if (parentid != 0) {
						if (detpMap.containsKey(parentid)) {
							DeptInfo parentDeptInfo = detpMap.get(parentid);
							ArrayList<DeptInfo> childenDepts = parentDeptInfo
									.getChildrenDept();
							if (childenDepts == null) {
								childenDepts = new ArrayList<DeptInfo>();
							}

							childenDepts.add(deptInfo);
						} else {
							DeptInfo parentDeptInfo = getParentDept(deptInfo);
							if (parentDeptInfo != null) {
								rootDeptInfos.add(parentDeptInfo);
							}
						}
					} else {
						rootDeptInfos.add(deptInfo);
					}
				}

				return rootDeptInfos;
			}

			return rootDeptInfos;
		}

		/**
		 * 取出所有的父部门
		 * 
		 * @param deptinfo
		 * @return
		 */
		private DeptInfo getParentDept(DeptInfo deptinfo) {
			// Returns the top-level ancestor newly loaded during this climb, or null when the
			// climb reaches a department already in detpMap or one missing from the store; in that
			// case searchDept adds no root. Each loaded ancestor is stored in detpMap and linked
			// to the child below it.
			DeptInfo parentDept = null;

			// 如果包含则设置父部门与子部门的相关信息
			if (detpMap.containsKey(deptinfo.getParentid())) {
				DeptInfo parentDeptInfo = detpMap.get(deptinfo.getParentid());
				ArrayList<DeptInfo> childenDepts = parentDeptInfo
						.getChildrenDept();
				if (childenDepts == null) {
					childenDepts = new ArrayList<DeptInfo>();
				}

				childenDepts.add(deptinfo);
			} else {
				parentDept = dao.getDept(deptinfo.getParentid());
				if (parentDept != null) {
					detpMap.put(parentDept.getDeptid(), parentDept);

					ArrayList<DeptInfo> childenDepts = new ArrayList<DeptInfo>();
					deptinfo.setParentDept(parentDept);
					childenDepts.add(deptinfo);
					parentDept.setChildrenDept(childenDepts);

					if (parentDept.getParentid() != 0) {
						parentDept = getParentDept(parentDept);
					}
				}
			}

			return parentDept;
		}

	}
}
