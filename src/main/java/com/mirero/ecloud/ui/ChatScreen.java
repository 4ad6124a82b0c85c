/*
 * Contract for the main chat view: list refresh from a start position, subject and back title
 * setters, and read notices for single and group chats. It also covers forwarding, call and
 * function button states, user status maps, first chat time, sent message results, and the yhby
 * view and background hooks.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.model.ChatContentModel;

import java.util.ArrayList;
import java.util.Map;

public interface ChatScreen extends Screen {
	public void refreshListView(int startPos, ArrayList<ChatContentModel> add);

	public void updateListView();

	public void setSubject(String subject);

	public void setBackButtonTitle(String subject);

	public void setSendButtonEnable();

	public void onReadNoticeForSingle(long rowId);

	public void onReadNotice(long rowId, String account);

	public void sendForwardMessage();

	public void setTopCallValid(boolean call);

	public void setYhbyView(int i);

	public void YhbyChangedBg(int flag);

	public void setFunctionButtonStatus(boolean flag);

	public void notifyUserStatus(Map account);

	public int getFirstChatTime();

	public void messageSent(int rowid,int type);
}
