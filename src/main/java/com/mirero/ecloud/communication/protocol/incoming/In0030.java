/*
 * Decodes the reply to a profile edit, made up of result, field type and new value, and forwards
 * all three to the messenger's onUserInfoEdit.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：修改个人资料应答（Out0029）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），资料类型 1（@4），值的长度 word（@5），值（@7，UTF-8）。
 */
public class In0030 extends IncomingMessage {

	private int result; // 结果
	private int type; // 资料类型
	private String value; // 新值

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onUserInfoEdit(result, type, value);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		type = readByte(4);
		// readText is given the offset of the length word (5), not of the text (7); it reads the
		// length there and then the UTF-8 bytes that follow.
		value = readText(5);
	}
}
