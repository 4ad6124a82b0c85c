/*
 * Encodes the function 182 message-sync request, whose field order differs from its neighbours:
 * after the 8-byte header come the company ID at offset 8, the terminal byte at 12 and the user ID
 * at 13, then the pull-type byte at 17, a 2-byte count at 18 and 4-byte message IDs from offset
 * 20. A running index tracks the write position, so each advance must match the number of bytes
 * copied.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * Function：同步服务器消息
 * Direction：C-S
 */
public class Out0182 extends OutgoingMessage
{
	private int companyID; // 企业ID
	private int userID; // 用户ID
	private int pullType; // 同步方式
	private int[] idList; // 消息ID数组

	/**
	 * Function：构造方法
	 * 
	 * @param companyID
	 *            企业ID
	 * @param userID
	 *            用户ID
	 * @param pullType
	 *            同步方式
	 * @param idList
	 *            要同步消息ID
	 */
	public Out0182(final int companyID, final int userID, final int pullType, final int[] idList)
	{
		this.functionNo = 182;
		this.companyID = companyID;
		this.userID = userID;
		this.pullType = pullType;
		this.idList = idList;
	}

	/**
	 * Function:根据0182协议编码
	 * 
	 * @return 消息内容字节编码
	 */
	@Override
	public byte[] encode()
	{
		// The size is 20 fixed bytes plus 4 per ID: an empty list yields a 20-byte message with
		// count 0, and two IDs yield 28. A null idList throws here.
		this.length = 20 + this.idList.length * 4;	// 消息内容总长度
		this.content = new byte[this.length];
		byte[] parameter = new byte[4];
		int index = 0;	//起始位置
		// 命令字
		intToBytes2(this.length, parameter);
		System.arraycopy(parameter, 0, this.content, index, 2);	/* 2个字节，命令字 */
		index = index + 2;
		// 命令码
		intToBytes2(this.functionNo, parameter);
		System.arraycopy(parameter, 0, this.content, index, 2);
		index = index + 2;
		// 请求ID
		intToBytes4(this.transactionId, parameter);
		System.arraycopy(parameter, 0, this.content, index, 4);	/* 4个字节，请求ID */
		index = index + 4;
		// 企业ID
		intToBytes4(this.companyID, parameter);
		System.arraycopy(parameter, 0, this.content, index, 4);	/* 4个字节，企业ID */
		index = index + 4;
		// 多终端协议
		this.content[index] = 0x01;	// 1个字节
		index = index + 1;
		// 用户ID
		intToBytes4(this.userID, parameter);
		System.arraycopy(parameter, 0, this.content, index, 4);	/* 4个字节，用户ID */
		index = index + 4;
		// 同步方式，格式1
		this.content[index]  = (byte) this.pullType;	/* 1个字节，同步方式 */
		index = index + 1;
		// 同步列表长度
		intToBytes2(this.idList.length, parameter);
		System.arraycopy(parameter, 0, this.content, index, 2);	/* 2个字节，同步列表长度 */
		index = index + 2;
		// 同步消息ID列表
		for (int i = 0; i < this.idList.length; i++)
		{
			intToBytes4(this.idList[i], parameter);
			System.arraycopy(parameter, 0, this.content, index, 4);	/* 4个字节，同步消息ID */
			index = index + 4;
		}
		return this.content;
	}

}
