/*
 * Decodes a contact's profile change. It reads the user ID, a one-byte field type and a
 * length-prefixed UTF-8 value, then hands them to onUserInfoEditNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：联系人资料变更通知（由 Out0093 转发）
 * 方向：Server->Client
 * 布局（包体偏移）：用户ID 4（@0），资料类型 1（@4），值的长度 word（@5），值（@7，UTF-8）。
 */
public class In0094 extends IncomingMessage {

	private int user; // 修改资料的用户ID
	private int type; // 资料类型
	private String value; // 新值

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onUserInfoEditNotice(user, type, value);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		user = readInt(0);
		type = readByte(4);
		// readText starts at 5, where the word length sits, so the text itself begins at 7.
		value = readText(5);
	}
}
