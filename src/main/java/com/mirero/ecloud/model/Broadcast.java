package com.mirero.ecloud.model;

/**
 * Public fields with no accessors. read_flag is a String, not an int flag.
 */
public final class Broadcast {

	/**
	 * 广播消息ID
	 */
	public int Id;
	/**
	 * 标题 
	 */
	public String Title;
	/**
	 * 内容
	 */
	public String Content;
	/**
	 * 发送时间
	 */
	public int SendTime;
	/**
	 * 发送人
	 */
	public String SendUser;
	
	/**
	 * 发送人ID
	 */
	public String senderid;
	/**
	 * 发送人性别
	 */
	public int sex;
	
	/**
	 * 已读未读标志
	 */
	public String read_flag;
}
