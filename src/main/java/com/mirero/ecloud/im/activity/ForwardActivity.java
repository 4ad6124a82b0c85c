/*
 * Lets the user pick where to forward content: a recent conversation from ChatDAO's list, or a
 * contact chosen in ContactSelectActivity, whose answer comes back through onActivityResult. Both
 * paths lead to confirmForward, which shows an OK/Cancel dialog, and only OK calls forward.
 * forward starts ChatActivity with every extra this activity received plus the target chatid,
 * chattype and subject, then finishes, so the forwarded content travels unchanged in the extras.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ForwardAdapter;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;

/**
 * 转发：从最近的会话中选一个，或选择联系人（单人或新建群聊），确认后打开该会话的
 * ChatActivity，并把收到的转发内容（contentType、value、filesize、name、url 或 batch_forward）原样带过去，
 * 由 ChatActivity 连上服务后发送。
 */
public class ForwardActivity extends BaseActivity {
	public static final String TAG = "ForwardActivity";
	private static final int SELECT_CONTACT = 1;

	/**
	 * Rows shown in the list; onItemClick indexes it by position, so it must keep the same order
	 * as the adapter's data.
	 */
	private ArrayList<ChatModel> chats = new ArrayList<ChatModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_forward);
		initHeader();
		setTopTitle(R.string.forwarding);
		hiddenFunctionButton();

		// 已删除的会话（chattype 100）不能再发送
		for (ChatModel chat : ChatDAO.getInstance().getTenChat(userid)) {
			if (chat.getChattype() != 100) {
				chats.add(chat);
			}
		}
		ListView listView = (ListView) findViewById(R.id.forward_listview);
		listView.setAdapter(new ForwardAdapter(this, chats));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatModel chat = chats.get(position);
				confirmForward(chat.getChatid(), chat.getChattype(), chat.getSubject());
			}
		});
		findViewById(R.id.forward_select_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker answers with chatid, chattype and subject as extras, which
				// onActivityResult reads.
				Intent intent = new Intent(ForwardActivity.this, ContactSelectActivity.class);
				intent.putExtra("origin", ContactSelectActivity.ORIGIN_CHAT);
				intent.putExtra("chattype", -1);
				intent.putExtra("value", "");
				startActivityForResult(intent, SELECT_CONTACT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a missing result intent or an empty chatid is ignored, so no dialog
		// appears.
		if (requestCode == SELECT_CONTACT && resultCode == RESULT_OK && data != null
				&& !TextUtils.isEmpty(data.getStringExtra("chatid"))) {
			confirmForward(data.getStringExtra("chatid"), data.getIntExtra("chattype", 0),
					data.getStringExtra("subject"));
		}
	}

	private void confirmForward(final String chatid, final int chattype, final String subject) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.forwarding));
		// A null subject is shown as empty text in the confirmation instead of the word null.
		builder.setMessage(String.format(getResources().getString(R.string.forward_confirm),
				subject == null ? "" : subject));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				forward(chatid, chattype, subject);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

	// 打开目标会话，转发内容随 extras 带过去
	private void forward(String chatid, int chattype, String subject) {
		Intent intent = new Intent(this, ChatActivity.class);
		// getExtras returns null when the starting intent carried no extras, so the copy is
		// skipped.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		// These are put after the copied extras so they override any chatid, chattype or subject
		// the incoming intent already had.
		intent.putExtra("chatid", chatid);
		intent.putExtra("chattype", chattype);
		intent.putExtra("subject", subject);
		startActivity(intent);
		// Finishing takes this picker off the back stack, so Back from the chat does not return
		// here.
		finish();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
