/*
 * Holds a container response whose items describe services through display text, icon and link
 * fields, a type code and an order number. Items sort by orderNo ascending through compareTo. They
 * count as equal when their toString text matches, so toString also decides equality.
 */
package cn.mirero.app.gw.common.containner;

import cn.mirero.app.gw.net.bean.BaseBean;

import java.io.Serializable;

public class ContainnerResultBean extends BaseBean<ContainnerResultBean.ContainnerItemBean>{
	
	
	public static class ContainnerItemBean implements Comparable<ContainnerItemBean>,Serializable{

		/**
		 * Changing this value makes instances serialized under the current value fail to
		 * deserialize.
		 */
		private static final long serialVersionUID = 8771571941770867818L;
		/**
		 * Codes for appType; an item whose type was never set holds 0, the unknown code.
		 */
		public static final int APP_TYPE_UNKNOWN = 0;
		public static final int APP_TYPE_NATIVE = 1;		
		public static final int APP_TYPE_WAP = 2;		
		public static final int APP_TYPE_APP = 3;		
		public static final int APP_TYPE_SYS_WAP = 4;		
		
		// 英文名称
		private String enName;

		private String iconurl;				
		private String appcode;
		private String serviceName;
		private String briefIntro;
		// 英文介绍
		private String enbriefIntro;
		private String count;
		private String containerCode;
		/**
		 * Sort key used by compareTo.
		 */
		private int orderNo;
		private String appUrl;
		private int appType;
		
		// 是否置顶
		private boolean isTop;
		private long lastMsgTime;
		// 欢迎语
		private String welcomeMsg;
		private String downloadUrl;
		private String app_exturl;
		
		
		
		public String getApp_exturl() {
			return app_exturl;
		}

		public void setApp_exturl(String app_exturl) {
			this.app_exturl = app_exturl;
		}

		public String getEnbriefIntro() {
			return enbriefIntro;
		}

		public void setEnbriefIntro(String enbriefIntro) {
			this.enbriefIntro = enbriefIntro;
		}

		public String getEnName() {
			return enName;
		}

		public void setEnName(String enName) {
			this.enName = enName;
		}

		public boolean isTop() {
			return isTop;
		}

		public void setTop(boolean isTop) {
			this.isTop = isTop;
		}

		public String getWelcomeMsg() {
			return welcomeMsg;
		}

		public void setWelcomeMsg(String welcomeMsg) {
			this.welcomeMsg = welcomeMsg;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public String getIconurl() {
			return iconurl;
		}

		public void setIconurl(String iconurl) {
			this.iconurl = iconurl;
		}

		public String getAppcode() {
			return appcode;
		}

		public void setAppcode(String appcode) {
			this.appcode = appcode;
		}

		public String getServiceName() {
			return serviceName;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}

		public String getBriefIntro() {
			return briefIntro;
		}

		public void setBriefIntro(String briefIntro) {
			this.briefIntro = briefIntro;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getContainerCode() {
			return containerCode;
		}

		public void setContainerCode(String containerCode) {
			this.containerCode = containerCode;
		}

		public int getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(int orderNo) {
			this.orderNo = orderNo;
		}

		public String getAppUrl() {
			return appUrl;
		}

		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}

		public int getAppType() {
			return appType;
		}

		public void setAppType(int appType) {
			this.appType = appType;
		}


		public long getLastMsgTime() {
			return lastMsgTime;
		}

		public void setLastMsgTime(long lastMsgTime) {
			this.lastMsgTime = lastMsgTime;
		}

		/**
		 * Equality compares toString output, so only the fields printed there count. Two items
		 * that differ only in enName, enbriefIntro, isTop, welcomeMsg, downloadUrl or app_exturl
		 * are equal. A null argument returns false.
		 */
		@Override
		public boolean equals(Object o) {
			if(o == null){
				return false;
			}else{
				return this.toString().equals(o.toString());
			}
		}
		
		
		/**
		 * The field list here defines equals, so adding or removing a field changes which items
		 * compare equal.
		 */
		@Override
		public String toString() {
			return "ServiceItemBean [iconurl=" + iconurl + ", appcode="
					+ appcode + ", serviceName=" + serviceName
					+ ", briefIntro=" + briefIntro + ", count=" + count
					+ ", containerCode=" + containerCode + ", orderNo="
					+ orderNo + ", appUrl=" + appUrl + ", appType=" + appType
					+ ", lastMsgTime=" + lastMsgTime + "]";
		}

		/**
		 * Orders by orderNo ascending: an item with 2 against one with 5 gives 2 - 5 = -3, so it
		 * sorts first. A null argument returns 1, placing this item after it.
		 */
		@Override
		public int compareTo(ContainnerItemBean another) {
			return another == null ? 1 : this.orderNo - another.orderNo;
		}
	
	}
	
}
