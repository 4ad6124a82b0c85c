/*
 * Decodes the reply to a virtual group sync. It reads the result, terminal type, company ID, user
 * ID and the number of groups, and passes all of them to virtualGroupResp.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：虚拟群同步应答（Out0201），随后每个虚拟群一条 In0203
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），终端类型 1（@4），企业ID 4（@5），用户ID 4（@9），虚拟群个数 word（@13）。
 */
public class In0202 extends IncomingMessage {

	private int result; // 结果
	private int terminal; // 终端类型
	private int companyid; // 企业ID
	private int userid; // 用户ID
	private int groupNum; // 虚拟群个数，随后逐个以 In0203 发来

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().virtualGroupResp(result, terminal, companyid, userid, groupNum);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		terminal = readByte(4);
		// The ints after the one-byte terminal sit at 5 and 9. The word count follows at 13,
		// making the body 15 bytes.
		companyid = readInt(5);
		userid = readInt(9);
		groupNum = readWord(13);
	}
}
