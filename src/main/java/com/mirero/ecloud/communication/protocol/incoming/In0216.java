/*
 * Decodes a fixed 120-byte body into a ConferenceUser, logs the account id and forwards the user
 * to the session's messenger. The body holds a 4-byte user id, a 50-byte user code, two 32-byte
 * strings for the conference account and password, then an account-type byte and a language byte.
 * Values are read into the fields first and copied into the bean in one block at the end of
 * decode, so messageReceived must come after decode.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ConferenceUser;
import com.mirero.ecloud.utils.DBLog;

/* 全时会议获取当前会议账号信息 */
public class In0216 extends IncomingMessage {

    private static String TAG = "In0216";

    /** 用户快号 */
    private int dwUserId;
    /** 用户唯一标识 */
    private String strConfUserCode;
    /** 会议账号，用于登陆会议 */
    private String strConfUserId;
    /** 会议账号密码 */
    private String strConfPwd;
    /** 会议账号有效期类型 */
    private int acctType;
    /** 会议账号使用语言类型 */
    private int strConfLang;
    /** 更新类型 */
    private int cUpdateType;


    /** 会议账号bean */
    private ConferenceUser conferenceuser;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        // Writes only the account id to the log. Reading it from conferenceuser throws
        // NullPointerException if decode has not run.
        DBLog.write_V60_Mesage(TAG + "返回全时账号："
                + conferenceuser.getConfUserId());
        messenger.conferenceUserInfo(1,
                conferenceuser);
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);

        conferenceuser = new ConferenceUser();

        int index = 0;
        byte[] parameter = new byte[4];

        // The reads have no length check, so a body shorter than 120 bytes makes System.arraycopy
        // throw IndexOutOfBoundsException.
        System.arraycopy(this.body, index, parameter, 0, parameter.length);
        dwUserId = bytes4ToInt(parameter);
        index = index + parameter.length;

        parameter = new byte[50];
        System.arraycopy(this.body, index, parameter, 0, parameter.length);
        // Fixed-width text is decoded with the platform default charset, and trim removes the
        // padding around it.
        strConfUserCode = new String(parameter);
        strConfUserCode = strConfUserCode.trim();
        index = index + parameter.length;

        parameter = new byte[32];
        System.arraycopy(this.body, index, parameter, 0, parameter.length);
        strConfUserId = new String(parameter);
        strConfUserId = strConfUserId.trim();
        index = index + parameter.length;

        parameter = new byte[32];
        System.arraycopy(this.body, index, parameter, 0, parameter.length);
        strConfPwd = new String(parameter);
        strConfPwd = strConfPwd.trim();
        index = index + parameter.length;

        parameter = new byte[1];
        System.arraycopy(this.body, index, parameter, 0, parameter.length);
        // These are single signed bytes, so both values lie between -128 and 127.
        acctType = parameter[0];
        index = index + parameter.length;

        parameter = new byte[1];
        System.arraycopy(this.body, index, parameter, 0, parameter.length);
        strConfLang = parameter[0];
        index = index + parameter.length;

        conferenceuser.setUserId(dwUserId);
        conferenceuser.setConfUserCode(strConfUserCode);
        conferenceuser.setConfUserId(strConfUserId);
        conferenceuser.setConfPwd(strConfPwd);
        conferenceuser.setAcctType(acctType);
        conferenceuser.setConfLang(strConfLang);

    }
}
