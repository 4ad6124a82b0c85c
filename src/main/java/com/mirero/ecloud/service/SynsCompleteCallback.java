package com.mirero.ecloud.service;

/**
 * 通讯录同步完成后的回调
 */ 
public interface SynsCompleteCallback {
	
	/**
	 * 全同步完成
	 */
	public void onSynsComplete();
	
	/**
	 * 隐藏部门同步完成
	 */
	public void onSysnHideComplete();

}
