/*
 * Builds the 21-byte request for function 159 from a user ID, an enterprise ID and a timestamp
 * that the constructor stores; encode lays them into the inherited content buffer after the common
 * 8-byte header.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0159 extends OutgoingMessage
{
	private final int mUserid;
	private final int menterpriseid;
	private final int mDtimestamp;

	public Out0159(int userid, int enterpriseid, int dtimestamp)
	{
		mUserid = userid;
		menterpriseid = enterpriseid;
		mDtimestamp = dtimestamp;
		functionNo = 159;
	}

	public byte[] encode()
	{
		// The size is fixed: an 8-byte header, a 4-byte user ID, a 4-byte enterprise ID, one
		// payload-type byte and a 4-byte timestamp, so 8+4+4+1+4 = 21.
		length = 21; // 消息内容总长度
		content = new byte[length];
		byte[] parameter = new byte[4];
		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, 0, 2);
		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, 2, 2);
		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, 4, 4);
		intToBytes4(mUserid, parameter);// 帐号
		System.arraycopy(parameter, 0, content, 8, 4);
		intToBytes4(menterpriseid, parameter);// 企业id
		System.arraycopy(parameter, 0, content, 12, 4);
		byte[] payloadtype = new byte[1];
		payloadtype[0] = 0x01;
		System.arraycopy(payloadtype, 0, content, 16, 1);// 本次协议包payload内容类型（消息头存在 =1,消息头不存在 =2）
		intToBytes4(mDtimestamp, parameter);// 加密时间戳
		System.arraycopy(parameter, 0, content, 17, 4);// 加密时间戳
		return content;
	}

}
