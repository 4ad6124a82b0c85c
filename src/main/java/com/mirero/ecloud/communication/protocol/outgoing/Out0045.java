package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：请求联系人详细资料，应答为 In0046（其中的 updatealbum 即本请求的标志）
 * 方向：Client->Server
 * 布局：包头 8，联系人ID 4（@8），标志 1（@12），共 13 字节。
 */
public class Out0045 extends OutgoingMessage {
	private int contactid; // 联系人ID
	private int flag; // 标志，0 或 1

	public Out0045(int contactid, int flag) {
		this.functionNo = 45;
		this.contactid = contactid;
		this.flag = flag;
	}

	@Override
	public byte[] encode() {
		newContent(13);
		putInt(8, contactid);
		putByte(12, flag);
		return content;
	}
}
