/*
 * Shows a chat's settings screen: a grid of members with add, remove, expand and collapse cells,
 * toggles for pinning, hiding and adding to contacts, group rename, clearing the history and
 * leaving a group. Work is handed to IMChatInfoController, which is built with this activity as
 * its ChatInfoScreen, and the screen methods at the bottom are what it calls back. listData is the
 * same list object the grid adapter renders, and it and tempData are handed out through
 * getListData and getTempData. onCreate must restore chatid and chattype before initializing the
 * controller, and build the views before loadMember. An album content observer refreshes the grid
 * while the activity lives.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.MemberGridView;
import com.mirero.ecloud.controller.IMChatInfoController;
import com.mirero.ecloud.im.activity.adapter.ChatMemberListAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ChatInfoScreen;

import java.util.ArrayList;
import java.util.List;

public class ChatInfoActivity extends BaseActivity implements ChatInfoScreen {
	public static final String TAG = "ChatInfoActivity";
	private ToggleButton topButton, newNoticeButton, addContactButton;
	/**
	 * Last pinned state passed to setTop; it is handed to changeTop so the controller gets the
	 * current state rather than the button's toggled one.
	 */
	private boolean isTop = false;
	/**
	 * Set only by setAddContact; it decides whether the next tap on the contact toggle removes the
	 * contact or adds it.
	 */
	private boolean isAdded = false;
	/**
	 * While true, tapping an ordinary member removes that member instead of opening their details;
	 * resetMemberView and onResume turn it off.
	 */
	private boolean isDeleteStatus = false;

	private Button quitButton;
	private RelativeLayout delete_recode_view, common_group_view, new_view,
			chat_group_rename;
	private RelativeLayout chat_top_view, check_recode_view;
	private MemberGridView member_GridView;
	private ChatMemberListAdapter chatMemberListAdapter;
	/**
	 * Holds real members plus the action cells (itemtype 1, 2, 4, 5) and blank placeholders
	 * (itemtype 3); grid positions index straight into it.
	 */
	private List<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
	/**
	 * Read by removeMember for the member count shown in the title.
	 */
	private ArrayList<ChatMemberModel> tempData = new ArrayList<ChatMemberModel>();
	private View chat_hide_divideLine;
	private View add_contant_divideLine;
	private TextView addContactName;
	private TextView group_name_tv;
	/**
	 * Whether the grid shows every member or the collapsed list; every reload passes it on so the
	 * choice survives delete mode changes.
	 */
	private boolean isAll = false;
	private AlbumContentObserver albumDownListener;
	private String chatid = "";
	private String subject = "";
	private int chattype;
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int UPDATE_GROUP_SUBJECT = 1;
	private static final int ADD_GROUP_MEMBER = 2;
	private static final int USER_IFON = 3;
	private IMChatInfoController controller;
	private ProgressBar chat_info_more_Progress;
	private ProgressDialog progressDialog;
	/**
	 * The member whose removal was asked of the controller; removeMember() takes this object out
	 * of listData when the removal comes back.
	 */
	private ChatMemberModel removeMember;
	
	/**
	 * A Handler built with no Looper attaches to the thread that constructs the activity, so the
	 * adapter refresh runs on the UI thread.
	 */
	private Handler albumUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			chatMemberListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_info_screen);
		// Saved state wins over the intent, so a recreated activity keeps a subject or chatid that
		// changed after launch.
		if (savedInstanceState != null) {
			chatid = savedInstanceState.getString("chatid");
			chattype = savedInstanceState.getInt("chattype");
			subject = savedInstanceState.getString("subject");
		} else {
			Intent intent = getIntent();
			chatid = intent.getStringExtra("chatid");
			subject = intent.getStringExtra("subject");
			// chattype 0 is the fallback; 1 gets the group rows in initView and 2 hides the hide
			// and add-contact rows.
			chattype = intent.getIntExtra("chattype", 0);
		}
		controller = new IMChatInfoController(this, this);
		controller.initialize(userid, usercode, chatid, chattype);
		initTitleView();
		initGridView();
		initView();
		controller.loadMember();
		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		// Registered for descendant URIs as well; onDestroy unregisters this same observer.
		this.getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("chatid", chatid);
		outState.putString("subject", subject);
		outState.putInt("chattype", chattype);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results are ignored, so backing out of a child screen changes nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_GROUP_SUBJECT:
				subject = intent.getStringExtra("subject");
				if (TextUtils.isEmpty(subject)) {
					group_name_tv.setText(getResources().getString(R.string.no_name));
				} else {
					group_name_tv.setText(subject);
				}
				break;
			case ADD_GROUP_MEMBER:// 添加群成员跳转
				// Falling back to the current chattype means a missing extra counts as no type
				// change.
				int newchattype = intent.getIntExtra("chattype", chattype);
				// A changed type means the chat was turned into another one: this screen tells its
				// caller to finish and reopens ChatActivity on the new chatid with CLEAR_TOP.
				if (newchattype != chattype) {// 单聊转群聊
					Intent i = new Intent();
					i.putExtra("finish", true);
					ChatInfoActivity.this.setResult(RESULT_OK, i);
					chatid = intent.getStringExtra("chatid");
					intent = new Intent(this, ChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("chatid", chatid);
					intent.putExtra("chattype", newchattype);
					startActivity(intent);
					finish();
				} else {
					// Same chat type: only the members are reloaded, keeping the expand state and
					// leaving delete mode off.
					controller.reloadGroupMenber(isAll, false, chat_info_more_Progress);
				}
				break;
			// Any OK result from the contact page closes this screen too, passing the finish flag
			// up to the caller.
			case USER_IFON:
				Intent i = new Intent();
				i.putExtra("finish", true);
				ChatInfoActivity.this.setResult(RESULT_OK, i);
				finish();
				break;
			}
		}
	}

	@Override
	protected void back() {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("subject", subject);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initTitleView() {
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.chat_info_lable));
	}

	private void initGridView() {
		member_GridView = (MemberGridView) findViewById(R.id.member_item_gv);
		chat_info_more_Progress = (ProgressBar) findViewById(R.id.chat_info_more_Progress);
		chatMemberListAdapter = new ChatMemberListAdapter(this, listData);
		member_GridView.setAdapter(chatMemberListAdapter);
		member_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built on listData, so a click position is an index into it.
				ChatMemberModel memberModel = listData.get(position);
				if (memberModel.getItemtype() == 1) {// 新增成员按钮
					Intent intent = new Intent(ChatInfoActivity.this, ContactSelectActivity.class);
					intent.putExtra("chattype", chattype);
					intent.putExtra("origin", 2);
					intent.putExtra("value", chatid);
					startActivityForResult(intent, ADD_GROUP_MEMBER);
				} else if (memberModel.getItemtype() == 2) {// 删除成员按钮
					isDeleteStatus = true;
					chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
					controller.reloadGroupMenber(isAll, isDeleteStatus, chat_info_more_Progress);
				} else if (memberModel.getItemtype() == 3) {// 空占位按钮
					resetMemberView();
				} else if (memberModel.getItemtype() == 4) {// 查看全部群成员按钮
					chat_info_more_Progress.setVisibility(View.VISIBLE);
					controller.reloadGroupMenber(true, isDeleteStatus, chat_info_more_Progress);
					isAll = true;
				} else if (memberModel.getItemtype() == 5) {// 收回全部群成员按钮
					controller.reloadGroupMenber(false, isDeleteStatus, chat_info_more_Progress);
					isAll = false;
				} else if (isDeleteStatus) {// 删除
					// A user cannot remove themselves; only a toast is shown.
					if (memberModel.getUserid() == userid) {
						Toast.makeText(ChatInfoActivity.this, getResources().getString(R.string.Remove_self_not_allowed), Toast.LENGTH_SHORT).show();
					} else {// 移除
						removeMember = memberModel;
						controller.removeMember(memberModel.getUserid());
					}
				} else {// 用户信息
					// The contact page opens only when the organization directory knows the user;
					// otherwise the tap does nothing.
					if (OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid()) != null) {
						Intent intent = new Intent(ChatInfoActivity.this, ContactViewActivity.class);
						intent.putExtra("userid", Integer.valueOf(memberModel.getUserid()));
						intent.putExtra("from_tag", "from_chat");
						startActivityForResult(intent, USER_IFON);
					}
				}
			}
		});
	}

	/**
	 * Leaves delete mode and reloads the grid with the current expand state.
	 */
	private void resetMemberView() {
		isDeleteStatus = false;
		chatMemberListAdapter.setDeleteStatus(isDeleteStatus);
		controller.reloadGroupMenber(isAll, isDeleteStatus, chat_info_more_Progress);
	}

	private void initView() {
		addContactName = (TextView) findViewById(R.id.add_contant_name);
		chat_group_rename = (RelativeLayout) findViewById(R.id.chat_group_rename);
		delete_recode_view = (RelativeLayout) findViewById(R.id.delete_recode_view);
		chat_hide_divideLine = findViewById(R.id.chat_hide_divideLine);
		add_contant_divideLine = findViewById(R.id.add_contant_divideLine);
		// Only group chats (type 1) get the rename row and the quit button.
		if (chattype == 1) {
			chat_group_rename.setVisibility(View.VISIBLE);
			if (chattype == 1) {
				chat_group_rename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatInfoActivity.this, ChatUpdataActivity.class);
						intent.putExtra("groupid", chatid);
						intent.putExtra("subject", subject);
						startActivityForResult(intent, UPDATE_GROUP_SUBJECT);
					}
				});
				quitButton = (Button) findViewById(R.id.quitButton);
				quitButton.setVisibility(View.VISIBLE);
				quitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						quitChat();
					}
				});
			}
			addContactName.setText(getResources().getString(R.string.add_contant_group));
		} else {
			addContactName.setText(getResources().getString(R.string.add_contant_person));
			chat_group_rename.setVisibility(View.GONE);
		}
		new_view = (RelativeLayout) findViewById(R.id.chat_hide_view);
		common_group_view = (RelativeLayout) findViewById(R.id.add_contant_view);
		if (chattype == 2) {// 当为预览通知组件时，进行隐藏
			new_view.setVisibility(View.GONE);
			common_group_view.setVisibility(View.GONE);
			chat_hide_divideLine.setVisibility(View.GONE);
			add_contant_divideLine.setVisibility(View.GONE);
		}
		topButton = (ToggleButton) findViewById(R.id.top_status_view);
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The controller receives the old pinned state; the button's checked state is set
				// back through setTop.
				controller.changeTop(isTop);
			}
		});
		newNoticeButton = (ToggleButton) findViewById(R.id.hide_status_view);
		newNoticeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setHideStatus();
			}
		});
		addContactButton = (ToggleButton) findViewById(R.id.add_contact_status_view);
		addContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Direction comes from isAdded as reported by the controller, not from the
				// toggle's own checked state.
				if (isAdded) {// 删除
					controller.addContact(false);
				} else {
					controller.addContact(true);
				}
			}
		});
		check_recode_view = (RelativeLayout) findViewById(R.id.check_recode_view);
		check_recode_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.checkRecord();
			}
		});
		delete_recode_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeChat();
			}
		});
		group_name_tv = (TextView) findViewById(R.id.group_name_tv);
		if (TextUtils.isEmpty(subject)) {
			group_name_tv.setText(getResources().getString(R.string.no_name));
		} else {
			group_name_tv.setText(subject);
		}
	}

	/**
	 * Asks before clearing the history; on confirm a progress dialog stays up until
	 * dismissProgress closes it.
	 */
	protected void removeChat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setMessage(getResources().getString(R.string.empty_all_chat));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indeterminate and not cancelable, so the user cannot leave it while the clear
				// runs.
				progressDialog = ProgressDialog.show(ChatInfoActivity.this, null, getResources().getString(R.string.cleaning_records), true, false);
				dialog.dismiss();
				controller.removeChat();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

	/**
	 * Confirmation dialog before leaving the group; cancelling does nothing.
	 */
	private void quitChat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setMessage(getResources().getString(R.string.delete_and_exit));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controller.quitGroup();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the screen, for example from the contact picker, always leaves delete
		// mode.
		if (isDeleteStatus) {
			resetMemberView();
		}
		chatMemberListAdapter.notifyDataSetChanged();
		// Refreshes the add-contact state each time the screen becomes visible.
		controller.checkContant();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks cover a destroy that comes before these were created.
		if (chatMemberListAdapter != null) {
			chatMemberListAdapter.onDestory();
		}
		if (controller != null) {
			controller.onDestroy();
		}
		// Pairs with the registration in onCreate so the observer does not outlive the activity.
		getContentResolver().unregisterContentObserver(albumDownListener);
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public List<ChatMemberModel> getListData() {
		return listData;
	}

	@Override
	public ArrayList<ChatMemberModel> getTempData() {
		return tempData;
	}

	@Override
	public void updateGridView() {
		member_GridView.setVisibility(View.GONE);
		chatMemberListAdapter.notifyDataSetChanged();
		member_GridView.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismissProgress() {
		// Does nothing if no clear was started or the dialog is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key goes through back(), so the subject is returned the same way
			// as with the title bar button.
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void setTop(boolean istop) {
		isTop = istop;
		topButton.setChecked(istop);
	}

	@Override
	public void setHideStatusView(int hideStatus, boolean flag) {
		// Status 1 shows the toggle unchecked; any other value shows it checked.
		if (hideStatus == 1) {
			newNoticeButton.setChecked(false);
		} else {
			newNoticeButton.setChecked(true);
		}
	}

	@Override
	public void setTitle(String title) {
		setTopTitle(title);
	}

	@Override
	public void removeMember() {
		// List.remove uses equals; if removeMember is null or no longer in the list, nothing
		// changes.
		if (listData.remove(removeMember)) {
			// Walks back from the last cell and stops at the first non-placeholder; index 0 is
			// never looked at.
			int count = listData.size() - 1;
			// drop trailing placeholder cells before re-padding the grid
			for (int i = count; i > 0; i--) {
				ChatMemberModel memberModel = listData.get(i);
				if (memberModel.getItemtype() == 3) {
					listData.remove(i);
				} else {
					break;
				}
			}
			count = listData.size();
			// the title shows the members left (all of them, as the controller keeps them)
			setTopTitle(getResources().getString(R.string.chat_info_lable) + String.format("(%d)", tempData.size()));
			// Pads the grid to a multiple of four: 7 cells give mod 3 and one placeholder, 6 give
			// two, and 8 give (4 - 0) % 4 = 0, so no full blank row is added.
			int mod = count % 4;
			int addCount = (4 - mod) % 4;
			// One placeholder object is added addCount times, so those cells share a single
			// instance.
			ChatMemberModel memberModel = new ChatMemberModel();
			memberModel.setItemtype(3);
			for (int i = 0; i < addCount; i++) {
				listData.add(memberModel);
			}
			member_GridView.setVisibility(View.GONE);
			chatMemberListAdapter.notifyDataSetChanged();
			member_GridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void quitGroup() {
		// The finish flag in the result tells the calling chat screen to close as well.
		Intent intent = new Intent(ChatInfoActivity.this, ChatActivity.class);
		intent.putExtra("finish", true);
		ChatInfoActivity.this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void setAddContact(boolean isAdd, boolean flag) {
		// isAdded follows the checked state, so the next tap asks the controller for the opposite
		// action.
		addContactButton.setChecked(isAdd);
		isAdded = isAdd;
		if (flag) {
			if (chattype != 1) {
				if (chattype == 0) {
				}
			}
		}
	}
}
