/*
 * Decodes the notice that this account has logged in elsewhere, and hands the user ID and the new
 * terminal type to the session's messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：帐号在别处登录，本连接被顶替
 * 方向：Server->Client
 * 布局（包体偏移）：用户ID 4（@0），新登录的终端类型 1（@4）。
 */
public class In0024 extends IncomingMessage {

	private int userid; // 用户ID
	private int loginType; // 新登录的终端类型

	@Override
	public void messageReceived(ECloudSession session) {
		// Both fields are set only in decode, so decode must run first or the messenger gets 0 for
		// each.
		session.getMessenger().onUserRelogin(userid, loginType);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		userid = readInt(0);
		loginType = readByte(4);
	}
}
