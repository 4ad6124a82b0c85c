/*
 * Builds the request for department data newer than a local timestamp. encode writes user ID,
 * company ID and timestamp after the 8-byte header, then a fixed terminal byte.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：请求某时间戳之后的部门数据，分页应答为 In0038
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），企业ID 4（@12），时间戳 4（@16），终端类型 1（@20），共 21 字节。
 */
public class Out0037 extends OutgoingMessage {
	private int userid; // 用户ID
	private int companyid; // 企业ID
	private int lcldtimestamp; // 本地部门时间戳

	public Out0037(int userid, int companyid, int lcldtimestamp) {
		this.functionNo = 37;
		this.userid = userid;
		this.companyid = companyid;
		this.lcldtimestamp = lcldtimestamp;
	}

	@Override
	public byte[] encode() {
		// 21 equals 8 header + three 4-byte ints + 1 terminal byte.
		newContent(21);
		putInt(8, userid);
		putInt(12, companyid);
		putInt(16, lcldtimestamp);
		putByte(20, 1);
		return content;
	}
}
