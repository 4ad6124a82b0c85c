/*
 * Serializable login response with a plain getter and setter for every field. Every field is a
 * String, including status, so checks compare status with "0" and "1" as text rather than as
 * numbers. Which of the other fields matter depends on that status value. The class does no
 * validation of its own.
 */
package cn.mirero.app.gw.net.bean.home;

import java.io.Serializable;

/**
 * 登录(m/ssoLogin.html)返回数据。status："0" 成功，"1" 需要强制升级(url 为安装包地址)，其他为失败(msg 为原因)。
 * 成功时带回设备号 vid、用户令牌和请求签名。
 */
public class LoginBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;
	private String url;
	private String vid;
	/**
	 * Field names are kept exactly as they stand, capitals and underscores included, and the
	 * getters and setters are named after them, so renaming one means renaming its accessors too.
	 */
	private String AuthUser_AuthNum;
	private String AuthUser_AuthToken;
	private String AuthUser_AuthMAC;
	private String userId;
	private String devid;
	private String appKey;
	private String appVerion;
	private String requestTs;
	private String signature;

	public String getStatus() {
		return status;
	}

	/**
	 * Every field has a setter, so a LoginBean can also be filled in locally and not only read
	 * from a response.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getAuthUser_AuthNum() {
		return AuthUser_AuthNum;
	}

	public void setAuthUser_AuthNum(String authUser_AuthNum) {
		// No this. prefix is needed, because the parameter starts lower-case and so differs from
		// the field name.
		AuthUser_AuthNum = authUser_AuthNum;
	}

	public String getAuthUser_AuthToken() {
		return AuthUser_AuthToken;
	}

	public void setAuthUser_AuthToken(String authUser_AuthToken) {
		AuthUser_AuthToken = authUser_AuthToken;
	}

	public String getAuthUser_AuthMAC() {
		return AuthUser_AuthMAC;
	}

	public void setAuthUser_AuthMAC(String authUser_AuthMAC) {
		AuthUser_AuthMAC = authUser_AuthMAC;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppVerion() {
		return appVerion;
	}

	public void setAppVerion(String appVerion) {
		this.appVerion = appVerion;
	}

	public String getRequestTs() {
		return requestTs;
	}

	public void setRequestTs(String requestTs) {
		this.requestTs = requestTs;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
