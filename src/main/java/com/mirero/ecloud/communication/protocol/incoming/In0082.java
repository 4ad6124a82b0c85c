/*
 * Decodes one page of fixed-group data by reusing In0076's parser: decodePage reads the page
 * header and returns 4, so the group block is parsed from offset 4.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;

/**
 * 功能：固定群的一页（Out0081），每个固定群的成员可分几页发来
 * 方向：Server->Client
 * 布局（包体偏移）：总页数 word（@0），当前页 word（@2，从 1 起），固定群（@4，格式同 In0076）。
 */
public class In0082 extends In0076 {

	private int totalPage; // 总页数
	private int curPage; // 当前页

	@Override
	public void messageReceived(ECloudSession session) {
		// The page numbers are passed as read; no last-page flag is computed here, unlike the
		// other paged replies.
		session.getMessenger().onSuperFixedGroupCreated(creatorId, groupId, groupName, groupNotice,
				modifyTime, userListNum, groupUserList, totalPage, curPage);
	}

	@Override
	protected int decodePage() {
		totalPage = readWord(0);
		curPage = readWord(2);
		return 4;
	}
}
