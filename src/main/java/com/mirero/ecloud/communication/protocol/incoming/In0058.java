package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：增减群成员应答（Out0057）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），群组ID 20（@4），类型 1（@24，0 加入，1 移出），时间 4（@25），成员数 word（@29），
 * 成员ID 各 4 字节（@31）。
 */
public class In0058 extends IncomingMessage {

	private int result; // 结果
	private String chatid; // 群组ID
	private int type; // 0 加入，1 移出
	private int chattime; // 操作时间
	private int[] users; // 成员ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onGroupMemberEdit(result, chatid, type, chattime, users);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		chatid = readString(4, 20);
		type = readByte(24);
		chattime = readInt(25);
		users = readInts(31, readWord(29));
	}
}
