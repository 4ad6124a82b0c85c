/*
 * Holds one conference's basic record as plain fields, each with a getter and a setter. The class
 * does no checking or conversion of its own: every setter stores its argument as given, so codes,
 * times and counts are only as valid as the caller makes them. It is Serializable, and every field
 * is a String or a primitive, so default Java serialization writes the whole record. toString
 * builds a one-line text of the fields for logging.
 */
package com.mirero.ecloud.model;

import java.io.Serializable;

public class ConferenceBasicInfo implements Serializable {
    /**
     * 会议ID
     */
    private String strConfId;
    private String strHostCode;  //会议主持人联系码，可能是用户联系码或与会人联系码
    private String strMbrCode;  //会议与会人联系码，可能为空
    private String strConfTitle; //会议主题
    /**
     * Start and end are long, while dwConfLength and dwRealLength are int. Nothing here derives
     * one from the others, so a caller that changes the start or end must also set the length
     * fields itself.
     */
    private long dwStartTime;    //会议开始时间，格式为“1980年1月1日00:00:00”距当日的秒数
    private long dwEndTime;      //会议结束时间，格式为“1980年1月1日00:00:00”距当日的秒数
    private int dwConfLength;   //实际或预约会议长度（秒）
    /**
     * An unset instance reads 0 here, which by the listed codes means not started. setcConfStatus
     * stores any int without limiting it to 0, 1 or 2.
     */
    private int cConfStatus;     //会议状态，0：未开始，1：进行中，2：已结束
    private String strCreatorAcct; //创建的用户帐号
    private int dwcreatorID; //会议创建者的联系码
    /**
     * Left unset, the type reads 0, which is none of the listed values 1 to 3.
     */
    private int cConfType;      //会议类型：1－实时会议，2－预约会议，3－点名会议
    private int cIsRepeat;      //是否有重复业务：0－否，1－是
    /**
     * cIsRepeat, cRepeatType and strRepeatKey are set independently, and the rule above that ties
     * the key to type 0 is not applied by this class, so the caller must keep the three
     * consistent.
     */
    private int cRepeatType;    //重复类型，0－非重复业务，1－每日，2－每月，3－每周，如果TRepeatKey为空，cRepeatType置为0
    private String strRepeatKey;   //重复业务的键值
    private int cConfMode;           //会议模式，1-动态会议模式,2-固定的点名模式,3-多通道模式
    /**
     * dwConfMsgId is a long while dwcreatorID is an int; keep those widths when mapping to other
     * structures so a value is not narrowed.
     */
    private long dwConfMsgId;   //会议信息ID
    private int dwRealLength;	//实际会议长度（秒）
    private int dwMbrMaxNum;      //mbrport会议已经接入的最大通道数，不包括旁听
    private String strMbrUrl;
    /**
     * Stored as the whole comma-separated text. No accessor splits it into its four parts, so code
     * that needs, for example, the access number must parse the string itself.
     */
    private String strHostUrl;       //与GetConfInfo 的strConfCode的结构一致，即strHostUrl的结构为：“接入号,是否有密码,最大与会人数,是否多通道<>H”
    private String strLocation;
    /**
     * Like the other codes it defaults to 0, which by the listed values is an update of basic
     * information.
     */
    private int cUpdateType;         //会议更新操作：0：更新会议基本信息，1：更新会议通道信息 2：删除会议 3：更新网络及安全信息
    /**
     * Unlike the long time fields this is an int, so it can only hold values up to
     * Integer.MAX_VALUE.
     */
    private int dwUpdateTime;       //更新时间，更新成功时间字段比请求时间大，小则失败
    private long dwRealStartTime;    //更新时间点，返回开会时间
    private long dwRealEndTime;      //会议结束时间，格式为“1980年1月1日00:00:00”距当日的秒数
    /**
     * A default of 0 means no advance notice by the listed codes; any other int is stored without
     * a range check.
     */
    private int cSMSNotice;           //会议开始发送短信提醒时间, 0:0分钟，1：提前15分，2：提前30分，3：提前60分
    private String strConfRemark;    //会议备注
    private int dwPartNum;    //参会人数
    private int dwFileNum;    //会议文件数

    /**
     * Each getter returns the field as stored and each setter overwrites it, with no validation or
     * change notification in any of them.
     */
    public String getStrConfId() {
        return strConfId;
    }

    public void setStrConfId(String strConfId) {
        this.strConfId = strConfId;
    }

    public String getStrHostCode() {
        return strHostCode;
    }

    public void setStrHostCode(String strHostCode) {
        this.strHostCode = strHostCode;
    }

    public String getStrMbrCode() {
        return strMbrCode;
    }

    public void setStrMbrCode(String strMbrCode) {
        this.strMbrCode = strMbrCode;
    }

    public String getStrConfTitle() {
        return strConfTitle;
    }

    public void setStrConfTitle(String strConfTitle) {
        this.strConfTitle = strConfTitle;
    }

    public long getDwStartTime() {
        return dwStartTime;
    }

    public void setDwStartTime(long dwStartTime) {
        this.dwStartTime = dwStartTime;
    }

    public long getDwEndTime() {
        return dwEndTime;
    }

    public void setDwEndTime(long dwEndTime) {
        this.dwEndTime = dwEndTime;
    }

    public int getDwConfLength() {
        return dwConfLength;
    }

    public void setDwConfLength(int dwConfLength) {
        this.dwConfLength = dwConfLength;
    }

    public int getcConfStatus() {
        return cConfStatus;
    }

    public void setcConfStatus(int cConfStatus) {
        this.cConfStatus = cConfStatus;
    }

