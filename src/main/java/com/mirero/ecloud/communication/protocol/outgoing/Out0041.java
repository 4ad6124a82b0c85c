/*
 * Builds the request for changed user data newer than a local timestamp. encode writes user ID,
 * company ID and timestamp after the 8-byte header, then a fixed terminal byte.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：请求某时间戳之后的变更用户数据，分页应答为 In0042
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），企业ID 4（@12），时间戳 4（@16），终端类型 1（@20），共 21 字节。
 */
public class Out0041 extends OutgoingMessage {
	private int userid; // 用户ID
	private int companyid; // 企业ID
	private int lclutimestamp; // 本地用户时间戳

	public Out0041(int userid, int companyid, int lclutimestamp) {
		this.functionNo = 41;
		this.userid = userid;
		this.companyid = companyid;
		this.lclutimestamp = lclutimestamp;
	}

	@Override
	public byte[] encode() {
		// 21 equals 8 header + three 4-byte ints + 1 terminal byte.
		newContent(21);
		putInt(8, userid);
		putInt(12, companyid);
		putInt(16, lclutimestamp);
		putByte(20, 1);
		return content;
	}
}
