/*
 * Decodes group details (result, owner, group ID, name, time and member list) and forwards them to
 * onGroupInfoGet.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：群组信息（Out0055）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），群主ID 4（@4），群组ID 20（@8），群名称 100（@28），群组时间 4（@128），
 * 成员数 word（@132），成员ID 各 4 字节（@134）。
 */
public class In0056 extends IncomingMessage {

	private int result; // 结果
	private int ownerid; // 群主ID
	private String chatid; // 群组ID
	private String subject; // 群名称
	private int moditime; // 群组时间
	private int[] users; // 成员ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onGroupInfoGet(result, ownerid, chatid, subject, moditime, users);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		ownerid = readInt(4);
		chatid = readString(8, 20);
		subject = readString(28, 100);
		moditime = readInt(128);
		// The owner ID at 4 moves every later field four bytes further than in In0048, so here the
		// count sits at 132 and the IDs start at 134.
		users = readInts(134, readWord(132));
	}
}
