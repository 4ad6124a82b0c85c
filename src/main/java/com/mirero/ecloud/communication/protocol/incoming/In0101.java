package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：服务号群组创建通知
 * 方向：Server->Client
 * 布局（包体偏移）：与 In0049 相同：创建人ID 4（@0），群组ID 20（@4），群名称 100（@24），时间 4（@124），
 * 成员数 word（@128），成员ID 各 4 字节（@130）。
 */
public class In0101 extends IncomingMessage {

	private int creator; // 创建人ID
	private String chatid; // 群组ID，前 11 位为服务号会话ID
	private String subject; // 群名称
	private int chattime; // 创建时间
	private int[] users; // 成员ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onPlatGroupCreateNotice(creator, chatid, subject, chattime, users);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		creator = readInt(0);
		chatid = readString(4, 20);
		subject = readString(24, 100);
		chattime = readInt(124);
		users = readInts(130, readWord(128));
	}
}
