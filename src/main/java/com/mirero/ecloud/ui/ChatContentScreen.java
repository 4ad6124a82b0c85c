/*
 * Single callback delivering a loaded list of chat messages with a state code and a start
 * position.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.model.ChatContentModel;

import java.util.ArrayList;

public interface ChatContentScreen extends Screen {

	void loadComplete(int stateCode, int startPos,
			ArrayList<ChatContentModel> listData);
}
