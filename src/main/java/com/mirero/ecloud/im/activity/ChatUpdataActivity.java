/*
 * Lets the user rename a group chat. The current subject arrives through the intent and is shown
 * in an editable field, cut to at most 16 characters. The title-bar check button (call) sends a
 * changed name through UpdateChatController, which reports back through the UpdateChatScreen
 * callbacks onUpdateFinish or onError. On success the new name is written to ChatDAO and
 * OrganizationDAO and returned as the result under "subject". The controller is created after the
 * views in onCreate and released in onDestroy.
 */
package com.mirero.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.UpdateChatController;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.UpdateChatScreen;

public class ChatUpdataActivity extends BaseActivity implements
		UpdateChatScreen {
	public static final String TAG = "ChatUpdataActivity";

	private EditText chat_name_view;
	private UpdateChatController controller;
	private ProgressDialog progressDialog;
	private String groupid,subject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_update_name_screen);
		Intent intent = getIntent();
		groupid = intent.getStringExtra("groupid");
		subject = intent.getStringExtra("subject");
		initView();
		controller = new UpdateChatController(this, this);
		controller.initialize(groupid, userid);
	}

	private void initView() {
		initHeader();
		setTitleRightButtonSrc(R.drawable.btn_chack_n);
		setTopTitle(this.getResources().getString(
				R.string.chat_update_name_lable));
		chat_name_view = (EditText) findViewById(R.id.chat_name_et);
		// The subject field itself is reassigned, so a 20-character subject becomes its first 16
		// characters and call later compares the edited text against this cut value.
		if(!TextUtils.isEmpty(subject) && subject.length() > 16){
			subject = subject.substring(0, 16);
		}
		chat_name_view.setText(subject);
		// Places the cursor after the last character of the prefilled name.
		chat_name_view.setSelection(subject.length());
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void call() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);
		String groupname = chat_name_view.getText().toString().trim();
		// A name that is empty after trimming only shows a toast, and the screen stays open.
		if (groupname.length() == 0) {
			displayToastShort("请输入群组标题");
		} else if (!groupname.equals(subject)) {
			// The dialog is neither indeterminate nor cancelable, so it stays up until
			// onUpdateFinish or onError dismisses it.
			progressDialog = ProgressDialog.show(this, null, this.getResources()
					.getString(R.string.updateTheme), false, false);
			controller.sendUpdateSubject(groupname);
		} else {
			back();
		}
	}
	/**
	 * 返回键事件
	 */
	protected void back(){
		// Returns whatever subject currently holds, which is the possibly truncated original
		// unless an update has finished.
		Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		intent.putExtra("subject", subject);
		setResult(RESULT_OK, intent);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);
		finish();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.destroy();
	}

	@Override
	public void onUpdateFinish(final String groupname) {
		// The database writes run on the calling thread; only the dialog, result and finish are
		// posted to the main thread through runOnUiThread.
		ChatDAO.getInstance().updateChatSubject(groupname, 0, groupid, userid);
		OrganizationDAO.getInstance().updateCommonGroupName(userid, groupid, groupname);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Intent intent = new Intent(ChatUpdataActivity.this,
						ChatActivity.class);
				intent.putExtra("subject", groupname);
				setResult(RESULT_OK, intent);
				subject = chat_name_view.getText().toString().trim();
				finish();
			}
		});
	}

	@Override
	public void onError(final String errMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(ChatUpdataActivity.this, errMsg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
