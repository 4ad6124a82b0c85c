/*
 * Shows the members of one chat, whose id comes from the launching intent, so the user can pick
 * who to reply to, and returns that member's username as the activity result. onCreate builds the
 * list over the shared listData and then starts LoadMemeber. That task reads the members from
 * ChatDAO on a background thread. It then refills listData on the main thread, leaving out the
 * entry whose user id matches the userid field, and refreshes the adapter.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.ChatReplyAdapter;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;

public class ChatReplyActivity extends BaseActivity {
	public static final String TAG = "ChatReplyActivity";
	private String chatid;
	
	private ListView replyView;
	private ChatReplyAdapter replyAdapter;
	/**
	 * Both the adapter and LoadMemeber use this same list instance; the task clears and refills it
	 * in place, so the adapter never needs to be rebuilt.
	 */
	private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_reply);
		Intent intent = getIntent();
		chatid = intent.getStringExtra("chatid");
		initHeaderView();
		initView();
		new LoadMemeber().execute();
	}
	
	@Override
	protected String getTAG() {
		return TAG;
	}
	
	/**
	 * 返回键事件
	 */
	protected void back(){
		// Backing out still reports RESULT_OK, but with an empty username instead of a member's
		// name.
		Intent intent = new Intent();
		intent.putExtra("username", "");
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 設置標題
	 */
	private void initHeaderView(){
		initHeader();
		setTopTitle(this.getResources().getString(R.string.selectReplyer));
		hiddenFunctionButton();
	}
	/**
	 * 初始化组件
	 */
	private void initView(){
		replyView = (ListView)findViewById(R.id.im_chat_reply_list_lv);
		replyAdapter = new ChatReplyAdapter(this, listData);
		replyView.setAdapter(replyAdapter);
		replyView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listData directly, which holds because the adapter was built
				// over this same list.
				ChatMemberModel chatMemberModel = listData.get(position);
				Intent intent = new Intent();
				intent.putExtra("username", chatMemberModel.getUsername());
				ChatReplyActivity.this.setResult(RESULT_OK, intent);
				ChatReplyActivity.this.finish();
			}
			
		});
	}
	/**
	 * 查找所有成员
	 *
	 */
	private class LoadMemeber extends AsyncTask<Void, Void, ArrayList<ChatMemberModel>>{

		@Override
		protected ArrayList<ChatMemberModel> doInBackground(Void... params) {
			// Runs off the main thread; this local listData shadows the field, so the shared list
			// is only touched later in onPostExecute.
			ArrayList<ChatMemberModel> listData = ChatDAO.getInstance().loadChatMember(chatid);
			return listData;
		}

		@Override
		protected void onPostExecute(ArrayList<ChatMemberModel> result) {
			super.onPostExecute(result);
			// A null result leaves the current list and display unchanged.
			if(result != null){
				listData.clear();
				for(ChatMemberModel member : result){
					if(member.getUserid() != userid){
						listData.add(member);
					}
				}
				replyAdapter.notifyDataSetChanged();
			}
		}
		
	}
}
