/*
 * Decodes one page of changed-user entries, each a user ID and a one-byte change type, and
 * forwards them with the result code and a last-page flag.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ChangeEmployee;

import java.util.ArrayList;

/**
 * 功能：变更用户的一页（Out0041）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），总页数 word（@4），当前页 word（@6，从 1 起），本页条数 word（@8），
 * 每条 5 字节（@10 起）：用户ID 4（+0），变更类型 1（+4，2 资料有变、需重新获取，3 删除）。
 */
public class In0042 extends IncomingMessage {

	private int result; // 结果
	private int totalPage; // 总页数
	private int curPage; // 当前页
	private ArrayList<ChangeEmployee> changeEmployees; // 本页变更

	@Override
	public void messageReceived(ECloudSession session) {
		// The result code goes along with the list; this class builds the list whatever the result
		// is, and it is empty when num is 0.
		session.getMessenger().onChangeEmployeeDownload(result, changeEmployees, curPage >= totalPage);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		totalPage = readWord(4);
		curPage = readWord(6);
		int num = readWord(8);
		changeEmployees = new ArrayList<ChangeEmployee>();
		int pos = 10;
		for (int i = 0; i < num; i++) {
			ChangeEmployee employee = new ChangeEmployee();
			employee.setUserid(readInt(pos));
			employee.setUpdateType(readByte(pos + 4));
			changeEmployees.add(employee);
			// Each entry is 5 bytes (a 4-byte ID plus a 1-byte type), so the third entry starts at
			// 10 + 2*5 = 20.
			pos += 5;
		}
	}
}
