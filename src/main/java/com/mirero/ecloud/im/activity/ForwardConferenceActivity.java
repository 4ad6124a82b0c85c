/*
 * Has no layout of its own: it opens ContactSelectActivity at once, turns the returned JSON list
 * of contacts into user ids, and sends one UpdateMemberRequest that adds them to the conference
 * named by the conference_id extra. It finishes after any result, a cancel included.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.model.Memberinfo;
import com.mirero.ecloud.im.net.UpdateMemberRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发会议："conference_id" 指定的会议。先选联系人（ContactSelectActivity，来源 1），再以
 * modify 1 邀请所选的人（UpdateMemberRequest 类型 1，成功时提示转发成功）。
 */
public class ForwardConferenceActivity extends BaseActivity {

	public static final String TAG = "ForwardConferenceActivity";
	private static final int SELECT_CONTACT = 1;

	private String conferenceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conferenceId = getIntent().getStringExtra("conference_id");
		// Only on a fresh start; after recreation the picker is already open and its result still
		// arrives, so a second picker is not started.
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, ContactSelectActivity.class);
			intent.putExtra("origin", ContactSelectActivity.ORIGIN_SCHEDULE);
			intent.putExtra("value", getIntent().getStringExtra("value"));
			startActivityForResult(intent, SELECT_CONTACT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_CONTACT && resultCode == RESULT_OK && data != null) {
			List<Integer> userIds = new ArrayList<Integer>();
			try {
				// Expects a JSON array of objects, each with an integer userid; a parse failure
				// keeps the ids read before it and drops the rest.
				JSONArray array = new JSONArray(data.getStringExtra("data"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject contact = array.getJSONObject(i);
					userIds.add(contact.getInt("userid"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With no ids nothing is sent, and the screen just closes.
			if (userIds.size() > 0) {
				Memberinfo memberinfo = new Memberinfo();
				memberinfo.setConferenceId(conferenceId);
				memberinfo.setUserid(userid);
				// The conference user id is set only when the login info has one; otherwise it is
				// left at its default.
				if (ECloudApp.i().getLoginInfo().getConferenceUserId().length() > 0) {
					memberinfo.setConfUserId(Integer.valueOf(ECloudApp.i().getLoginInfo().getConferenceUserId()));
				}
				memberinfo.setModify(1);
				memberinfo.setMbrArray(userIds);
				memberinfo.setTerminal(1);
				memberinfo.setMsgid(String.valueOf(System.currentTimeMillis()));
				// t is in seconds, and the same value as text goes into the md5 key with userid,
				// so both must come from the same moment.
				memberinfo.setT(System.currentTimeMillis() / 1000);
				memberinfo.setMdkey(Const.getWXmd5(userid, String.valueOf(memberinfo.getT())));
				new UpdateMemberRequest(this, memberinfo).updateMember(1);
			}
		}
		finish();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
