/*
 * Column names for robot account rows: account id, attributes, greeting, menu and menu type, each
 * stored under a robot_ prefix.
 */
package com.mirero.ecloud.im.data;

public class Robot {
	
	public interface RobotColumns {
		/**
		 * 账号user_id
		 */
		public static final String USER_ID = "robot_id";
		
		/**
		 * 机器人属性
		 */
		public static final String ATTR = "robot_attr";
		
		
		/**
		 * 机器人问候语
		 */
		public static final String GREETINGD = "robot_greetings";

		
		/**
		 * 机器人菜单
		 */
		public static final String MENU = "robot_menu";
		
		/**
		 * 菜单类型
		 */		
		public static final String type = "robot_type";
	}
	
}
