/*
 * Decodes a body into a ConferenceBasicInfo and forwards it to the session's messenger. The body
 * holds a 4-byte user id, two single bytes, a 32-byte conference id and a 1500-byte remark. Only
 * the conference id and remark come from the body, and the update type is set to a fixed constant.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.store.ConferenceDAO;

/* 全时会议同步基本信息ACK */
public class In0220 extends IncomingMessage {

    private ConferenceBasicInfo basicInfo;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session
                .getMessenger();
        messenger.conferenceSyncResponse(
                1, basicInfo);
    }


    @Override
    public void decode(byte[] content) {
        super.decode(content);


        basicInfo = new ConferenceBasicInfo();

        int index = 0;
        byte[] _conetent = new byte[4];

        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);

        // The user id and the next two bytes are read only to move the offset past them, and none
        // of them is stored.
        int userId = bytes4ToInt(_conetent);
        index = index + _conetent.length;

        _conetent = new byte[1];
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int cUpdateType = _conetent[0];
        index = index + _conetent.length;

        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int cOperTtype = _conetent[0];
        // The update type is always ConferenceDAO.CONFERENCE_REMARK_TYPE, whatever the body's
        // bytes say.
        basicInfo.setcUpdateType(ConferenceDAO.CONFERENCE_REMARK_TYPE);
        index = index + _conetent.length;


        _conetent = new byte[32];
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        String conferenceId = new String(_conetent);
        conferenceId = conferenceId.trim();
        basicInfo.setStrConfId(conferenceId);
        index = index + _conetent.length;

        _conetent = new byte[1500];
        // The remark is a fixed 1500-byte block ending at offset 1538 (4+1+1+32+1500), so a
        // shorter body makes System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        String strConfRemark = new String(_conetent);
        strConfRemark = strConfRemark.trim();
        basicInfo.setStrConfRemark(strConfRemark);
    }
}
