package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.BaseMemInfo;
import com.mirero.ecloud.model.ConfeMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Conference member message: a 41-byte header followed by memberNum records of 15 bytes, all at
 * fixed offsets in body.
 */
public class In0219 extends IncomingMessage {
    
    ConfeMemberInfo confeMemberInfo;

    @Override
    public void messageReceived(ECloudSession session) {

        ECloudMessenger messenger = session.getMessenger();

        // This needs decode to have run; before that confeMemberInfo is null.
        messenger.conferenceMemberInfo(1, confeMemberInfo);

    }

    @Override
    public void decode(byte[] content) {

        super.decode(content);

        confeMemberInfo = new ConfeMemberInfo();

        // No length check guards the header, so a body shorter than 41 bytes makes arraycopy throw
        // IndexOutOfBoundsException.
        int index = 0;
        byte[] _conetent = new byte[4];

        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int userId = bytes4ToInt(_conetent);
        confeMemberInfo.setUserId(userId);
        index = index + _conetent.length;

        _conetent = new byte[1];
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        // A signed byte: values 128 to 255 on the wire arrive as negative ints, and the same
        // applies to each 1-byte field below.
        int terminal = _conetent[0];
        confeMemberInfo.setTerminal(terminal);
        index = index + _conetent.length;


        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int opertype = _conetent[0];
        confeMemberInfo.setOpertype(opertype);
        index = index + _conetent.length;

        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int datatype = _conetent[0];
        confeMemberInfo.setDatatype(datatype);
        index = index + _conetent.length;

        _conetent = new byte[32];
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        String conferenceId = new String(_conetent);
        // trim drops the NUL padding of the 32-byte field; decoding uses the platform default
        // charset.
        conferenceId = conferenceId.trim();
        confeMemberInfo.setConferenceId(conferenceId);
        index = index + _conetent.length;

        _conetent = new byte[2];
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int memberNum = bytes2ToInt(_conetent);
        confeMemberInfo.setMemberNum(memberNum);
        index = index+_conetent.length;

        List<BaseMemInfo> members=new ArrayList<BaseMemInfo>();
        BaseMemInfo baseMemInfo=null;
        // The loop ends once fewer than 15 bytes remain, so the list may hold fewer entries than
        // memberNum, which is stored as sent: 71 bytes (41 + 2 * 15) give two members even when
        // memberNum is 3.
        for(int i=0;i<memberNum && index + 15 <= this.body.length;i++){
            baseMemInfo=new BaseMemInfo();

            _conetent = new byte[4];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            int dwMbrId = bytes4ToInt(_conetent);
            baseMemInfo.setDwMbrId(dwMbrId);
            index = index + _conetent.length;

            _conetent = new byte[4];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            int dwOperaId = bytes4ToInt(_conetent);
            baseMemInfo.setDwOperaId(dwOperaId);
            index = index + _conetent.length;

            _conetent = new byte[1];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            int cIsAccept = _conetent[0];
            baseMemInfo.setcIsAccept(cIsAccept);
            index = index + _conetent.length;

            _conetent = new byte[4];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            int updatetime = bytes4ToInt(_conetent);
            baseMemInfo.setUpdatetime(updatetime);
            index = index + _conetent.length;

            _conetent = new byte[1];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            int cIsRead = _conetent[0];
            baseMemInfo.setcIsRead(cIsRead);
            index = index + _conetent.length;


            _conetent = new byte[1];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            int level = _conetent[0];
            baseMemInfo.setLevel(level);
            index = index + _conetent.length;

            members.add(baseMemInfo);
        }

        confeMemberInfo.setBaseMemInfos(members);
    }
}
