/*
 * Decodes one contact's full profile from a fixed 918-byte body into an Employee, together with
 * the result code and the echoed request flag, and passes all three to onEmployeeInfoDownload.
 * Every field is read at an absolute offset, so inserting or widening one field shifts every
 * offset after it.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.Employee;

/**
 * 功能：联系人详细资料（Out0045）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），标志 1（@4，即请求的标志），用户ID 4（@5），用户帐号 50（@9），姓名 50（@59），
 * 英文名 50（@109），性别 1（@159），职位 100（@160），部门名称 100（@260），电话 30（@360），手机 30（@390），
 * 邮箱 100（@420），传真 30（@520），地址 200（@550），紧急电话 30（@750），家庭电话 30（@780），签名 100（@810），
 * 头像时间 4（@910），企业ID 4（@914），共 918 字节。
 */
public class In0046 extends IncomingMessage {

	private int result; // 结果
	private int updatealbum; // 请求的标志
	private Employee employee; // 资料

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onEmployeeInfoDownload(result, updatealbum, employee);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		updatealbum = readByte(4);
		// The Employee is created and filled whatever the result value is; this class never
		// branches on result.
		employee = new Employee();
		employee.setUserid(readInt(5));
		employee.setUsercode(readString(9, 50));
		employee.setUsername(readString(59, 50));
		employee.setUsernameEn(readString(109, 50));
		employee.setSex(readByte(159));
		employee.setPosition(readString(160, 100));
		employee.setDeptname(readString(260, 100));
		employee.setTel(readString(360, 30));
		employee.setPhone(readString(390, 30));
		employee.setEmail(readString(420, 100));
		employee.setFax(readString(520, 30));
		employee.setAddress(readString(550, 200));
		employee.setEmergencytel(readString(750, 30));
		employee.setHometel(readString(780, 30));
		employee.setSign(readString(810, 100));
		employee.setAlbumUpdateTime(readInt(910));
		// The enterprise ID closes the body: 914 + 4 = 918.
		employee.setEnterpriseid(readInt(914));
	}
}
