/*
 * Decodes the login reply into an Employee with the user's own profile and a LoginParam with
 * server time, sync timestamps, limits and permissions. It then passes result, employee and
 * loginParam to the messenger's onLogin. The fixed fields sit at set offsets up to 340. The
 * permission lists after that carry counts, so their positions are found by moving pos forward.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginParam;

import java.util.HashMap;

/**
 * 功能：登录应答（Out0021）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0，0 成功，3 用户不存在，4 密码错误，12 禁用），用户ID 4（@4），企业ID 4（@8），
 * 用户帐号 50（@12），姓名 50（@62），英文名 50（@112），性别 1（@162），签名 100（@163），头像时间 4（@263），
 * 服务器时间 4（@267），同步方式 1（@271），部门、人员、部门人员、职级、职务、地区、固定组、本人资料、
 * 他人头像、本人头像、常用联系人、缺省常用联系人、常用部门、关注人时间戳各 4（@272 起，到 @324），
 * 群最大人数 word（@328），状态获取间隔 1（@330），状态获取最大数 word（@331），最近联系人状态数 word（@333），
 * 资料修改间隔 1（@335），发送文件最大值 1（@336），临时订阅最大数 word（@337），推送服务有效期 1（@339），
 * 权限数 word（@340），权限ID 各 4，权限参数数 word，权限参数各为 权限ID 4 + 参数 4。
 * 结果不为 0 时其余字段为 0。
 */
public class In0022 extends IncomingMessage {

	private int result; // 登录结果
	private Employee employee; // 登录用户
	private LoginParam loginParam; // 登录参数

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onLogin(result, employee, loginParam);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		// Employee and LoginParam are built even when result is not 0, in which case the server
		// sends the other fields as zeros.
		result = readInt(0);

		employee = new Employee();
		employee.setUserid(readInt(4));
		employee.setEnterpriseid(readInt(8));
		employee.setUsercode(readString(12, 50));
		employee.setUsername(readString(62, 50));
		employee.setUsernameEn(readString(112, 50));
		employee.setSex(readByte(162));
		employee.setSign(readString(163, 100));
		employee.setAlbumUpdateTime(readInt(263));

		loginParam = new LoginParam();
		// The enterprise ID at offset 8 is read a second time, into LoginParam as the company ID.
		loginParam.setCompanyID(readInt(8));
		loginParam.setServercurrenttime(readInt(267));
		loginParam.setSyntype(readByte(271));
		loginParam.setDtimestamp(readInt(272));
		loginParam.setUtimestamp(readInt(276));
		loginParam.setDutimestamp(readInt(280));
		loginParam.setRanktimestamp(readInt(284));
		loginParam.setProtimestamp(readInt(288));
		loginParam.setAreatimestamp(readInt(292));
		loginParam.setVgutimestamp(readInt(296));
		loginParam.setSelfInfoTime(readInt(300));
		loginParam.othersPortraitTime = readInt(304);
		loginParam.selfPortraitTime = readInt(308);
		loginParam.freqContactTime = readInt(312);
		loginParam.defaultFreqContactTime = readInt(316);
		loginParam.freqDeptTime = readInt(320);
		loginParam.concernUserTime = readInt(324);
		loginParam.wGroupMaxMemberNum = readWord(328);
		loginParam.cMobileGetStatusInterval = readByte(330);
		loginParam.wGetStatusMaxNum = readWord(331);
		loginParam.wPCUploadRecentContact = readWord(333);
		loginParam.cModifyPersonalAuditPeriod = readByte(335);
		loginParam.cMobileMaxSendFileSize = readByte(336);
		loginParam.wPCTempSubscribeMaxNum = readWord(337);
		loginParam.cMobileServiceExpiry = readByte(339);

		// Worked example: with 2 permission IDs, the count word sits at 340, the IDs at 342 and
		// 346, and the attribute count at 350, so the first ID-parameter pair starts at 352.
		int pos = 340;
		int[] purview = new int[readWord(pos)];
		pos += 2;
		for (int i = 0; i < purview.length; i++) {
			purview[i] = readInt(pos);
			pos += 4;
		}
		loginParam.setPurview(purview);

		HashMap<Integer, Integer> purviewAttr = new HashMap<Integer, Integer>();
		int num = readWord(pos);
		pos += 2;
		for (int i = 0; i < num; i++) {
			// A repeated permission ID keeps only its last parameter, because put replaces the
			// earlier entry.
			purviewAttr.put(readInt(pos), readInt(pos + 4));
			pos += 8;
		}
		loginParam.setPurviewAttr(purviewAttr);
	}
}
