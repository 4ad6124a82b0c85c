/*
 * Shows one conference, read from ConferenceDAO by the "confid" extra, and offers accept, enter
 * and file actions. Each time the screen resumes, onResume reloads everything and marks the
 * conference read for this user. It then fills the labels and decides which buttons to show from
 * the creator, the user's accept state, the conference type and whether the conference has ended.
 * onClick sends the accept request, asks to enter with the host or member code, or opens
 * ConferenceFileActivity with the loaded info.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.conferenceList.UtilsForConferenceList;
import com.mirero.ecloud.im.net.AcceptConferenceRequest;
import com.mirero.ecloud.im.net.GetAuvtConferenceRequest;
import com.mirero.ecloud.model.BaseMemInfo;
import com.mirero.ecloud.model.Conference;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.utils.NotifyUtil;

import java.util.List;

/**
 * 会议详情（"confid"）：主题、时间、时长、地点、备注、发起人和参会人。未接受的邀请可在此接受，
 * 视频会议可进入会议，有文件时可打开会议文件。打开即记为已读。
 */
public class ConferenceDetailWXActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ConferenceDetailWXActivity";

	private String confId;
	/**
	 * Set in onResume and read by onClick, so the buttons act on the data from the most recent
	 * resume.
	 */
	private ConferenceBasicInfo info;
	private Button acceptBtn, enterBtn, fileBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conference_detail);
		confId = getIntent().getStringExtra("confid");
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.conference_info);
		acceptBtn = (Button) findViewById(R.id.conf_accept_btn);
		enterBtn = (Button) findViewById(R.id.conf_enter_btn);
		fileBtn = (Button) findViewById(R.id.conf_file_btn);
		acceptBtn.setOnClickListener(this);
		enterBtn.setOnClickListener(this);
		fileBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConferenceDAO dao = ConferenceDAO.getInstance();
		info = dao.getMeetingInfoFromConfId(confId);
		// A conference the DAO cannot find comes back without an id; the screen then shows a
		// notice and closes before anything is marked read.
		if (info.getStrConfId() == null) {
			Toast.makeText(this, R.string.conf_notic, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Marks the conference read with state 1 on every resume.
		dao.upDateMeetingReadState(confId, userid, 1);
		((TextView) findViewById(R.id.conf_detail_title_tv)).setText(info.getStrConfTitle());
		((TextView) findViewById(R.id.conf_detail_time_tv)).setText(
				UtilsForConferenceList.getDateAndWeek(String.valueOf(info.getDwStartTime()), "yyyy-MM-dd") + "  "
						+ UtilsForConferenceList.getTime(String.valueOf(info.getDwStartTime()), String.valueOf(info.getDwEndTime())));
		((TextView) findViewById(R.id.conf_detail_length_tv)).setText(UtilsForConferenceList.getMeetingLength(info.getDwConfLength() / 60));
		((TextView) findViewById(R.id.conf_detail_address_tv)).setText(info.getStrLocation());
		((TextView) findViewById(R.id.conf_detail_remark_tv)).setText(info.getStrConfRemark());
		((TextView) findViewById(R.id.conf_detail_creator_tv)).setText(dao.getUsername(info.getDwcreatorID()));
		StringBuilder members = new StringBuilder();
		List<BaseMemInfo> memberList = dao.getMemberForConfId(confId);
		for (BaseMemInfo member : memberList) {
			// Names are joined with the Chinese enumeration comma, and anyone whose accept flag is
			// 0 gets the not-accepted label; for example, A accepted and B not gives "A、B(label)".
			if (members.length() > 0) {
				members.append("、");
			}
			members.append(dao.getUsername(member.getDwMbrId()));
			if (member.getcIsAccept() == 0) {
				members.append("(").append(getString(R.string.conference_noaccept_label)).append(")");
			}
		}
		((TextView) findViewById(R.id.conf_detail_member_tv)).setText(members.toString());

		// The duration label divides DwConfLength by 60 before passing it to getMeetingLength, so
		// a stored 5400 shows as 90.
		boolean isCreator = info.getDwcreatorID() == userid;
		int accept = dao.getIsAccept(confId, userid);
		// A conference counts as ended when its end time is earlier than
		// app.getServerCurrentTime() or its status is 4.
		boolean ended = info.getDwEndTime() < app.getServerCurrentTime() || info.getcConfStatus() == 4;
		// Accept shows only to a non-creator who has not accepted a conference that has not ended.
		// Enter shows only for a type 1 conference that has not ended, to the creator or to anyone
		// whose accept state is not 0.
		acceptBtn.setVisibility(!isCreator && accept == 0 && !ended ? View.VISIBLE : View.GONE);
		enterBtn.setVisibility(info.getcConfType() == 1 && (isCreator || accept != 0) && !ended ? View.VISIBLE : View.GONE);
		fileBtn.setVisibility(info.getDwFileNum() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.conf_accept_btn) {
			NotifyUtil notifyUtil = new NotifyUtil(this);
			notifyUtil.showConferenceDialog("", getString(R.string.conference_accept_loading));
			Conference conference = new Conference();
			conference.setMsgid(System.currentTimeMillis() + "");
			conference.setUserid(userid);
			conference.setT(System.currentTimeMillis() / 1000);
			conference.setMdkey(Const.getWXmd5(userid, String.valueOf(conference.getT())));
			conference.setConferenceId(confId);
			conference.setCreatorAcct(ConferenceDAO.getInstance().getConferenceCreator(confId));
			new AcceptConferenceRequest(this, userid, new Gson().toJson(conference), notifyUtil).AcceptConference(1);
			// The button is hidden as soon as the request is sent, without waiting for the result;
			// the next onResume recomputes it from the stored accept state.
			acceptBtn.setVisibility(View.GONE);
		} else if (v.getId() == R.id.conf_enter_btn) {
			// 发起人用主持人密码入会，其他人用参会密码
			String pcode = info.getDwcreatorID() == userid ? info.getStrHostCode() : info.getStrMbrCode();
			new GetAuvtConferenceRequest(this, pcode, info).getAuvt();
		} else if (v.getId() == R.id.conf_file_btn) {
			Intent intent = new Intent(this, ConferenceFileActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("basicinfo", info);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
