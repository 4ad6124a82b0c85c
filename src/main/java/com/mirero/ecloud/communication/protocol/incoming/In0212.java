/*
 * Decodes one page of hidden department settings and passes the list, a flag that is true only for
 * page 0, the default show level and the update time to onHideDeptDownload. decode reads an 8-byte
 * header. Only a non-zero update flag makes it read the page fields and records; otherwise depts
 * stays null.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.DeptInfo;

import java.util.ArrayList;

/**
 * 
 * Description: 获取隐藏部门信息回应
 *
 */
public class In0212 extends IncomingMessage {

	private static String TAG = "In0212";

	private int wPacketLen;// 包体长度
	private int dwUserID;// 用户号码
	private int cTerminal;// 终端类型
	private int cUpdateFlag;// 更新标示（TRUE或FALSE）
	private int dwUpdateTime;// 本次更新时间
	private int cDefaultShowLevel;// 默认显示级别
	private int currPage;// 当前页
	private int ccurrNum;// 本页数量
	private ArrayList<DeptInfo> depts;
	
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		boolean loadMore = (currPage==0);
		messenger.onHideDeptDownload(depts,loadMore,cDefaultShowLevel,dwUpdateTime);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		
		int pos = 0;
		byte[] temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, 2);
		wPacketLen = bytes2ToInt(temp);
		
		pos += 2;
		System.arraycopy(body, pos, temp, 0, 4);
		dwUserID = bytes4ToInt(temp);
		
		pos += 4;	
		System.arraycopy(body, pos, temp, 0, 1);
		cTerminal = temp[0];
		
		pos += 1;
		System.arraycopy(body, pos, temp, 0,1);
		cUpdateFlag = temp[0];
		
		if (cUpdateFlag != 0){
			pos += 1;
			System.arraycopy(body, pos, temp, 0, 4);
			dwUpdateTime = bytes4ToInt(temp);
			
			pos += 4;
			System.arraycopy(body, pos, temp, 0,1);
			cDefaultShowLevel = temp[0];
			
			pos += 1;
			System.arraycopy(body, pos, temp, 0, 2);
			currPage = bytes2ToInt(temp);
			
			pos += 2;
			System.arraycopy(body, pos, temp, 0, 2);
			ccurrNum = bytes2ToInt(temp);
			
			pos += 2;
			byte[] _dlen = new byte[4];
			System.arraycopy(body, pos, _dlen, 0, 4);
			// The block length is four bytes of decimal text, not a binary int. Trim and parseInt
			// turn "  12" into 12, and non-digit content makes parseInt throw
			// NumberFormatException.
			String dlens = new String(_dlen).trim();
			int detplen = Integer.parseInt(dlens);
			
			pos += 4;
			// Clamped to the bytes left after offset 21, so the copy stops at the end of body.
			detplen = Math.max(0, Math.min(detplen, body.length - pos));
			byte[] deptBody = new byte[detplen];
			System.arraycopy(body, pos, deptBody, 0, deptBody.length);

			pos = 0;
			depts = new ArrayList<DeptInfo>();
			// Each record is 5 bytes, so a ccurrNum of 3 with a 12-byte block yields two records,
			// at 0 and 5, before 10 + 5 exceeds 12.
			for (int i=0; i<ccurrNum && pos + 5 <= deptBody.length; i++){
				DeptInfo deptInfo = new DeptInfo();
				
				System.arraycopy(deptBody, pos, temp, 0, 4);
				int deptid = bytes4ToInt(temp);
				pos += 4;
				deptInfo.setDeptid(deptid);
				
				System.arraycopy(deptBody, pos, temp, 0, 1);
				// The show level is an ASCII digit, so subtracting 48 maps '2' to 2.
				int showlevel = deptBody[pos] - 48;
				deptInfo.setShowlevel(showlevel);
				pos += 1;
				
				depts.add(deptInfo);
			}
		}
	}
	
}
