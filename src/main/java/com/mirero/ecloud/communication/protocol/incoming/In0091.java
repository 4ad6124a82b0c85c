/*
 * Decodes the notice, sent to remaining members, that a user left a group. It reads the user ID,
 * the time and the group ID and forwards them to onQuitGroupNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：成员退群通知，发给其余成员
 * 方向：Server->Client
 * 布局（包体偏移）：退出的用户ID 4（@0），时间 4（@4），群组ID 20（@8）。
 */
public class In0091 extends IncomingMessage {

	private int user; // 退出的用户ID
	private int chattime; // 退出时间
	private String chatid; // 群组ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onQuitGroupNotice(user, chattime, chatid);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		user = readInt(0);
		chattime = readInt(4);
		// The group ID starts after two 4-byte ints, at offset 8.
		chatid = readString(8, 20);
	}
}
