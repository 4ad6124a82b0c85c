/*
 * A mutable holder with one private field and one getter/setter pair per stored value; nothing is
 * checked or derived when a value is set. The only logic is compareTo, so a list of these beans
 * passed to a sort comes out with the highest chattime first. Ints left unset stay 0 and strings
 * stay null.
 */
package com.mirero.ecloud.model;

/**
 * 群发消息
 * One message of a mass-send (row of im_broadcast_content): the chat it belongs to, the broadcast id,
 * the text or attachment, the receivers, the send state and the number of replies. The natural order
 * puts later messages first, as ChatModel does.
 */
public class BroadcastContentModel implements Comparable<BroadcastContentModel> {

	private int _id;
	private String chatid;
	private String broadcast_id;
	private int userid;
	private String content;
	private int contentType;
	/**
	 * An int time; compareTo orders messages by it alone, so messages with equal times compare as
	 * equal regardless of their other fields.
	 */
	private int chattime;
	private String attachment;
	private String attachmentName;
	private int attachmentSize;
	private String attachmentUrl;
	private String recivers;
	/**
	 * Held separately from the recivers text; nothing here keeps the two in step.
	 */
	private int reciverCount;
	private int sendFlag;
	/**
	 * A stored number, not counted here from any list of replies.
	 */
	private int replyCount;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getBroadcast_id() {
		return broadcast_id;
	}

	public void setBroadcast_id(String broadcast_id) {
		this.broadcast_id = broadcast_id;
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

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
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

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public int getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public String getRecivers() {
		return recivers;
	}

	public void setRecivers(String recivers) {
		this.recivers = recivers;
	}

	public int getReciverCount() {
		return reciverCount;
	}

	public void setReciverCount(int reciverCount) {
		this.reciverCount = reciverCount;
	}

	public int getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(int sendFlag) {
		this.sendFlag = sendFlag;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	@Override
	public int compareTo(BroadcastContentModel another) {
		// Subtracts this time from the other one's. For example, with another at 200 and this at
		// 100 the result is 100, which is positive, so this message sorts after the later one and
		// the order is descending. Equal times give 0.
		return another.getChattime() - chattime;
	}
}
