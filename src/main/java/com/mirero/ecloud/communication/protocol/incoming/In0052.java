/*
 * Decodes the reply to a group rename, made up of result, group ID, new name and time, and
 * forwards these to onGroupEdit in that order.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：修改群名称应答（Out0051）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），群组ID 20（@4），群名称 100（@24），时间 4（@124）。
 */
public class In0052 extends IncomingMessage {

	private int result; // 结果
	private String chatid; // 群组ID
	private String subject; // 群名称
	private int chattime; // 修改时间

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onGroupEdit(result, chatid, subject, chattime);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		chatid = readString(4, 20);
		subject = readString(24, 100);
		// The time follows the 100-byte name, at 24 + 100 = 124.
		chattime = readInt(124);
	}
}
