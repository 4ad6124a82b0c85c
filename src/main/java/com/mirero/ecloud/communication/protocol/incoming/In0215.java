/*
 * Decodes a binary body into a ConferenceFile and forwards the result to the session's messenger.
 * The body has the same 41-byte header as the member messages (user id, terminal, operation type,
 * data type, 32-byte conference id, 2-byte count), followed by fixed 168-byte file records. decode
 * must run before messageReceived, since conferenceFile is only built there.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.CfileInfo;
import com.mirero.ecloud.model.ConferenceFile;

import java.util.ArrayList;
import java.util.List;

public class In0215 extends IncomingMessage {

    private ConferenceFile conferenceFile;

    /**
     * Scratch values overwritten on every loop pass. After decode they hold the last file's raw,
     * untrimmed token and name.
     */
    private String fileToken;
    private String fileName;

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session
                .getMessenger();
        // Passes the constant 1 and the decoded object, or null if decode has not run.
        messenger.conferenceFileInfo(1, conferenceFile);
    }


    @Override
    public void decode(byte[] content) {
        super.decode(content);

        conferenceFile = new ConferenceFile();

        int index = 0;
        byte[] _conetent = new byte[4];

        // No length check guards the header, so a body under 41 bytes makes System.arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);

        int userId = bytes4ToInt(_conetent);
        conferenceFile.setUserId(userId);
        index = index + _conetent.length;

        _conetent = new byte[1];
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int terminal = _conetent[0];
        conferenceFile.setTerminal(terminal);
        index = index + _conetent.length;

//   操作类型
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int opertype = _conetent[0];
        conferenceFile.setOpertype(opertype);
        index = index + _conetent.length;

//操作数据内容类型
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int datatype = _conetent[0];
        conferenceFile.setDatatype(datatype);
        index = index + _conetent.length;

        _conetent = new byte[32];
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        String conferenceId = new String(_conetent);
        conferenceId = conferenceId.trim();
        conferenceFile.setConferenceId(conferenceId);
        index = index + _conetent.length;

        _conetent = new byte[2];
        System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
        int fileNum = bytes2ToInt(_conetent);
        conferenceFile.setFileNum(fileNum);
        index = index + _conetent.length;

        List<CfileInfo> files = new ArrayList<CfileInfo>();
        CfileInfo fileInfo = null;

        // A record is 32 + 128 + 4 + 4 = 168 bytes, and the guard drops any trailing partial
        // record. With fileNum 2 and a 209-byte body (41 + 168), only one file is added, because
        // the second check, 209 + 168 > 209, ends the loop.
        for (int i = 0; i < fileNum && index + 168 <= this.body.length; i++) {
            fileInfo = new CfileInfo();
            _conetent = new byte[32];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            fileToken = new String(_conetent);
            fileInfo.setFileToken(fileToken.trim());
            index = index + _conetent.length;

            _conetent = new byte[128];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            // The 128-byte name is decoded with the platform default charset, so non-ASCII names
            // read correctly only when the sender used the same encoding. trim strips the padding.
            fileName = new String(_conetent);
            fileInfo.setFileName(fileName.trim());
            index = index + _conetent.length;

            _conetent = new byte[4];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            int fileSize = bytes4ToInt(_conetent);
            fileInfo.setFileSize(fileSize);
            index = index + _conetent.length;

            _conetent = new byte[4];
            System.arraycopy(this.body, index, _conetent, 0, _conetent.length);
            int updatetime = bytes4ToInt(_conetent);
            fileInfo.setDwUpdateTime(updatetime);
            index = index + _conetent.length;
            files.add(fileInfo);
        }
        conferenceFile.setCfileInfos(files);
    }
}
