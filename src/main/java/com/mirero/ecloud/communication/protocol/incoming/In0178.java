/*
 * Decodes the reply to a roaming-data edit as a single 4-byte result and forwards it to
 * onRoamDataEditAck.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：漫游数据（常用联系人、常用部门等）修改应答（Out0177）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0）。
 */
public class In0178 extends IncomingMessage {

	private int code; // 结果

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onRoamDataEditAck(code);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		code = readInt(0);
	}
}
