/*
 * Forwards each change notification to the Handler given at construction as an empty message with
 * what 0. A null Handler makes onChange send nothing.
 */
package com.mirero.ecloud.service;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 头像变更监听：注册在 Contact.Contacts.CONTENT_URI_ALBUM 上，头像下载或更新后
 * 给界面的 Handler 发一条消息，界面据此刷新头像。
 */
public class AlbumContentObserver extends ContentObserver {

	private Handler handler;

	public AlbumContentObserver(Handler handler) {
		// 回调在这个 Handler 的线程上执行
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
