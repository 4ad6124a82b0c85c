package cn.mirero.app.gw.net.bean.home;

/**
 * Unlike the other home beans, this one is not Serializable. orderNo and appType are int here,
 * while AdvertHomeBean.Data carries them as strings, so copying between the two needs parsing.
 */
public class FriendBean {
	
	private String iconurl;/** 图标 */
	private String appcode;/** 应用编码*/
	private String serviceName;/** 服务名称 */ 
	private String briefIntro;/** 简介 */
	private String count;/** 消息数 */
	private String containerCode;/** 容器代码 */
	/**
	 * An unset orderNo reads as 0, the same value a real first entry might carry.
	 */
	private int orderNo;/**排序号  */
	private String appUrl;/**APP URL  */
	private int appType;/**应用类型，1：服务号，2：企业号  */
	/**
	 * An unset lastMsgTime reads as 0.
	 */
	private long lastMsgTime;/**lastMsgTime  */
	
	/**
	 * @return the iconurl
	 */
	public String getIconurl() {
		return iconurl;
	}
	/**
	 * @param iconurl the iconurl to set
	 */
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	/**
	 * @return the appcode
	 */
	public String getAppcode() {
		return appcode;
	}
	/**
	 * @param appcode the appcode to set
	 */
	public void setAppcode(String appcode) {
		this.appcode = appcode;
	}
	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}
	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	/**
	 * @return the briefIntro
	 */
	public String getBriefIntro() {
		return briefIntro;
	}
	/**
	 * @param briefIntro the briefIntro to set
	 */
	public void setBriefIntro(String briefIntro) {
		this.briefIntro = briefIntro;
	}
	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}
	/**
	 * @return the containerCode
	 */
	public String getContainerCode() {
		return containerCode;
	}
	/**
	 * @param containerCode the containerCode to set
	 */
	public void setContainerCode(String containerCode) {
		this.containerCode = containerCode;
	}
	/**
	 * @return the orderNo
	 */
	public int getOrderNo() {
		return orderNo;
	}
	/**
	 * @param orderNo the orderNo to set
	 */
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	/**
	 * @return the appUrl
	 */
	public String getAppUrl() {
		return appUrl;
	}
	/**
	 * @param appUrl the appUrl to set
	 */
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	/**
	 * @return the appType
	 */
	public int getAppType() {
		return appType;
	}
	/**
	 * @param appType the appType to set
	 */
	public void setAppType(int appType) {
		this.appType = appType;
	}
	/**
	 * @return the lastMsgTime
	 */
	public long getLastMsgTime() {
		return lastMsgTime;
	}
	/**
	 * @param lastMsgTime the lastMsgTime to set
	 */
	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}
	
	/**
	 * Lists every field by hand, so a new field shows here only if it is added to this string.
	 */
	@Override
	public String toString() {
		return "FriendBean [iconurl=" + iconurl + ", appcode=" + appcode
				+ ", serviceName=" + serviceName + ", briefIntro=" + briefIntro
				+ ", count=" + count + ", containerCode=" + containerCode
				+ ", orderNo=" + orderNo + ", appUrl=" + appUrl + ", appType="
				+ appType + ", lastMsgTime=" + lastMsgTime + "]";
	}
	
	
}
