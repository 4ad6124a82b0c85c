/*
 * Contact list contract: a refresh signal plus a raw Map of account status updates.
 */
package com.mirero.ecloud.ui;

import java.util.Map;

public interface ContactScreen extends Screen {

	void notifyDataSetChanged();

	void notifyUserStatus(Map account);
}
