/*
 * Shows the user's favourite contacts and groups as one flat list of GroupElement rows. Parent
 * rows of type 1 expand by splicing their child rows in directly after themselves.
 * IMContactController fills elementList, and refills it whenever the Contact content URI changes,
 * through ContactListener and contactChangeHandler. Presence changes arrive in two ways: the
 * controller calls notifyUserStatus with a map of changed users, and the app broadcasts online,
 * connect and disconnect actions. Both paths re-sort the rows and refresh the adapter. Clicks and
 * context-menu items are dispatched by row type to the controller's sendMessage, deleteContact or
 * deleteGroup. elementList is shared by the adapter, both handlers and the receiver, and is
 * created in initContactListView.
 */
package com.mirero.ecloud.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.IMContactController;
import com.mirero.ecloud.im.activity.adapter.ContactListAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.ui.ContactScreen;

import java.util.ArrayList;
import java.util.Map;

public class ContactActivity extends BaseActivity implements ContactScreen,
		AdapterView.OnItemClickListener {
	public static final String TAG = "ContactActivity";

	private ListView contactListView;
	private ContactListAdapter adapter;
	/**
	 * A flat display list: top-level rows plus, for each expanded parent, its children placed
	 * directly after it. The adapter, UserStatusHandler and the receiver all hold this same
	 * instance.
	 */
	private ArrayList<GroupElement> elementList;

	private TextView contacts_null_tv;

	private IMContactController controller;

	private ContactListener contactListener;
	/**
	 * Created on the main thread, so ContactListener's onChange ends up here on that thread. The
	 * message content is ignored: every change asks the controller to repopulate elementList and
	 * then rechecks the empty view.
	 */
	private final Handler contactChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			controller.initContactListView(elementList);
			initContactNullView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_main);
		initHeaderView();
		// Must run before the controller is used, because it creates elementList and
		// userStatusHandler, and both of those are used right after.
		initContactListView();
		controller = new IMContactController(this, this);
		controller.initialize(userid);
		controller.initContactListView(elementList);
		initContactNullView();
		contactListener = new ContactListener(contactChangeHandler);
		// With notifyForDescendants set to true, changes to URIs under the contacts URI also
		// trigger a reload.
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI,
				true, contactListener);

		// The receiver treats all three actions the same way.
		IntentFilter intentfilter = new IntentFilter("com.mirero.ecloud.im.online");
		intentfilter.addAction("com.mirero.ecloud.im.disconnect");
		intentfilter.addAction("com.mirero.ecloud.im.connect");
		registerReceiver(userStatusBroadCast, intentfilter);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.destroy();
		// Removes the observer and receiver registered in onCreate, so neither calls back into a
		// destroyed activity.
		getContentResolver().unregisterContentObserver(contactListener);
		unregisterReceiver(userStatusBroadCast);
		adapter.onDestroy();
	}

	/**
	 * 設置標題
	 */
	private void initHeaderView() {
		initHeader();
		setTopTitle(this.getResources().getString(R.string.common_contact));
		setTitleRightButtonSrc(R.drawable.add_favorite_ico);
	}

	/**
	 * Shows either the empty-list text or the list, depending on whether elementList has any rows,
	 * and is called again after every change in size.
	 */
	private void initContactNullView() {
		contacts_null_tv = (TextView) findViewById(R.id.contacts_null_tv);
		if (elementList.size() > 0) {
			contacts_null_tv.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
		} else {
			contacts_null_tv.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}
	}

	private void initContactListView() {
		elementList = new ArrayList<GroupElement>();
		contactListView = (ListView) findViewById(R.id.contacts_list_lv);
		adapter = new ContactListAdapter(this, elementList);
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(this);
		this.registerForContextMenu(contactListView);
		userStatusHandler = new UserStatusHandler(elementList, adapter);
	}

	@Override
	protected void call() {
		Intent intent = new Intent(getApplicationContext(),
				ContactSelectActivity.class);
		// Request code 0. onActivityResult ignores the request code and passes a non-empty "data"
		// string from a RESULT_OK result to controller.addContact.
		intent.putExtra("origin", 3);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			String data = intent.getStringExtra("data");
			if (!TextUtils.isEmpty(data)) {
				controller.addContact(data);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// With no adapter info no items are added. Group id 3 tags these items so
		// onContextItemSelected can pick them out. Type 3 offers delete-favourite (id 0). Type 2
		// offers send-message (id 1) when its status is 0, otherwise delete-group (id 2). Type 5
		// offers delete-group (id 2).
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info != null) {
			GroupElement element = elementList.get(info.position);
			if (element.getType() == 3) {
				menu.add(3, 0, 0, getString(R.string.delete_favorite_lable));
			} else if (element.getType() == 2) {
				if (element.getStatus() == 0) {
					menu.add(3, 1, 0, getString(R.string.send_message_lable));
				} else {
					menu.add(3, 2, 0, getString(R.string.delete_group_lable));
				}
			} else if (element.getType() == 5) {
				menu.add(3, 2, 0, getString(R.string.delete_group_lable));
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items from other groups go straight to the superclass.
		if (item.getGroupId() == 3) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			GroupElement element = elementList.get(info.position);
			if (item.getItemId() == 0) {
				controller.deleteContact(element);
				// The controller is told first, then the row is dropped locally and the empty view
				// is rechecked in case it was the last row.
				elementList.remove(element);
				adapter.notifyDataSetChanged();
				initContactNullView();
			} else if (item.getItemId() == 1) {
				controller.sendMessage(element.getGroupid(), 2);
			} else if (item.getItemId() == 2) {
				controller.deleteGroup(element);
				elementList.remove(element);
				adapter.notifyDataSetChanged();
				initContactNullView();
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Forwards every change as empty message 0. Passing the handler to super makes onChange run on
	 * that handler's thread.
	 */
	private static final class ContactListener extends ContentObserver {
		private Handler handler;

		public ContactListener(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GroupElement contact = elementList.get(position);
		// types 3, 5 and 2 open a conversation; any other type folds or unfolds its children
		if (contact.getType() == 3) {
			// The second argument to sendMessage picks the conversation kind: 0 for a type-3
			// contact keyed by id, 1 for type 5 and 2 for type 2, both keyed by group id.
			controller.sendMessage(contact.getId(), 0);
		} else if (contact.getType() == 5) {
			controller.sendMessage(contact.getGroupid(), 1);
		} else if (contact.getType() == 2) {
			controller.sendMessage(contact.getGroupid(), 2);
		} else {
			// A true fold flag here means the children are currently shown: clicking then removes
			// them, while false inserts them.
			boolean isFold = contact.isFold();
			if (isFold) {
				contact.setFold(false);
				removeChilds(contact);
				adapter.notifyDataSetChanged();
			} else {
				contact.setFold(true);
				ArrayList<GroupElement> elementChilds = contact
						.getChileElement();
				// A null child list is replaced by an empty one stored on the parent. The parent
				// is still marked as expanded even though nothing is inserted.
				if (elementChilds == null) {
					elementChilds = new ArrayList<GroupElement>();
					contact.setChileElement(elementChilds);
				}
				if (elementChilds.size() > 0) {
					// The children are sorted and then inserted right after the parent. For
					// example, a parent at row 4 with three children gives rows 5, 6 and 7, and
					// every later row moves down by 3.
					int index = position + 1;
					IMContactController.sortContact(elementChilds);
					elementList.addAll(index, elementChilds);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * removeAll deletes every row equal to any child. When the child list is null, neither the
	 * list nor the flag is touched here.
	 */
	private void removeChilds(GroupElement parent) {
		ArrayList<GroupElement> elements = parent.getChileElement();
		if (elements != null) {
			elementList.removeAll(elements);
			parent.setFold(false);
		}
	}

	/**
	 * Static, with the list and adapter passed in, so it holds no reference to the activity
	 * itself.
	 */
	private static class UserStatusHandler extends Handler {
		private ArrayList<GroupElement> elementList;
		private ContactListAdapter adapter;

		public UserStatusHandler(ArrayList<GroupElement> elementList,
				ContactListAdapter adapter) {
			this.elementList = elementList;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			// Keys are matched as Integer contact ids, and only type-3 rows are checked. The first
			// match triggers one re-sort and a refresh, then the loop stops.
			Map changeUsers = (Map) msg.obj;
			int count = elementList.size();
			for (int i = 0; i < count; i++) {
				GroupElement contact = elementList.get(i);
				if (contact.getType() == 3
						&& changeUsers.containsKey(Integer.valueOf(contact.getId()))) {
					boolean isParent = false;
					// When any type-1 parent exists, only each parent's child list is sorted;
					// otherwise the whole flat list is sorted.
					for (GroupElement element : elementList) {
						if (element.getType() == 1) {
							isParent = true;
							IMContactController.sortContact(element
									.getChileElement());
						}
					}
					if (!isParent) {
						IMContactController.sortContact(elementList);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Assigned in initContactListView and bound to the main thread, because it is created there
	 * during onCreate.
	 */
	private UserStatusHandler userStatusHandler;

	@Override
	public void notifyUserStatus(Map changeUsers) {
		// The controller may call this from another thread; the message moves the re-sort onto the
		// handler's thread.
		Message msg = userStatusHandler.obtainMessage();
		msg.obj = changeUsers;
		msg.what = 0;
		userStatusHandler.sendMessage(msg);
	}

	@Override
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Re-sorts on every matching broadcast, without checking which users changed, using the same
	 * parent-or-flat rule as UserStatusHandler.
	 */
	public BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& (intent.getAction().equals(
							"com.mirero.ecloud.im.disconnect")
							|| intent.getAction().equals(
									"com.mirero.ecloud.im.connect") || intent
							.getAction().equals("com.mirero.ecloud.im.online"))) {
				boolean isParent = false;
				for (GroupElement element : elementList) {
					if (element.getType() == 1) {
						isParent = true;
						IMContactController.sortContact(element
								.getChileElement());
					}
				}
				if (!isParent) {
					IMContactController.sortContact(elementList);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
}
