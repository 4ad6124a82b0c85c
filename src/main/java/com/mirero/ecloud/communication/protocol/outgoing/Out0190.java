/*
 * Encodes the fixed 22-byte function 190 friend-list sync request from a company ID and a user ID.
 * Every field after the two IDs is a constant, including a zero timestamp, so only the two IDs and
 * the transaction ID vary between calls.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * Function: 同步服务端好友列表信息
 * Direction: C-S
 *
 */
public class Out0190 extends OutgoingMessage {
	
	private int companyID; // 企业ID
	private int userID; // 用户ID
	
	public Out0190(final int companyID, final int userID) {
		this.functionNo = 190;
		this.companyID = companyID;
		this.userID = userID;
	}

	public byte[] encode() {
		// The 8-byte header and 4+4 bytes for the IDs are followed by the terminal byte at 16, a
		// zero byte at 17 and a 4-byte timestamp at 18 to 21, 22 bytes in total.
		this.length = 22;
		this.content = new byte[this.length];
		byte[] parameter = new byte[4];
		int index = 0;
		// 命令字，2个字节
		intToBytes2(this.length, parameter);
		System.arraycopy(parameter, 0, this.content, index, 2);
		index = index + 2;
		// 命令码，2个字节
		intToBytes2(this.functionNo, parameter);
		System.arraycopy(parameter, 0, this.content, index, 2);
		index = index + 2;
		// 请求ID，4个字节
		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, this.content, index, 4);
		index = index + 4;
		// 企业ID，4个字节
		intToBytes4(this.companyID, parameter);
		System.arraycopy(parameter, 0, this.content, index, 4);
		index = index + 4;
		// 用户ID，4个字节
		intToBytes4(this.userID, parameter);
		System.arraycopy(parameter, 0, this.content, index, 4);
		index = index + 4;
		// 多终端信息，1个字节，安卓端为01，IOS端为02。
		this.content[index] = 0x01;
		index = index + 1;
		// 1个字节，默认为0
		this.content[index] = 0x00;
		index = index + 1;
		// 好友状态信息时间戳，4个字节，默认为0
		byte[] time = {0,0,0,0};
		// The new content array is already zero-filled, so this copy writes zeros explicitly
		// without changing any byte.
		System.arraycopy(time, 0, this.content, index, 4);
		index = index + 4;
		return this.content;
	}

}
