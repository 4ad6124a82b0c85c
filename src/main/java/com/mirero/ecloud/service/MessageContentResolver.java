/*
 * Keeps one observer per Uri in a process-wide singleton and passes message content changes on to
 * them. A second registration for the same Uri replaces the first.
 */
package com.mirero.ecloud.service;

import android.net.Uri;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息内容观察者管理类
 */
public class MessageContentResolver
{
	/**
	 * 观察者Map
	 */
	private ConcurrentHashMap<Uri, MessageContentObserver> messageContentObservers = 
			new ConcurrentHashMap<Uri, MessageContentObserver>();
	
	private MessageContentResolver()
	{
		
	}
	
	/**
	 * The holder class creates the instance on first use, and class initialization makes this
	 * thread-safe.
	 */
	public static MessageContentResolver getInstance()
	{
		return MessageContentResolverHolder.INSTANCE;
	}
	
	/**
	 * 添加新的Observer
	 * @param uri 观察的URI
	 * @param messageContentObserve 观察者
	 */
	public void registerContentObserver(Uri uri, MessageContentObserver messageContentObserve)
	{
		messageContentObservers.put(uri, messageContentObserve);
	}
	
	/**
	 * 删除指定的Observer
	 * @param uri 观察的URI
	 */
	public void unregisterContentObserver(Uri uri)
	{
		messageContentObservers.remove(uri);
	}
	
	/**
	 * 聊天消息内容发生更新
	 */
	public void notifyMessageChange(Uri uri)
	{
		Enumeration<Uri> urls = messageContentObservers.keys();
		while(urls.hasMoreElements()) {
			Uri mUri = urls.nextElement();
			// Matching is by authority only, so each observer whose key shares the changed Uri's
			// authority is called, and it gets the changed Uri, not its own key; the null check
			// covers an observer removed during the walk.
			if(uri.getAuthority().equals(mUri.getAuthority())) {
				MessageContentObserver observer = messageContentObservers.get(mUri);
				if(observer != null) {
					observer.onMessageChange(uri);
				}
			}
		}
	}
	
	private static class MessageContentResolverHolder
	{
		private final static MessageContentResolver INSTANCE = new MessageContentResolver();
	}
}
