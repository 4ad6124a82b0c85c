/*
 * Encodes a request for the special and white lists. The user ID, terminal type, both local
 * timestamps and the fetch mode sit at fixed offsets. A count word and then one 4-byte department
 * ID per entry follow them.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：获取特殊名单（隐藏的用户或部门）与白名单，应答为 In0131
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），终端类型 1（@12），特殊名单时间戳 4（@13），白名单时间戳 4（@17），
 * 获取方式 1（@21），部门数 word（@22），用户所在部门ID 各 4 字节（@24），共 24+4n 字节。
 */
public class Out0130 extends OutgoingMessage {
	private int userid; // 用户ID
	private int terminal; // 终端类型
	private int[] deptIds; // 用户所在部门
	private int specialStamp; // 本地特殊名单时间戳
	private int whiteStamp; // 本地白名单时间戳
	private int getType; // 获取方式

	public Out0130(int userid, int terminal, int[] deptIds, int specialStamp, int whiteStamp, int getType) {
		this.functionNo = 130;
		this.userid = userid;
		this.terminal = terminal;
		this.deptIds = deptIds;
		this.specialStamp = specialStamp;
		this.whiteStamp = whiteStamp;
		this.getType = getType;
	}

	@Override
	public byte[] encode() {
		// 24 fixed bytes plus 4 per department, so 3 departments give 36 bytes; an empty array
		// gives 24 bytes with a count of 0.
		newContent(24 + deptIds.length * 4);
		putInt(8, userid);
		putByte(12, terminal);
		putInt(13, specialStamp);
		putInt(17, whiteStamp);
		putByte(21, getType);
		putWord(22, deptIds.length);
		for (int i = 0; i < deptIds.length; i++) {
			// Department i sits at 24 + 4i, right after the count word at 22.
			putInt(24 + i * 4, deptIds[i]);
		}
		return content;
	}
}
