/*
 * Decodes a conference sync record from a fixed-layout body of at least 1240 bytes into a
 * ConferenceBasicInfo. decode reads each field at a running offset, resizing temp to the field
 * width, then copies the decoded values onto a new basicInfo. messageReceived passes that object
 * to conferenceSyncResponse with a fixed first argument of 1, and it passes null if decode has not
 * run.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ConferenceBasicInfo;

import java.util.Arrays;

public class In0213 extends IncomingMessage {

	private int cConfMode;			//会议模式
	private int cConfType;			//会议类型
	private String strConfId; 		// 会议Id
	private String strHostCode; 	// 主持人码
	private String strMbrCode; 		// 会议验证码
	private String strConfTitle; 	// 会议主题
	private long dwStartTime; 		// 开始时间
	private int dwEndTime; 			// 结束时间
	private int dwConfLength; 		// 持续时间
	private int cConfStatus; 		// 会议状态
	private String strCreatorAcct; 	// 预约人帐号
	private int dwcreatorID; 		// 预约人用户ID
	private int cIsRepeat; 			// 是否周期会议
	private int cRepeatType; 		// 周期会议类型
	private String strRepeatKey; 	// 周期会议的附加数据
	private long dwRealStartTime; 	// 会议实际开始时间
	private long dwRealEndTime; 	// 会议实际结束时间
	private int dwRealLength; 		// 会议实际持续时间
	private int dwMbrMaxNum; 		// 计划的与会人数
	private String strMbrUrl; 		// 与会人入会地址
	private String strHostUrl; 		// 预约人入会地址
	private String strLocation; 	// 会议地点
	private int cUpdateType; 		// 更新类型
	private int dwUpdateTime; 		// 更新时间
	private int cSMSNotice; 		// 短信通知
	private int dwPartNum; 			// 参会人数
	private int dwFileNum; 			// 文件数
	private long dwConfMsgId; 		// 消息ID
	
	private ConferenceBasicInfo basicInfo;
	
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.conferenceSyncResponse(1, basicInfo);
	}

	@Override
	public void decode(byte[] bytes) {

		super.decode(bytes);
		// The first four bytes of body are skipped; the conference ID is read from offset 4.
		int pos = 4;

		// The conference ID, host code and member code are 32-byte texts at 4, 36 and 68. Each is
		// decoded with the platform default charset and trimmed.
		byte[] temp = new byte[32];

		System.arraycopy(body, pos, temp, 0, temp.length);
		strConfId = new String(temp).trim();
		pos += temp.length;

		System.arraycopy(body, pos, temp, 0, temp.length);
		strHostCode = new String(temp).trim();
		pos += temp.length;

		System.arraycopy(body, pos, temp, 0, temp.length);
		strMbrCode = new String(temp).trim();
		pos += temp.length;

		temp = new byte[256];
		System.arraycopy(body, pos, temp, 0, temp.length);
		strConfTitle = new String(temp).trim();
		Arrays.toString(body);
		// The 256-byte title runs from 100 to 355. Two more bytes are skipped, so the start time
		// is read at 358.
		pos += temp.length + 2;

		temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, temp.length);
		// The 4-byte value is widened to long with sign extension, so a value with the top bit set
		// stays negative.
		dwStartTime = bytes4ToInt(temp);
		pos += temp.length;

		System.arraycopy(body, pos, temp, 0, temp.length);
		dwEndTime = bytes4ToInt(temp);
		pos += temp.length;

		System.arraycopy(body, pos, temp, 0, temp.length);
		dwConfLength = bytes4ToInt(temp);
		pos += temp.length;

		temp = new byte[1];
		System.arraycopy(body, pos, temp, 0, temp.length);
		// Single-byte fields such as status are signed, so bytes above 127 read as negative ints.
		cConfStatus = temp[0];
		pos += temp.length;

		temp = new byte[32];
		System.arraycopy(body, pos, temp, 0, temp.length);
		// The creator account is a 32-byte text at 371. It is followed by the creator ID at 403
		// and the one-byte type and repeat flags at 407 and 408.
		strCreatorAcct = new String(temp).trim();
		pos += temp.length;

		temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, temp.length);
		dwcreatorID = bytes4ToInt(temp);
		pos += temp.length;

		temp = new byte[1];
		System.arraycopy(body, pos, temp, 0, temp.length);
		cConfType = temp[0];
		pos += temp.length;

		temp = new byte[1];
		System.arraycopy(body, pos, temp, 0, temp.length);
		cIsRepeat = temp[0];
		pos += temp.length;

		temp = new byte[32];
		System.arraycopy(body, pos, temp, 0, temp.length);
		// The repeat key is 32 bytes at 409, followed by the mode byte at 441.
		strRepeatKey = new String(temp).trim();
		pos += temp.length;

		temp = new byte[1];
		System.arraycopy(body, pos, temp, 0, temp.length);
		cConfMode = temp[0];
		pos += temp.length;

		temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, temp.length);
		// Real start, real end, real length and planned member count are four consecutive 4-byte
		// ints from 442 to 457. The first two widen to long in the same way as the start time.
		dwRealStartTime = bytes4ToInt(temp);
		pos += temp.length;

		temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, temp.length);
		dwRealEndTime = bytes4ToInt(temp);
		pos += temp.length;

		temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, temp.length);
		dwRealLength = bytes4ToInt(temp);
		pos += temp.length;

		System.arraycopy(body, pos, temp, 0, temp.length);
		dwMbrMaxNum = bytes4ToInt(temp);
		pos += temp.length;

		// Member URL, host URL and location are 256-byte texts at 458, 714 and 970.
		temp = new byte[256];
		System.arraycopy(body, pos, temp, 0, temp.length);
		strMbrUrl = new String(temp).trim();
		pos += temp.length;

		System.arraycopy(body, pos, temp, 0, temp.length);
		strHostUrl = new String(temp).trim();
		pos += temp.length;

		System.arraycopy(body, pos, temp, 0, temp.length);
		strLocation = new String(temp).trim();
		pos += temp.length;

		temp = new byte[1];
		System.arraycopy(body, pos, temp, 0, temp.length);
		// The tail runs update type at 1226, update time at 1227, SMS flag at 1231, participant
		// count at 1232 and file count at 1236, so the last read ends at 1240.
		cUpdateType = temp[0];
		pos += temp.length;

		temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, temp.length);
		dwUpdateTime = bytes4ToInt(temp);
		pos += temp.length;

		temp = new byte[1];
		System.arraycopy(body, pos, temp, 0, temp.length);
		cSMSNotice = temp[0];
		pos += temp.length;

		temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, temp.length);
		dwPartNum = bytes4ToInt(temp);
		pos += temp.length;

		temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, temp.length);
		dwFileNum = bytes4ToInt(temp);
		
		// Built only after all reads succeed. If any copy runs past body, arraycopy throws and
		// basicInfo keeps its previous value.
		basicInfo = new ConferenceBasicInfo();
		basicInfo.setStrConfId(strConfId);
		basicInfo.setStrHostCode(strHostCode);
		basicInfo.setStrMbrCode(strMbrCode);
		basicInfo.setStrConfTitle(strConfTitle);
		basicInfo.setDwStartTime(dwStartTime);
		basicInfo.setDwEndTime(dwEndTime);
		basicInfo.setDwConfLength(dwConfLength);
		basicInfo.setcConfStatus(cConfStatus);
		basicInfo.setStrCreatorAcct(strCreatorAcct);
		basicInfo.setDwcreatorID(dwcreatorID);
		basicInfo.setcConfType(cConfType);
		basicInfo.setcIsRepeat(cIsRepeat);
		basicInfo.setcRepeatType(cRepeatType);
		basicInfo.setStrRepeatKey(strRepeatKey);
		basicInfo.setcConfMode(cConfMode);
		basicInfo.setDwConfMsgId(dwConfMsgId);
		basicInfo.setDwRealLength(dwRealLength);
		basicInfo.setDwMbrMaxNum(dwMbrMaxNum);
		basicInfo.setStrMbrUrl(strMbrUrl);
		basicInfo.setStrHostUrl(strHostUrl);
		basicInfo.setStrLocation(strLocation);
		basicInfo.setcUpdateType(cUpdateType);
		basicInfo.setDwUpdateTime(dwUpdateTime);
		basicInfo.setcSMSNotice(cSMSNotice);
		basicInfo.setDwPartNum(dwPartNum);
		basicInfo.setDwFileNum(dwFileNum);
		basicInfo.setDwRealStartTime(dwRealStartTime);
		basicInfo.setDwRealEndTime(dwRealEndTime);
	}
	
}
