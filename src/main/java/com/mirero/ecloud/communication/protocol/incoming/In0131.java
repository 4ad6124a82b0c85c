/*
 * Decodes the special list and white list in two steps. decode calls decodeStamps, which reads the
 * fields before the lists and returns where the lists begin; decodeLists then parses both lists
 * from there. Subclasses can override decodeStamps to change the header while reusing the list
 * parsing.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.SpecialMemberModel;
import com.mirero.ecloud.model.WhiteMemberModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：特殊名单（隐藏的用户或部门）与白名单（Out0130）
 * 方向：Server->Client
 * 布局（包体偏移）：特殊名单时间戳 4（@0），白名单时间戳 4（@4），名单（@8）。
 * 名单：特殊名单条数 word，每条 7 字节：用户或部门ID 4（+0），ID类型 1（+4，0 用户，1 部门），隐藏类型 1（+5），
 * 操作类型 1（+6，3 为删除）；白名单条数 word，每条 10 字节：特殊ID 4（+0），白名单用户ID 4（+4），
 * ID类型 1（+8），操作类型 1（+9，3 为删除）。
 */
public class In0131 extends IncomingMessage {

	protected int specialts; // 特殊名单时间戳
	protected int whitets; // 白名单时间戳
	protected List<SpecialMemberModel> specialMembers; // 特殊名单
	protected List<WhiteMemberModel> whiteMembers; // 白名单

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onSpecialListGet(specialts, whitets, specialMembers, whiteMembers);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		// decodeStamps must run first, because its return value is the start offset of the lists.
		decodeLists(decodeStamps());
	}

	/** 解析名单前的字段，返回名单的位置 */
	protected int decodeStamps() {
		specialts = readInt(0);
		whitets = readInt(4);
		return 8;
	}

	/** 从 pos 解析两个名单 */
	private void decodeLists(int pos) {
		int num = readWord(pos);
		pos += 2;
		specialMembers = new ArrayList<SpecialMemberModel>();
		for (int i = 0; i < num; i++) {
			SpecialMemberModel special = new SpecialMemberModel();
			special.setSpecialId(readInt(pos));
			special.setIdType(readByte(pos + 4));
			special.setHideType(readByte(pos + 5));
			special.setOperType(readByte(pos + 6));
			specialMembers.add(special);
			// Each special record is 4+1+1+1 = 7 bytes.
			pos += 7;
		}
		// With 2 special records and a start of 8, the white count is read at 8 + 2 + 14 = 24.
		num = readWord(pos);
		pos += 2;
		whiteMembers = new ArrayList<WhiteMemberModel>();
		for (int i = 0; i < num; i++) {
			WhiteMemberModel white = new WhiteMemberModel();
			white.setSpecialId(readInt(pos));
			white.setWhiteId(readInt(pos + 4));
			white.setIdType(readByte(pos + 8));
			white.setOperType(readByte(pos + 9));
			whiteMembers.add(white);
			// Each white record is 4+4+1+1 = 10 bytes.
			pos += 10;
		}
	}
}
