/*
 * Decodes fetched user statuses in two steps. decodePage reads the page field and returns where
 * the status list begins; decodeStatus then fills a map from user ID to UserStatus. Subclasses
 * override decodePage to change what precedes the list.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserStatus;

import java.util.HashMap;

/**
 * 功能：拉取的用户状态（Out0182）
 * 方向：Server->Client
 * 布局（包体偏移）：页号 word（@0，从 0 起），状态列表（@2）。
 * 状态列表：条数 word，每条 6 字节：用户ID 4（+0），在线类型 1（+4，0 离线，1 在线，2 离开），登录终端 1（+5）。
 */
public class In0183 extends IncomingMessage {

	private int currentPage; // 页号
	protected HashMap<Integer, UserStatus> userStatus; // 用户状态

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onEmployeeStateGet(userStatus, currentPage);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		// decodePage must run first, since its return value is the status list's offset.
		decodeStatus(decodePage());
	}

	/** 解析状态列表前的字段，返回状态列表的位置 */
	protected int decodePage() {
		currentPage = readWord(0);
		return 2;
	}

	/** 从 pos 解析状态列表 */
	private void decodeStatus(int pos) {
		int num = readWord(pos);
		pos += 2;
		userStatus = new HashMap<Integer, UserStatus>();
		for (int i = 0; i < num; i++) {
			UserStatus status = new UserStatus();
			status.setOnLinetype(readByte(pos + 4));
			status.setLogintype(readByte(pos + 5));
			// The user ID at +0 becomes the key. A repeated ID keeps the later status.
			userStatus.put(readInt(pos), status);
			// Each record is 4+1+1 = 6 bytes.
			pos += 6;
		}
	}
}
