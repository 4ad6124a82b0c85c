/*
 * Declares the contract between the app's UI and the IM SDK wrapper. It covers logging in and out,
 * querying link and online status, reading unread counts and cache size, clearing caches, and
 * opening SDK screens such as chat, contacts, conferences and settings. The nested
 * OpenOaBrowserInterface runs the other way, letting the SDK call back into the UI. Most calls
 * return an int whose codes are not defined here, so callers depend on the implementation for
 * their meaning.
 */
package com.mirero.ecloud.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public interface IMInterface {

	/**
	 * 打开企信设置中心
	 */
	public void openIMSetting(Context context);
	
	/**
	 * UI层打开OA浏览器的回调接口，企信SDK通过回调的方式调用UI层接口来打开OA浏览器。
	 */
	public static interface OpenOaBrowserInterface {
		/**
		 * 打开OA浏览器
		 */
		void openOABrowser(String name, String url, boolean isEligible);
	}
	

	/**
	 * 登录企信SDK
	 */
	public int imLogin(String tellnum,String name, boolean isSandbox);
	/**
	 * 查询企信SDK的连接状态
	 */
	public int getAppLinkStatus();

	public void setSysCalendar(int value);

	public int getCalendar();

	/**
	 * Takes the same tellnum and isSandbox values as imLogin.
	 */
	public int imLogout(String tellnum, boolean isSandbox);
	
	/**
	 * 计算企信缓存大小
	 */
	public float GetIMBufferSize(int cacheSize);
	
	
	/**
	 * 清除企信缓存
	 */
	public void CleanIMBuffer(boolean needDelSDb, boolean killOrm);

	/**
	 * 企信角标
	 */
	public int getUnReadCount(Context context);

	/**
	 * 从企信SDK中获取用户id
	 */
	public String getUserId(String imId);

	/**
	 * 打开聊天界面
	 */
	public int launchChat(String[] userIds, String confId, int modoel, boolean isSandBox);

	public void launchCollection(Context context);

	/**
	 * 会议
	 */
	public void launchConferenceList(Context context);

	/**
	 * 打开文件助手
	 */
	public void launchFileHelper();

	/**
	 * 打开通讯录
	 */
	public void launchContactSelect();

	/**
	 * 打开用户详情信息界面
	 */
	public void launchContactInfo(String userId);

	/**
	 * 获取在线状态
	 */
	public int getOnlineStatus(String[]  userIds);

	/**
	 * 发起群聊
	 */
	public int launchGroupChat(String[] masterUserId, String slaverUserIds);

	public String getConfUserId();

	/**
	 * 设置头像
	 */
	public int setPortrait(Bitmap pc);

	/**
	 * 获取头像路径
	 */
	public int getPortraitPath();

	/**
	 * 设置详情
	 */
	public int setProfile(int[] a, int[] b);

	/**
	 * 设置语言
	 */
	public void setLanguage(int lauge);

	/**
	 * 关闭所有企信页面
	 */
	public void finishAllRTXActivity();

	/**
	 * Returns an Intent built by the implementation; nothing here says what it carries.
	 */
	public Intent share();
}
