/*
 * Decodes one page of department-membership records into UserDept objects and forwards them with a
 * last-page flag computed as curPage >= totalPage. Each record has a fixed 280-byte layout, so
 * record i starts at 6 + 280*i.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserDept;

import java.util.ArrayList;

/**
 * 功能：部门与用户关系的一页（Out0043）
 * 方向：Server->Client
 * 布局（包体偏移）：总页数 word（@0），当前页 word（@2，从 1 起），本页条数 word（@4），每条 280 字节（@6 起）：
 * 部门ID 4（+0），用户ID 4（+4），用户帐号 50（+8），姓名 50（+58），英文名 50（+108），性别 1（+158），
 * 职级ID 4（+159），职务ID 4（+163），地区ID 4（+167），头像地址 100（+171），排序 4（+271），
 * 变更类型 1（+275），更新时间 4（+276）。
 */
public class In0044 extends IncomingMessage {

	private int totalPage; // 总页数
	private int curPage; // 当前页
	private ArrayList<UserDept> userDepts; // 本页关系

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onUserDeptDownload(userDepts, curPage >= totalPage);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		totalPage = readWord(0);
		curPage = readWord(2);
		int num = readWord(4);
		// A new list is built on every decode, so a page with num 0 forwards an empty list rather
		// than null.
		userDepts = new ArrayList<UserDept>();
		int pos = 6;
		for (int i = 0; i < num; i++) {
			UserDept userDept = new UserDept();
			userDept.setDeptid(readInt(pos));
			userDept.setUserid(readInt(pos + 4));
			userDept.setUsercode(readString(pos + 8, 50));
			userDept.setUsername(readString(pos + 58, 50));
			userDept.setUsernameEn(readString(pos + 108, 50));
			userDept.setSex(readByte(pos + 158));
			userDept.setRankid(readInt(pos + 159));
			userDept.setWorkid(readInt(pos + 163));
			userDept.setAreaid(readInt(pos + 167));
			userDept.setLogourl(readString(pos + 171, 100));
			userDept.setSort(readInt(pos + 271));
			userDept.setUpdatetype(readByte(pos + 275));
			userDept.setUpdateTime(readInt(pos + 276));
			userDepts.add(userDept);
			// 280 is 4+4+50+50+50+1+4+4+4+100+4+1+4, so the second record begins at offset 286;
			// changing a width means changing this stride and the offsets after it.
			pos += 280;
		}
	}
}
