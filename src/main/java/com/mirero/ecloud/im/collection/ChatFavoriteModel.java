package com.mirero.ecloud.im.collection;

/**
 * 收藏的消息
 * One favourite (row of im_chat_collection): owner, sender, the message id, whether it came from a
 * group and which, the message type and size, send time, the text (content is what the list shows,
 * message the raw text), the file name, length, local path (fileattachment) and url, and the update
 * type (1 new, 2 update, 3 delete) and time of the favourite. fromToFlag and username describe the
 * sender for display.
 */
public class ChatFavoriteModel {

	private int id;
	private int userid;
	private int serder;// 发送者id
	private long msg_id;
	private int isgroup;
	private String groupid;
	private int msg_type;
	private int msg_size;
	private String sendtime;
	private String content;
	private String message;
	private String fileName;
	private String filelen;
	private String fileattachment;// 本地路径
	private String fileurl;
	private int updatetype;
	private int updatetime;
	private int fromToFlag;
	private String username;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getSerder() {
		return serder;
	}

	public void setSerder(int serder) {
		this.serder = serder;
	}

	public long getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public int getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(int isgroup) {
		this.isgroup = isgroup;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public int getMsg_size() {
		return msg_size;
	}

	public void setMsg_size(int msg_size) {
		this.msg_size = msg_size;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilelen() {
		return filelen;
	}

	public void setFilelen(String filelen) {
		this.filelen = filelen;
	}

	public String getFileattachment() {
		return fileattachment;
	}

	public void setFileattachment(String fileattachment) {
		this.fileattachment = fileattachment;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public int getFromToFlag() {
		return fromToFlag;
	}

	public void setFromToFlag(int fromToFlag) {
		this.fromToFlag = fromToFlag;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
