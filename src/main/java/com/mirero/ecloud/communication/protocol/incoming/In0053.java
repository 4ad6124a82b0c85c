/*
 * Decodes the rename notice sent to the other members; the layout matches In0052, with the
 * editor's ID where In0052 has the result.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：群名称修改通知，发给除修改人外的成员
 * 方向：Server->Client
 * 布局（包体偏移）：修改人ID 4（@0），群组ID 20（@4），群名称 100（@24），时间 4（@124）。
 */
public class In0053 extends IncomingMessage {

	private int moduser; // 修改人ID
	private String chatid; // 群组ID
	private String subject; // 群名称
	private int chattime; // 修改时间

	@Override
	public void messageReceived(ECloudSession session) {
		// The messenger takes chatid and subject before moduser, which is not the wire order, so
		// keep this argument order when editing.
		session.getMessenger().onGroupEditNotice(chatid, subject, moduser, chattime);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		moduser = readInt(0);
		chatid = readString(4, 20);
		subject = readString(24, 100);
		chattime = readInt(124);
	}
}
