/*
 * Single setter passing a message sync mode as an int.
 */
package com.mirero.ecloud.ui;

public interface MoreScreen extends Screen {
	public void setMessageSyncMode(int mode);
}
