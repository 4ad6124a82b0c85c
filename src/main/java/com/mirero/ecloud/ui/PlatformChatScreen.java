/*
 * Shows a PlatformChat after it changes and sets the view title.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.ec.model.PlatformChat;

public interface PlatformChatScreen extends Screen {
	public void notifyDataChanged(PlatformChat chat);

	public void setTitle(String title);
}
