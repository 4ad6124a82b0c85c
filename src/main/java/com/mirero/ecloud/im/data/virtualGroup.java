/*
 * Column names for virtual-group rows, kept as constants in a nested interface so other classes
 * can refer to them without creating an instance.
 */
package com.mirero.ecloud.im.data;

/**
 * 定义“虚拟组”数据表字段
 */
public class virtualGroup {
	/**
	 * Interface fields are implicitly public static final. The values are the stored column names,
	 * so changing one changes which column is read or written.
	 */
	public interface virtualGroupInfo {

		/**
		 * 群ID
		 */
		String GROUPID = "groupid";
		
		/**
		 * 用户ID
		 */
		String USERID = "userid";
		
		/**
		 * 呼入提示
		 */
		String ONCALL_PROMPT = "oncall_prompt";
		
		/**
		 * 等待提示
		 */
		String WAITING_PROMPT = "waiting_prompt";
		
		/**
		 * 呼出提示
		 */
		String HANGUP_PROMPT = "hangup_prompt";
		
		/**
		 * 组人数
		 */		
		String MEMBER_NUM = "member_num";
		
		/**
		 * 超时分钟
		 */		
		String TIMEOUT_MINUTE = "timeout_minute";

		/**
		 * 更新类型
		 */		
		String UPDATE_TYPE = "update_type";		
		

		/**
		 * 更新时间
		 */		
		String UPDATE_TIME = "update_time";
		
		/**
		 * 服务号真实账号
		 */		
		String REAL_CODE = "real_code";
		
		/**
		 * 服务号状态
		 */		
		String SVC_STATUS = "svc_status";
		
		/**
		 * 存储服务号人数
		 */
		String SINGLE_SVC_NUM = "single_svc_num";

		/**
		 * 服务号主账号
		 */
		String MAIN_USERID = "main_userid";
	}
}
