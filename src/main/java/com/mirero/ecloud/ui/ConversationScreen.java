/*
 * Contract for the conversation list: refresh with ChatModel items, mark all read, conference
 * messages and user status. It also receives group events keyed by group id: title updates with
 * counts and an operation code, chat arrival with type and count, and group quit.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.model.ChatModel;

import java.util.List;
import java.util.Map;

public interface ConversationScreen extends Screen {
	public void notifyDataSetChanged(List<ChatModel> models);

	public void markAllRead();

	public void refresh();

	public void conferenceMessage();

	public void notifyUserStatus(Map account);

	public void onUpdateGroupTitle(final String groupid, final String title,
			final String originTitle, final int count, final int operation);

	public void onChatArrived(final String groupid, final String title,
			final int type, final int count, final int static_id);

	public void onGroupQuit(final String groupid);
}
