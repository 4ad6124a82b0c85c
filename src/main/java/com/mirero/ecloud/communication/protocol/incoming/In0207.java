/*
 * Decodes the reply to a favourites sync request, a fixed 15-byte body of result, company ID, user
 * ID, terminal type and total count. Once decode has filled them, result, user ID and total count
 * go to the messenger's collectionSyncResponse.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 获取收藏同步信息 Description:
 */
public class In0207 extends IncomingMessage {

	private int result;// 结果
	private int companyID;// 用户帐号所在公司 ID
	private int userID;// 用户ID
	private int terminal;// 终端类型
	private int totalNum;// 收藏信息总条数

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
		messenger.collectionSyncResponse(result, userID, totalNum);
	}

	/*
	 * (non-Javadoc) 解析的方法
	 * 
	 * @see
	 * com.mirero.ecloud.communication.protocol.IncomingMessage#decode(byte
	 * [])
	 */
	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		int pos = 0;
		byte[] temp = new byte[4];
		int offset = 4;

		System.arraycopy(body, pos, temp, 0, offset);
		result = bytes4ToInt(temp);
		pos += offset;

		System.arraycopy(body, pos, temp, 0, offset);
		companyID = bytes4ToInt(temp);
		pos += offset;

		System.arraycopy(body, pos, temp, 0, offset);
		userID = bytes4ToInt(temp);
		pos += offset;

		// The terminal type at offset 12 is one signed byte, so pos advances by 1 instead of 4.
		terminal = body[pos];
		pos += 1;

		offset = 2;
		// Only temp[0] and temp[1] are overwritten here; temp[2] and temp[3] still hold bytes of
		// the user ID.
		System.arraycopy(body, pos, temp, 0, offset);
		totalNum = bytes2ToInt(temp);
		pos += offset;

	}

}
