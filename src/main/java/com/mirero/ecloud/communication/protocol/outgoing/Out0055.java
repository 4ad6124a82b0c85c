/*
 * Encodes a fixed 32-byte request for one group's details: the 8-byte header, then the user ID at
 * offset 8 and a 20-byte group ID field at offset 12.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：获取群组信息，应答为 In0056
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），群组ID 20（@12），共 32 字节。
 */
public class Out0055 extends OutgoingMessage {
	private int userid; // 用户ID
	private String groupid; // 群组ID

	public Out0055(int userid, String groupid) {
		this.functionNo = 55;
		this.userid = userid;
		this.groupid = groupid;
	}

	@Override
	public byte[] encode() {
		newContent(32);
		putInt(8, userid);
		putString(12, groupid, 20);
		return content;
	}
}
