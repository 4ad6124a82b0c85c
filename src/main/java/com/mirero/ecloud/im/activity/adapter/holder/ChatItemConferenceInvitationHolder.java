/*
 * Gives access to the widgets of a conference invitation chat row, adding them to the common chat
 * row fields. Each getter looks up its id under the inherited view once and keeps the widget in a
 * field for later calls.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemConferenceInvitationHolder extends ChatItemHolder {
	private ImageView confNoticIcon; // 会议图标
	private TextView confTitle; // 会议主题
	private TextView confPublishUserName; // 发布者
	private TextView confPublishAddress; // 会议地点
	private TextView confTimeData; // 会议时间
	private TextView confContinuedTime; // 会议持续时间
	private ImageView confOnline;
	private TextView confAccept; // 会议接受
	/**
	 * Container for the whole invitation item, found by item_conf_ll_invitation.
	 */
	private LinearLayout ll_main;

	/**
	 * Declared before the constructor but works like the other getters. Order does not matter,
	 * since lookups happen only when a getter is called, after the constructor has stored the
	 * view.
	 */
	public LinearLayout getLl_main() {
		if (null == ll_main) {
			ll_main = (LinearLayout) view.findViewById(R.id.item_conf_ll_invitation);
		}
		return ll_main;
	}

	public ChatItemConferenceInvitationHolder(View baseView) {
		super(baseView);
	}

	public ImageView getConfNoticIcon() {
		if (null == confNoticIcon) {
			confNoticIcon = (ImageView) view.findViewById(R.id.conference_notice_iv);
		}
		return confNoticIcon;
	}

	public TextView getConfTitle() {
		if (confTitle == null) {
			confTitle = (TextView) view.findViewById(R.id.conference_title_tv);
		}
		return confTitle;
	}

	public TextView getConfPublishUserName() {
		if (null == confPublishUserName) {
			confPublishUserName = (TextView) view.findViewById(R.id.publish_user_tv);
		}
		return confPublishUserName;
	}

	public TextView getConfPublishAddress() {
		if (null == confPublishAddress) {
			confPublishAddress = (TextView) view.findViewById(R.id.publish_address_tv);
		}
		return confPublishAddress;
	}

	public TextView getConfTimeData() {
		if (null == confTimeData) {
			confTimeData = (TextView) view.findViewById(R.id.time_tv);
		}
		return confTimeData;
	}

	public TextView getConfContinuedTime() {
		if (null == confContinuedTime) {
			confContinuedTime = (TextView) view.findViewById(R.id.continued_time_tv);
		}
		return confContinuedTime;
	}

	/**
	 * Fetched lazily like the rest. Because a null result is never stored, a layout missing
	 * online_conference_iv triggers a fresh search on every call.
	 */
	public ImageView getConfOnline() {
		if (confOnline == null) {
			confOnline = (ImageView) view.findViewById(R.id.online_conference_iv);
		}
		return confOnline;
	}

	public TextView getConfAccept() {
		if (null == confAccept) {
			confAccept = (TextView) view.findViewById(R.id.accept_conference_tv);
		}
		return confAccept;
	}
}
