/*
 * Reports the end of a chat update by chat id, or an error message.
 */
package com.mirero.ecloud.ui;

public interface UpdateChatScreen extends Screen {
	public void onUpdateFinish(final String chatId);
	public void onError(String msg);
}
