/*
 * Decodes the reply to a favourites change, a fixed 14-byte body of result, company ID, user ID,
 * terminal type and operation type. Result, user ID and operation type then go to
 * collectionModResponse.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 收藏同步操作回应 Description:
 */
public class In0209 extends IncomingMessage {

	private int result;// 结果
	private int companyID;// 操作员帐号所在公司 ID
	private int userID;// 操作员用户ID
	private int terminal;// 终端类型
	private int operateType;// 操作类型

	/*
	 * (non-Javadoc) 对这个ie的信息的解析之后的需要执行的处理
	 * 
	 * @see
	 * com.mirero.ecloud.communication.protocol.IncomingMessage#messageReceived
	 * (com.mirero.ecloud.communication.protocol.ECloudSession)
	 */
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.collectionModResponse(result, userID, operateType);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		int pos = 0;
		byte[] temp = new byte[4];
		int offset = 4;

		// All three 4-byte fields share one temp array, and each copy overwrites it fully.
		System.arraycopy(body, pos, temp, 0, offset);
		result = bytes4ToInt(temp);
		pos += offset;

		System.arraycopy(body, pos, temp, 0, offset);
		companyID = bytes4ToInt(temp);
		pos += offset;

		System.arraycopy(body, pos, temp, 0, offset);
		userID = bytes4ToInt(temp);
		pos += offset;

		// Offsets 12 and 13 each hold one signed byte, terminal type then operation type, so
		// values above 127 read as negative.
		terminal = body[pos];
		pos += 1;

		operateType = body[pos];
		pos++;

	}

}
