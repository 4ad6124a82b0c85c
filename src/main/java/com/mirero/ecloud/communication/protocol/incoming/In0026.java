/*
 * Handles the account-disabled push: decode reads the user ID at body offset 0 into userid, and
 * messageReceived passes that ID to the session messenger's onForbidden callback.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：帐号被禁用
 * 方向：Server->Client
 * 布局（包体偏移）：用户ID 4（@0）。
 */
public class In0026 extends IncomingMessage {

	private int userid; // 被禁用的用户ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onForbidden(userid);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		userid = readInt(0);
	}
}
