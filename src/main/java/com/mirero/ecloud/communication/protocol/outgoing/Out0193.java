/*
 * Encodes the fixed 17-byte function 193 request, which carries a user ID and the timestamp of the
 * last alias/secret-info change; unlike most of its siblings it sends no company ID.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0193 extends OutgoingMessage{
	private int userID; // 用户ID
	private int timeStamp; // 时间戳
	
	public Out0193(final int userID, final int timeStamp) {
		this.functionNo = 193;
		this.userID = userID;
		this.timeStamp = timeStamp;
	}

	@Override
	public byte[] encode() {
		// The 8-byte header is followed by the user ID at 8, the timestamp at 12 and the terminal
		// byte at 16, giving 17 bytes with the terminal byte last.
		this.length = 17;
		this.content = new byte[this.length];
		byte[] parameter = new byte[4];
		int index = 0;//起始位置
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
		// 用户ID，4个字节
		intToBytes4(this.userID, parameter);
		System.arraycopy(parameter, 0, this.content, index, 4);
		index = index + 4;
		// 别名,秘密信息修改的时间戳戳，4个字节
		intToBytes4(this.timeStamp, parameter);
		System.arraycopy(parameter, 0, this.content, index, 4);
		index = index + 4;
		// 多终端信息，1个字节，安卓端为01，IOS端为02。
		this.content[index] = 0x01;
		index = index + 1;
		
		return this.content;
	}

}
