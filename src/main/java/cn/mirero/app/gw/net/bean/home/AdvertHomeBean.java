package cn.mirero.app.gw.net.bean.home;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页应用列表数据
 * 
 */
public class AdvertHomeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * data : [{"orderNo":"12","welcomeMsg":"欢迎信息","appcode":"10001","count":"0",
	 * "serviceName":"测试服务","briefIntro":"测试简介","appUrl":"", "appType":1,
	 * "containerCode":"wanda.cloud.client.startup;wanda.cloud..."}]
	 * interval:300 msg:全部服务列表 status:true
	 */

	public ArrayList<Data> data;

	/**
	 * Non-static inner class, so each Data can only be created through an enclosing
	 * AdvertHomeBean. Every field is a String, including orderNo and appType, which FriendBean
	 * holds as int.
	 */
	public class Data {
		/**
		 * orderNo : 12 welcomeMsg : 欢迎信息 appcode : 10001 count : 0
		 * serviceName : 测试服务 briefIntro : 测试简介 appUrl : appType : 1
		 * containerCode : wanda.cloud.client.startup;wanda.cloud...
		 */

		/*
		 * "orderNo": "排序号", "welcomeMsg": "欢迎信息", "appcode": "应用编码", "count":
		 * "消息数", "serviceName": "服务名称", "briefIntro": "服务简介", "appType":
		 * "应用类型，1：服务号，2：企业号，3：公开号", "containerCode": "容器编号"
		 */
		public String orderNo;
		public String welcomeMsg;
		public String appcode;
		public String count;
		public String serviceName;
		public String briefIntro;
		public String appUrl;
		public String appType;
		public String containerCode;
		public String iconurl;
		public String enName;
	}

	/**
	 * Set alongside data at top level; an unset interval or status reads as 0.
	 */
	public int interval;
	public String msg;
	public int status;
}
