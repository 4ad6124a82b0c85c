/*
 * Turns a virtual group notice body into a VirtualGroupBaseInfo wrapped in a VirtualGroupInfo and
 * hands it, with the header fields, to the session's messenger. decode reads fixed-width fields at
 * running offsets and must run before messageReceived, which only forwards what decode stored.
 * Decoding also adds the main user ID to the app-wide virtualGroupList.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.tencent.mm.sdk.platformtools.Log;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.VirtualGroupBaseInfo;
import com.mirero.ecloud.model.VirtualGroupInfo;

import java.util.ArrayList;

public class In0203 extends IncomingMessage {

	// type 终端类型
	private int cTerminalType;
	/*
	 * int 虚拟组所在单位id
	 */
	private int dwCompID;
	/*
	 * int 虚拟组ID用户号码
	 */
	private int dwUserID;
	/*
	 * word 总分片数
	 */
	private int wTotalNum;
	/*
	 * word 当前分片号
	 */
	private int wCurNum;
	/*
	 * 虚拟群基本信息
	 */
	private VirtualGroupBaseInfo virtualGroupBaseInfo;
	/*
	 * 虚拟群信息
	 */
	private VirtualGroupInfo virtualGroupInfo;

	/*
	 * Description: 将虚拟群信息 返回 给 界面
	 */
	@Override
	public void messageReceived(ECloudSession session) {
		// If decode has not run, virtualGroupInfo is still null when it is forwarded.
		ECloudMessenger messenger = session.getMessenger();
		messenger.virtualGroupNotice(cTerminalType, dwCompID, dwUserID,
				wTotalNum, wCurNum, virtualGroupInfo);

	}

	/*
	 * Description: 解析虚拟群通知
	 */
	@Override
	public void decode(byte[] bytes) {

		Log.i("", "request========>>>In0203");
		super.decode(bytes);

		int pos = 0;
		byte[] tempby = new byte[1];
		System.arraycopy(body, pos, tempby, 0, tempby.length);
		// Read straight from body[0] as a signed byte, so a wire value above 127 becomes a
		// negative int; the same holds for the other one-byte fields below.
		cTerminalType = this.body[pos];

		tempby = new byte[4];
		pos = pos + 1;
		System.arraycopy(body, pos, tempby, 0, tempby.length);
		dwCompID = this.bytes4ToInt(tempby);

		tempby = new byte[4];
		pos = pos + 4;
		System.arraycopy(body, pos, tempby, 0, tempby.length);
		dwUserID = this.bytes4ToInt(tempby);

		tempby = new byte[2];
		pos = pos + 4;
		System.arraycopy(body, pos, tempby, 0, tempby.length);
		wTotalNum = this.bytes2ToInt(tempby);

		tempby = new byte[2];
		pos = pos + 2;
		System.arraycopy(body, pos, tempby, 0, tempby.length);
		wCurNum = this.bytes2ToInt(tempby);

		virtualGroupBaseInfo = new VirtualGroupBaseInfo();
		// Base info starts at offset 13, after the 13-byte header of terminal type, company ID,
		// user ID and the two fragment counters.
		pos = pos + 2;
		tempby = new byte[4];
		System.arraycopy(body, pos, tempby, 0, 4);
		virtualGroupBaseInfo.setDwMainUserID(this.bytes4ToInt(tempby));

		// Besides going into the base info, the main user ID is passed to add on the shared
		// virtualGroupList, so decoding alone changes app-wide state.
		ECloudApp.getAppInstance().virtualGroupList.add(this
				.bytes4ToInt(tempby));
		pos = pos + 4;
		tempby = new byte[20];
		System.arraycopy(body, pos, tempby, 0, 20);
		// The 20-byte group ID at offset 17 is decoded with the platform default charset and
		// trimmed, which also strips zero padding because trim removes every char up to U+0020.
		String groupid = new String(tempby);
		virtualGroupBaseInfo.setStrGroupID(groupid.trim());

		pos = pos + 20;
		tempby = new byte[4];
		System.arraycopy(body, pos, tempby, 0, 4);
		int setdwGroupTime = this.bytes4ToInt(tempby);
		virtualGroupBaseInfo.setDwGroupTime(setdwGroupTime);

		pos = pos + 4;
		tempby = new byte[1];
		System.arraycopy(body, pos, tempby, 0, 1);
		int setcUpdateType = tempby[0];
		virtualGroupBaseInfo.setcUpdateType(setcUpdateType);

		pos = pos + 1;
		tempby = new byte[2];
		System.arraycopy(body, pos, tempby, 0, 2);
		int setwMemberNum = this.bytes2ToInt(tempby);
		virtualGroupBaseInfo.setwMemberNum(setwMemberNum);

		pos = pos + 2;
		tempby = new byte[2];
		System.arraycopy(body, pos, tempby, 0, 2);
		int setwSingleSvcNum = this.bytes2ToInt(tempby);
		virtualGroupBaseInfo.setwSingleSvcNum(setwSingleSvcNum);

		pos = pos + 2;
		tempby = new byte[2];
		System.arraycopy(body, pos, tempby, 0, 2);
		int setwTimeoutMinute = this.bytes2ToInt(tempby);
		virtualGroupBaseInfo.setwTimeoutMinute(setwTimeoutMinute);

		pos = pos + 2;
		tempby = new byte[1];
		System.arraycopy(body, pos, tempby, 0, 1);
		int setcDisplaysUsercode = tempby[0];
		virtualGroupBaseInfo.setcDisplaysUsercode(setcDisplaysUsercode);

		pos = pos + 1;
		tempby = new byte[255];
		System.arraycopy(body, pos, tempby, 0, 255);
		// Waiting, hangup and oncall are consecutive 255-byte texts at 49, 304 and 559; unlike the
		// group ID they are not trimmed, so any padding stays in them.
		String waitPro = new String(tempby);
		virtualGroupBaseInfo.setStrWaiting(waitPro);

		pos = pos + 255;
		tempby = new byte[255];
		System.arraycopy(body, pos, tempby, 0, 255);
		String Hangup = new String(tempby);
		virtualGroupBaseInfo.setStrHangup(Hangup);

		pos = pos + 255;
		tempby = new byte[255];
		System.arraycopy(body, pos, tempby, 0, 255);
		String oncall = new String(tempby);
		virtualGroupBaseInfo.setStrOncall(oncall);

		virtualGroupInfo = new VirtualGroupInfo();
		ArrayList<Integer> memberList = new ArrayList<Integer>();

		pos = pos + 255;
		int i;
		// Member IDs start at 814. At most wMemberNum are read, and reading stops when fewer than
		// four bytes remain: wMemberNum 3 with an 822-byte body reads IDs at 814 and 818 only.
		for (i = 0; i < setwMemberNum && pos + 4 <= body.length; i++) {
			tempby = new byte[4];
			System.arraycopy(body, pos, tempby, 0, tempby.length);
			
			memberList.add(this.bytes4ToInt(tempby));
			pos += 4;
		}
		virtualGroupInfo.setMemberList(memberList);
		virtualGroupInfo.setBaseInfo(virtualGroupBaseInfo);
	}

}
