/*
 * Receives the read and unread member lists for one message, the message itself and the two
 * totals, in the ArrayList<ChatMemberModel> and int forms that YhbyDAO returns.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;

import java.util.ArrayList;

public interface ChatReaderScreen extends Screen {
	public void notifyDataChanged(ArrayList<ChatMemberModel> readerList,
			ArrayList<ChatMemberModel> unReaderList);

	public void setMessageText(ChatContentModel model);

	/**
	 *  显示已读未读总数
	 */
	public void setReadCount(int readCount, int unReadCount);
}
