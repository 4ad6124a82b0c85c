/*
 * Handles a message whose body is not parsed here. decode only delegates to the superclass, and
 * messageReceived fetches the session's messenger without calling it. None of the declared fields,
 * including the department list, is assigned by this class.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.DeptInfo;

import java.util.ArrayList;

/* 全时会议同步议程 */
public class In0217 extends IncomingMessage {

    private static String TAG = "In0212";

    /** 操作终端 */
    private int cTerminal;
    /** 操作类型 */
    private int cOperType;
    /** 会议id */
    private String strConfId;
    /** 议程ID */
    private int dwConfMsgId;
    /** 发起人ID */
    private int dwcreatorID;
    /** 主持人代表标识 */
    private String strHostCode;
    /** 主持人账号 */
    private String strHostUrl;
    /** 会议所有成员代表标识 */
    private String strMbrCode;
    /** 会议所有成员账号列表 */
    private String strMbrUrl;
    /** 议程主题 */
    private String strConfTitle;
    /** 议程开始时间 */
    private int dwStartTime;
    /** 议程结束时间 */
    private int dwEndTime;
    /** 是否是周期性议程 */
    private int cIsRepeat;
    /** 重复性类型 */
    private int cRepeatType;
    /** 是否公开 */
    private int cConfType;
    /** 是否强制计时 */
    private int cConfMode;
    /** 会议人员上限 */
    private int dwMbrMaxNum;
    /** 会议状态 */
    private int cConfStatus;
    /** 重复性议程时间 */
    private String strRepeatKey;
    /** 修改时间 */
    private int dwUpdateTime;
    /** 修改类型 */
    private int cUpdateType;
    /** 会议实际参会人数 */
    private int dwRealLength;
    /** 会议地址 */
    private String strLocation;

    /** 全时会议部门列表 */
    private ArrayList<DeptInfo> depts;

    @Override
    public void messageReceived(ECloudSession session) {
        // The messenger is fetched and discarded, so no callback is made for this message.
        session.getMessenger();
    }

    @Override
    public void decode(byte[] content) {
        // Only the shared superclass decoding runs, and no field below is filled from this.body.
        super.decode(content);
    }
}
