/*
 * Decodes the reply to a contact-update check. After a 4-byte result, it fills one ContactAck with
 * three parallel groups of flags, timestamps, types, file paths and passwords for users,
 * departments and department-users. Both values go to onContactsAck.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ContactAck;

/**
 * 功能：通讯录更新检查应答（Out0106）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0）；以下每项依次为 用户、部门、部门用户 三个：是否下载 1（@4、@5、@6），
 * 时间戳 4（@7、@11、@15），类型 1（@19、@20、@21），文件路径 256（@22、@278、@534），
 * 文件密码 64（@790、@854、@918），共 982 字节。
 */
public class In0107 extends IncomingMessage {

	private int result; // 结果
	private ContactAck contactAck; // 各类数据的更新信息

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onContactsAck(result, contactAck);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		contactAck = new ContactAck();
		// Each group stores user, department and department-user values at consecutive positions:
		// bytes 4 to 6 here, ints at 7, 11 and 15 next.
		contactAck.downLoadUser = readByte(4);
		contactAck.downLoadDept = readByte(5);
		contactAck.downLoadDeptUser = readByte(6);
		contactAck.timeUser = readInt(7);
		contactAck.timeDept = readInt(11);
		contactAck.timeDeptUser = readInt(15);
		contactAck.typeUser = readByte(19);
		contactAck.typeDept = readByte(20);
		contactAck.typeDeptUser = readByte(21);
		// The 256-byte paths start at 22, 278 and 534. The 64-byte passwords follow at 790, 854
		// and 918, ending at 982.
		contactAck.pathUser = readString(22, 256);
		contactAck.pathDept = readString(278, 256);
		contactAck.pathDeptUser = readString(534, 256);
		contactAck.psdUser = readString(790, 64);
		contactAck.psdDept = readString(854, 64);
		contactAck.psdDeptUser = readString(918, 64);
	}
}
