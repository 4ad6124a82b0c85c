/*
 * Decodes one page of department records and passes the list to the messenger with a last-page
 * flag. decode reads the page header, then walks num fixed-size records, filling one DeptInfo per
 * record and advancing pos by the record size.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.DeptInfo;

import java.util.ArrayList;

/**
 * 功能：部门数据的一页（Out0037）
 * 方向：Server->Client
 * 布局（包体偏移）：总页数 word（@0），当前页 word（@2，从 1 起），本页条数 word（@4），每条 247 字节（@6 起）：
 * 部门ID 4（+0），上级部门ID 4（+4），名称 100（+8），英文名称 100（+108），变更类型 1（+208），
 * 更新时间 4（+209），排序 4（+213），电话 30（+217）。当前页不小于总页数即最后一页。
 */
public class In0038 extends IncomingMessage {

	private int totalPage; // 总页数
	private int curPage; // 当前页
	private ArrayList<DeptInfo> depts; // 本页部门

	@Override
	public void messageReceived(ECloudSession session) {
		// The flag is curPage >= totalPage: with totalPage 3 it is false for pages 1 and 2 and
		// true for 3, and a totalPage of 0 marks every page as last.
		session.getMessenger().onDeptDownload(depts, curPage >= totalPage);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		totalPage = readWord(0);
		curPage = readWord(2);
		int num = readWord(4);
		depts = new ArrayList<DeptInfo>();
		int pos = 6;
		for (int i = 0; i < num; i++) {
			DeptInfo dept = new DeptInfo();
			dept.setDeptid(readInt(pos));
			dept.setParentid(readInt(pos + 4));
			dept.setDeptname(readString(pos + 8, 100));
			dept.setDeptname_en(readString(pos + 108, 100));
			dept.setEdittype(readByte(pos + 208));
			dept.setUpdatetime(readInt(pos + 209));
			dept.setSequence(readInt(pos + 213));
			dept.setDeptphone(readString(pos + 217, 30));
			depts.add(dept);
			// 247 is 4+4+100+100+1+4+4+30; changing any field width means changing this stride and
			// every later offset.
			pos += 247;
		}
	}
}
