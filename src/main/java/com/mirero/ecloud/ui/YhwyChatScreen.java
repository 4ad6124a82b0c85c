/*
 * Chat view callbacks: message sent by row id and type, first chat time, and data change.
 */
package com.mirero.ecloud.ui;

public interface YhwyChatScreen extends Screen{

	public void onMessageSent(int rowid, int type);

	public int getFirstChatTime();

	public void notifyChangeData();
}
