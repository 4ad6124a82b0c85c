/*
 * Declares only the ScreenStateListener contract; the enclosing class holds no state and does no
 * listening itself.
 */
package com.mirero.ecloud.service;

/**
 * 屏幕亮灭的监听约定。界面实现 ScreenStateListener，在屏幕熄灭时暂停状态轮询。
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		/** 屏幕点亮 */
		void onScreenOn();

		/** 屏幕熄灭 */
		void onScreenOff();
	}
}
