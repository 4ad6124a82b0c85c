/*
 * Screen contract with one callback, notifyChangeData, signalling that broadcast chat data
 * changed.
 */
package com.mirero.ecloud.ui;

public interface BroadcastChatScreen extends Screen {
	public void notifyChangeData();
}
