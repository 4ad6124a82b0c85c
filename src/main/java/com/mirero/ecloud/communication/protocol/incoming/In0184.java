/*
 * Decodes pushed user status changes with In0183's list parsing, but with no page field before the
 * list.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;

/**
 * 功能：用户状态变更推送（上线、下线），发给在线的同企业用户
 * 方向：Server->Client
 * 布局（包体偏移）：状态列表（@0，格式同 In0183）。
 */
public class In0184 extends In0183 {

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onUserStatusNotice(userStatus);
	}

	@Override
	protected int decodePage() {
		// Returning 0 starts the list at the body's first byte, and currentPage is never set.
		return 0;
	}
}
