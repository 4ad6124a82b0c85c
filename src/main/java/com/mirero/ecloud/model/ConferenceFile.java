/*
 * Carries the parameters of one conference-file operation request: the conference id, the acting
 * user and terminal, the operation and data type, a file count and a list of CfileInfo entries.
 * Every field is set separately, so nothing ties fileNum to the size of cfileInfos, and the caller
 * has to keep them in step.
 */
package com.mirero.ecloud.model;

import java.util.List;

/**
 * 操作会议文件接口参数
 */
public class ConferenceFile {
    private String conferenceId;
    private int fileNum;
    private int datatype;
    private int userId;
    /**
     * Stored as any int; only the two listed terminal codes are named, and no check rejects other
     * values.
     */
    private int terminal;     //用户类型129-安卓 130-iPhone
    private int opertype;     //文件操作类型，新增、删除

    public List<CfileInfo> getCfileInfos() {
        return cfileInfos;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getCfileInfos
     * and toString.
     */
    public void setCfileInfos(List<CfileInfo> cfileInfos) {
        this.cfileInfos = cfileInfos;
    }

    private List<CfileInfo> cfileInfos;

    @Override
    public String toString() {
        // cfileInfos is concatenated as is, so calling this before a list is set prints
        // null.
        return "ConferenceFile{" +
                "userId=" + userId +
                ", terminal=" + terminal +
                ", opertype=" + opertype +
                ", datatype=" + datatype +
                ", cfileInfos=" + cfileInfos +
                ", fileNum=" + fileNum +
                ", conferenceId='" + conferenceId + '\'' +
                '}';
    }

    /**
     * Leaves the ints at 0 and leaves conferenceId and cfileInfos null until the setters run.
     */
    public ConferenceFile() {
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    public int getOpertype() {
        return opertype;
    }

    public void setOpertype(int opertype) {
        this.opertype = opertype;
    }

}
