/*
 * Holds one chat file record. It stores owner, chat and message ids, sender and send time, local
 * path, name, url, total and loaded size, download and expire flags, content type, a robot flag, a
 * conference id and a selection flag. toChatContentModel builds a ChatContentModel from it and
 * links back to this object; ChatContentModel.toChatFileModel goes the other way. toString prints
 * every field.
 */
package com.mirero.ecloud.model;

public class ChatFileModel {

	private int id;
	private int ownerid;
	/**
	 * chatid, filePath, fileName and fileUrl start as empty strings, while confId starts null;
	 * setters may still store null.
	 */
	private String chatid = "";
	private long messageid;
	private int senderid;
	private int senderTime;
	private String filePath = "";
	private String fileName = "";
	private String fileUrl = "";
	/**
	 * fileSize and fileLoadSize are separate ints starting at 0; nothing here keeps fileLoadSize
	 * at or below fileSize.
	 */
	private int fileSize = 0;
	private int fileLoadSize = 0;
	private boolean isDownload;
	private int expireFlag = 0;
	private int contenttype = 0;
	private int isRotbot = 0;
	private String confId;
	private boolean select;

	/**
	 * super() calls Object's constructor; the fields take their declared defaults.
	 */
	public ChatFileModel() {
		super();
	}

	public String getConfId() {
		return confId;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	public int getIsRotbot() {
		return isRotbot;
	}

	public void setIsRotbot(int isRotbot) {
		this.isRotbot = isRotbot;
	}

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The parameter is named userid but sets ownerid.
	 */
	public void setOwnerid(int userid) {
		this.ownerid = userid;
	}

	public int getOwnerid() {
		return ownerid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getChatid() {
		return chatid;
	}

	public void setMessageid(long messageid) {
		this.messageid = messageid;
	}

	public long getMessageid() {
		return messageid;
	}

	public void setSenderid(int senderid) {
		this.senderid = senderid;
	}

	public int getSenderid() {
		return senderid;
	}

	public void setSenderTime(int time) {
		this.senderTime = time;
	}

	public int getSenderTime() {
		return senderTime;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public String toString() {
		return "ChatFileModel{" +
				"confId='" + confId + '\'' +
				", id=" + id +
				", ownerid=" + ownerid +
				", chatid='" + chatid + '\'' +
				", messageid=" + messageid +
				", senderid=" + senderid +
				", senderTime=" + senderTime +
				", filePath='" + filePath + '\'' +
				", fileName='" + fileName + '\'' +
				", fileUrl='" + fileUrl + '\'' +
				", fileSize=" + fileSize +
				", fileLoadSize=" + fileLoadSize +
				", isDownload=" + isDownload +
				", expireFlag=" + expireFlag +
				", contenttype=" + contenttype +
				", isRotbot=" + isRotbot +
				", select=" + select +
				'}';
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	// 文件已下载大小
	public void setFileLoadSize(int fileLoadSize) {
		this.fileLoadSize = fileLoadSize;
	}

	public int getFileLoadSize() {
		return fileLoadSize;
	}

	// 文件下载状态
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public void setExpireFlag(int expireFlag) {
		this.expireFlag = expireFlag;
	}

	public int getExpireFlag() {
		return expireFlag;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Builds a new ChatContentModel on each call. id, confId, fileSize, expireFlag and select are
	 * not copied, and the content model's fileModel points at this same object rather than a copy.
	 */
	public ChatContentModel toChatContentModel() {
		ChatContentModel content = new ChatContentModel();
		content.setSelfid(this.ownerid);
		content.setChatid(this.chatid);
		content.setMsgid(this.messageid);
		content.setUserid(this.senderid);
		content.setChattime(this.senderTime);
		// 附件路径
		content.setAttachment(this.filePath);
		content.setAttachmentName(this.fileName);
		content.setAttachmentUrl(this.fileUrl);
		// The content size comes from fileLoadSize, not fileSize: fileSize 800 with fileLoadSize 0
		// yields attachmentSize 0.
		content.setAttachmentSize(this.fileLoadSize);// 附件下载大小
		// 附件下载状态
		content.setDownload(this.isDownload);
		// Sharing this reference means later changes to this file model are seen through the
		// content model's getFileModel.
		content.setFileModel(this);
		content.setContenttype(this.contenttype);
		content.setRobot_flag(this.isRotbot);
		return content;
	}
}
