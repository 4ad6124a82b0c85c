/*
 * Contract for a chat details view: title, status view and top flag setters, and an add or remove
 * member mode. It also exposes the shown and temporary member lists, and actions for member
 * removal, group quit and dismissing progress.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.model.ChatMemberModel;

import java.util.ArrayList;
import java.util.List;

public interface ChatInfoScreen extends Screen {
	public void setTitle(String title);

	public void setHideStatusView(int visible, boolean isClear);

	public void setTop(boolean isTop);

	public void setAddContact(boolean isAdd, boolean isAddOrRemove);

	public List<ChatMemberModel> getListData();

	public ArrayList<ChatMemberModel> getTempData();

	public void updateGridView();

	public void removeMember();

	public void quitGroup();

	public void dismissProgress();

}
