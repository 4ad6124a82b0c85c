/*
 * Holds one chat message as mutable fields with getters and setters: ids, sender data, text,
 * times, read and send flags, attachment data, and optional lists of articles, strings and images.
 * toChatFileModel copies the attachment-related fields into a new ChatFileModel.
 * ChatFileModel.toChatContentModel maps them back and keeps a reference to the file model in
 * fileModel. toString prints every field for logging.
 */
package com.mirero.ecloud.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatContentModel {

	private int id;
	/**
	 * msgid and srcMsgid are longs, unlike the int id and userid; both read 0 until set.
	 */
	private long msgid = 0;
	private long srcMsgid = 0;
	private String chatid;
	private int userid;
	/**
	 * content and message start as empty strings, so a fresh model never returns null for them
	 * unless a setter stores null.
	 */
	private String content = "";
	private int contenttype;
	/**
	 * chattime is an int and chatdate a separate string; nothing here derives one from the other.
	 */
	private int chattime;
	private String chatdate;
	private String attachment;
	private String attachmentName;
	/**
	 * attachmentSize feeds ChatFileModel.fileSize in toChatFileModel, but toChatContentModel fills
	 * it from fileLoadSize. A round trip therefore changes it to the loaded size: a file of size
	 * 500 with fileLoadSize 200 comes back with attachmentSize 200.
	 */
	private int attachmentSize;
	private int readflag;
	private int sendflag;
	private String username;
	private int userSex;
	private int selfid;
	private String attachmentUrl;
	private int receipt = 0;// 回执数量
	private boolean isDownload;
	private int listenflag;
	private int isthumbnail = 0;// 缩略图标记
	private String imageAttachment;
	private int fromToFlag = 0;
	private int msgType = 0;// 消息类型
	/**
	 * yhbyCount is a String while yhbyReadTag is an int starting at 0.
	 */
	private String yhbyCount;
	private int yhbyReadTag = 0;// 已阅标识
	private int readtime;// 阅读时间

	private String chatContent;
	private int grouptime;// 分组时间
	private int agent_flag;
	private int robot_flag;
	private String message = "";
	/**
	 * select starts false and is separate from ChatFileModel's own select flag, which
	 * toChatFileModel does not copy.
	 */
	private boolean select;// 选择标示
	/**
	 * ChatFileModel.toChatContentModel sets this to that same file object, so changes made through
	 * either reference show in both.
	 */
	private ChatFileModel fileModel;
	private ArrayList<Article> articles;
	private ArrayList<String> list;
	/**
	 * articles, list and images stay null until set; their getters return the stored collection
	 * itself, not a copy.
	 */
	private HashMap<String, String> images;

	/**
	 * The no-argument constructor leaves every field at its declared default.
	 */
	public ChatContentModel() {
	}

	@Override
	public String toString() {
		// Nested values print through their own toString. fileModel's toString does not print a
		// content model, so a model linked by toChatContentModel prints without looping.
		return "ChatContentModel [id=" + id + ", msgid=" + msgid + ", srcMsgid=" + srcMsgid + ", chatid=" + chatid
				+ ", userid=" + userid + ", content=" + content + ", contenttype=" + contenttype + ", chattime="
				+ chattime + ", chatdate=" + chatdate + ", readtime=" + readtime + ", attachment=" + attachment
				+ ", attachmentName=" + attachmentName + ", attachmentUrl=" + attachmentUrl + ", attachmentSize="
				+ attachmentSize + ", readflag=" + readflag + ", sendflag=" + sendflag + ", username=" + username
				+ ", userSex=" + userSex + ", selfid=" + selfid + ", receipt=" + receipt + ", listenflag=" + listenflag
				+ ", isDownload=" + isDownload + ", isthumbnail=" + isthumbnail + ", imageAttachment=" + imageAttachment
				+ ", fromToFlag=" + fromToFlag + ", msgType=" + msgType + ", yhbyCount=" + yhbyCount + ", yhbyReadTag="
				+ yhbyReadTag + ", chatContent=" + chatContent + ", grouptime=" + grouptime + ", agent_flag="
				+ agent_flag + ", robot_flag=" + robot_flag + ", message=" + message + ", select=" + select
				+ ", fileModel=" + fileModel + ", articles=" + articles + ", list=" + list + ", images=" + images + "]";
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getAgent_flag() {
		return agent_flag;
	}

	public void setAgent_flag(int agent_flag) {
		this.agent_flag = agent_flag;
	}

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public ArrayList<Article> getArticles() {
		return articles;
	}

	public void setArticles(ArrayList<Article> articles) {
		this.articles = articles;
	}

	public int getRobot_flag() {
		return robot_flag;
	}

	public void setRobot_flag(int robot_flag) {
		this.robot_flag = robot_flag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public long getSrcMsgid() {
		return srcMsgid;
	}

	public void setSrcMsgid(long srcMsgid) {
		this.srcMsgid = srcMsgid;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSelfid() {
		return selfid;
	}

	public void setSelfid(int selfid) {
		this.selfid = selfid;
	}

	public int getSendflag() {
		return sendflag;
	}

	public void setSendflag(int sendflag) {
		this.sendflag = sendflag;
	}

	public String getChatdate() {
		return chatdate;
	}

	public void setChatdate(String chatdate) {
		this.chatdate = chatdate;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public int getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public int getReceipt() {
		return receipt;
	}

	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public int getListenflag() {
		return listenflag;
	}

	public void setListenflag(int listenflag) {
		this.listenflag = listenflag;
	}

	public int getIsthumbnail() {
		return isthumbnail;
	}

	public void setIsthumbnail(int isthumbnail) {
		this.isthumbnail = isthumbnail;
	}

	public String getImageAttachment() {
		return imageAttachment;
	}

	public void setImageAttachment(String imageAttachment) {
		this.imageAttachment = imageAttachment;
	}

	public int getFromToFlag() {
		return fromToFlag;
	}

	public void setFromToFlag(int fromToFlag) {
		this.fromToFlag = fromToFlag;
	}

	public HashMap<String, String> getImages() {
		return images;
	}

	public void setImages(HashMap<String, String> images) {
		this.images = images;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getYhbyCount() {
		return yhbyCount;
	}

	public void setYhbyCount(String yhbyCount) {
		this.yhbyCount = yhbyCount;
	}

	public int getYhbyReadTag() {
		return yhbyReadTag;
	}

	public void setYhbyReadTag(int yhbyReadTag) {
		this.yhbyReadTag = yhbyReadTag;
	}

	public int getReadtime() {
		return readtime;
	}

	public void setReadtime(int readtime) {
		this.readtime = readtime;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public int getGrouptime() {
		return grouptime;
	}

	public void setGrouptime(int grouptime) {
		this.grouptime = grouptime;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public ChatFileModel getFileModel() {
		return fileModel;
	}

	public void setFileModel(ChatFileModel fileModel) {
		this.fileModel = fileModel;
	}

	/**
	 * Builds a new ChatFileModel on each call from selfid, chatid, msgid, userid, chattime, the
	 * attachment fields, isDownload, contenttype and robot_flag. It does not copy id, confId,
	 * select, fileLoadSize or expireFlag, so those keep ChatFileModel defaults (null confId,
	 * zeros, false). The local variable shadows the fileModel field, which this method neither
	 * reads nor sets.
	 */
	public ChatFileModel toChatFileModel() {
		ChatFileModel fileModel = new ChatFileModel();
		fileModel.setOwnerid(selfid);
		fileModel.setChatid(chatid);
		fileModel.setMessageid(msgid);
		fileModel.setSenderid(userid);
		fileModel.setSenderTime(chattime);
		// A null attachment or chatid here replaces the empty-string defaults of the new
		// ChatFileModel with null.
		fileModel.setFilePath(attachment);
		fileModel.setFileName(attachmentName);
		fileModel.setFileUrl(attachmentUrl);
		// attachmentSize goes to fileSize; the new model's fileLoadSize stays 0.
		fileModel.setFileSize(attachmentSize);
		fileModel.setDownload(isDownload);
		fileModel.setContenttype(contenttype);
		// robot_flag maps to the field spelled isRotbot.
		fileModel.setIsRotbot(robot_flag);
		return fileModel;
	}

}
