/*
 * Decodes a virtual group download: a fixed-width ID and name, a timestamp and a variable member
 * list. All of these are handed together to onVirtualGroupDownload.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：虚拟组下载
 * 方向：Server->Client
 * 布局（包体偏移）：虚拟组ID 20（@0），名称 100（@20），时间戳 4（@120），成员数 word（@124），成员ID 各 4 字节（@126）。
 */
public class In0087 extends IncomingMessage {

	private String groupid; // 虚拟组ID
	private String groupname; // 名称
	private int timestamp; // 时间戳
	private int[] members; // 成员ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onVirtualGroupDownload(groupid, groupname, timestamp, members);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		groupid = readString(0, 20);
		groupname = readString(20, 100);
		timestamp = readInt(120);
		// The member count is a word at 124, and readInts reads that many 4-byte IDs from 126; for
		// example, 3 members fill bytes 126 to 137.
		members = readInts(126, readWord(124));
	}
}
