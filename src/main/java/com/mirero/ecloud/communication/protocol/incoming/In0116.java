/*
 * Decodes a company's latest contact-directory timestamps: the company ID followed by four 4-byte
 * stamps. All five ints are forwarded in order to onCompLastTimeNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：企业通讯录的最新时间戳
 * 方向：Server->Client
 * 布局（包体偏移）：企业ID 4（@0），部门、部门用户、用户、群组时间戳各 4（@4、@8、@12、@16）。
 */
public class In0116 extends IncomingMessage {

	private int companyid; // 企业ID
	private int dupdatetime; // 部门时间戳
	private int duupdatetime; // 部门用户时间戳
	private int uuptime; // 用户时间戳
	private int growptime; // 群组时间戳

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onCompLastTimeNotice(companyid, dupdatetime, duupdatetime, uuptime, growptime);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		companyid = readInt(0);
		// The order on the wire is department, department-user, user, then group; the reads must
		// keep that order.
		dupdatetime = readInt(4);
		duupdatetime = readInt(8);
		uuptime = readInt(12);
		growptime = readInt(16);
	}
}
