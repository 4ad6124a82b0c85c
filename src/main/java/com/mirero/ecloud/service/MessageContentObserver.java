package com.mirero.ecloud.service;

import android.net.Uri;

/**
 * 消息内容观察类
 */
public interface MessageContentObserver {

	/**
	 * 当聊天消息内容发生变化
	 * @param uri 发生变化的消息内容URI
	 */
	void onMessageChange(Uri uri);
}