    public String getStrCreatorAcct() {
        return strCreatorAcct;
    }

    public void setStrCreatorAcct(String strCreatorAcct) {
        this.strCreatorAcct = strCreatorAcct;
    }

    public int getDwcreatorID() {
        return dwcreatorID;
    }

    public void setDwcreatorID(int dwcreatorID) {
        this.dwcreatorID = dwcreatorID;
    }

    public int getcConfType() {
        return cConfType;
    }

    public void setcConfType(int cConfType) {
        this.cConfType = cConfType;
    }

    public int getcIsRepeat() {
        return cIsRepeat;
    }

    public void setcIsRepeat(int cIsRepeat) {
        this.cIsRepeat = cIsRepeat;
    }

    public int getcRepeatType() {
        return cRepeatType;
    }

    public void setcRepeatType(int cRepeatType) {
        this.cRepeatType = cRepeatType;
    }

    public String getStrRepeatKey() {
        return strRepeatKey;
    }

    public void setStrRepeatKey(String strRepeatKey) {
        this.strRepeatKey = strRepeatKey;
    }

    public int getcConfMode() {
        return cConfMode;
    }

    public void setcConfMode(int cConfMode) {
        this.cConfMode = cConfMode;
    }

    public long getDwConfMsgId() {
        return dwConfMsgId;
    }

    public void setDwConfMsgId(long dwConfMsgId) {
        this.dwConfMsgId = dwConfMsgId;
    }

    public int getDwRealLength() {
        return dwRealLength;
    }

    public void setDwRealLength(int dwRealLength) {
        this.dwRealLength = dwRealLength;
    }

    public int getDwMbrMaxNum() {
        return dwMbrMaxNum;
    }

    public void setDwMbrMaxNum(int dwMbrMaxNum) {
        this.dwMbrMaxNum = dwMbrMaxNum;
    }

    public String getStrMbrUrl() {
        return strMbrUrl;
    }

    public void setStrMbrUrl(String strMbrUrl) {
        this.strMbrUrl = strMbrUrl;
    }

    public String getStrHostUrl() {
        return strHostUrl;
    }

    public void setStrHostUrl(String strHostUrl) {
        this.strHostUrl = strHostUrl;
    }

    public String getStrLocation() {
        return strLocation;
    }

    public void setStrLocation(String strLocation) {
        this.strLocation = strLocation;
    }

    public int getcUpdateType() {
        return cUpdateType;
    }

    public void setcUpdateType(int cUpdateType) {
        this.cUpdateType = cUpdateType;
    }

    public int getDwUpdateTime() {
        return dwUpdateTime;
    }

    public void setDwUpdateTime(int dwUpdateTime) {
        this.dwUpdateTime = dwUpdateTime;
    }

    public long getDwRealEndTime() {
        return dwRealEndTime;
    }

    public void setDwRealEndTime(long dwRealEndTime) {
        this.dwRealEndTime = dwRealEndTime;
    }

    public long getDwRealStartTime() {
        return dwRealStartTime;
    }

    public void setDwRealStartTime(long dwRealStartTime) {
        this.dwRealStartTime = dwRealStartTime;
    }

    public int getcSMSNotice() {
        return cSMSNotice;
    }

    public void setcSMSNotice(int cSMSNotice) {
        this.cSMSNotice = cSMSNotice;
    }

    public String getStrConfRemark() {
        return strConfRemark;
    }

    public void setStrConfRemark(String strConfRemark) {
        this.strConfRemark = strConfRemark;
    }

    public int getDwPartNum() {
        return dwPartNum;
    }

    public void setDwPartNum(int dwPartNum) {
        this.dwPartNum = dwPartNum;
    }

    public int getDwFileNum() {
        return dwFileNum;
    }

    public void setDwFileNum(int dwFileNum) {
        this.dwFileNum = dwFileNum;
    }

    @Override
    public String toString() {
        // Lists field names with their values and puts String fields in single quotes, so a null
        // strConfId prints as strConfId='null'. dwRealStartTime and dwRealEndTime are not part of
        // this text.
        return "ConferenceBasicInfo{" +
                "strConfId='" + strConfId + '\'' +
                ", strHostCode='" + strHostCode + '\'' +
                ", strMbrCode='" + strMbrCode + '\'' +
                ", strConfTitle='" + strConfTitle + '\'' +
                ", dwStartTime=" + dwStartTime +
                ", dwEndTime=" + dwEndTime +
                ", dwConfLength=" + dwConfLength +
                ", cConfStatus=" + cConfStatus +
                ", strCreatorAcct='" + strCreatorAcct + '\'' +
                ", dwcreatorID=" + dwcreatorID +
                ", cConfType=" + cConfType +
                ", cIsRepeat=" + cIsRepeat +
                ", cRepeatType=" + cRepeatType +
                ", strRepeatKey='" + strRepeatKey + '\'' +
                ", cConfMode=" + cConfMode +
                ", dwConfMsgId=" + dwConfMsgId +
                ", dwRealLength=" + dwRealLength +
                ", dwMbrMaxNum=" + dwMbrMaxNum +
                ", strMbrUrl='" + strMbrUrl + '\'' +
                ", strHostUrl='" + strHostUrl + '\'' +
                ", strLocation='" + strLocation + '\'' +
                ", cUpdateType=" + cUpdateType +
                ", dwUpdateTime=" + dwUpdateTime +
                ", cSMSNotice=" + cSMSNotice +
                ", strConfRemark='" + strConfRemark + '\'' +
                ", dwPartNum=" + dwPartNum +
                ", dwFileNum=" + dwFileNum +
                '}';
    }
}
