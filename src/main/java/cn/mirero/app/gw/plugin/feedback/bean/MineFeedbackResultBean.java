/*
 * Envelope whose data holds feedback items, each with its own list of replies, all read-only.
 */
package cn.mirero.app.gw.plugin.feedback.bean;

import cn.mirero.app.gw.net.bean.BaseBean;

import java.util.List;

/**
 * 功能：我的反馈列表（Plugin.LOAD_FEEDBACK_URL）返回结果的实体类
 */
public class MineFeedbackResultBean extends BaseBean<MineFeedbackResultBean.MineFeedbackItemBean> {

	/**
	 * 一条反馈：内容、是否上传了日志（1 表示已上传）、提交时间及其回复
	 */
	public static class MineFeedbackItemBean {

		private String content;
		/**
		 * Stored as a number, so the uploaded check compares it with 1.
		 */
		private int isUpload;
		/**
		 * Kept as the text received; this class does no date parsing.
		 */
		private String createTime;
		private List<MineFeedbackRespBean> backList;

		public String getContent() {
			return content;
		}

		public int getIsUpload() {
			return isUpload;
		}

		public String getCreateTime() {
			return createTime;
		}

		public List<MineFeedbackRespBean> getBackList() {
			return backList;
		}
	}

	/**
	 * 一条回复：内容和回复时间
	 */
	public static class MineFeedbackRespBean {

		private String content;
		private String createTime;

		public String getContent() {
			return content;
		}

		public String getCreateTime() {
			return createTime;
		}
	}
}
