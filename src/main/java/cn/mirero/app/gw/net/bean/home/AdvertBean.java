/*
 * Holds one advert or upgrade-prompt record as plain fields with a getter and setter each, and no
 * method checks or converts a value. Codes such as ifforce, ifskip, state, devtype, type and
 * urltype therefore keep whatever was last set. Implementing Serializable lets a whole record be
 * passed through Java serialization.
 */
package cn.mirero.app.gw.net.bean.home;

import java.io.Serializable;

public class AdvertBean implements Serializable {
	/**
	 * Fixing the UID at 1L keeps it from being recomputed when fields change, so a field change
	 * alone does not cause a UID mismatch.
	 */
	private static final long serialVersionUID = 1L;
	private String appversion;/** 版本号 最大版本号*/
	private String adverttitle;/** 广告标题 */
	private String advertimageurl;/** 广告图片地址*/
	private String advertinfo;/** 广告文字描述 */
	private String url;/** 广告地址 */
	private String msg;/** 消息文字描述 */
	private int ifupdate; /** 升级状态1：非静默状态下升级                                                                  	 */
	private int ifforce; /** 强制升级1：强制升级0：非强制升级                                                                                   */
	/**
	 * Unlike ifforce, this flag uses 1 and 2, so the int default of 0 matches neither documented
	 * value.
	 */
	private int ifskip; /** 1.有跳过标志 2.无跳过标志                                                              */
	private int state;/*1 生效 0 不生效*/
	/**
	 * No setter compares starttime with endtime, so a record can hold an end before its start.
	 */
	private long starttime;/** 广告开始时间 */
	private long endtime;/** 广告结束时间             */
	/**
	 * Stays 0 unless setId is called, since nothing else assigns it.
	 */
	private int id;
	private int devtype;/** 设备类型1：android 2：ios                                 */
	private int type;/** 0 今日热点，1、机构动态，2、资料下载，3、新闻*/
	private int urltype;/** 0 网页 ， 1 资讯详细， 2 三方跳转*/
	
	
	
	
	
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
	public int getIfforce() {
		return ifforce;
	}
	public void setIfforce(int ifforce) {
		this.ifforce = ifforce;
	}
	public int getIfupdate() {
		return ifupdate;
	}
	public void setIfupdate(int ifupdate) {
		this.ifupdate = ifupdate;
	}
	public int getIfskip() {
		return ifskip;
	}
	public void setIfskip(int ifskip) {
		this.ifskip = ifskip;
	}
	public int getDevtype() {
		return devtype;
	}
	public void setDevtype(int devtype) {
		this.devtype = devtype;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	
	public String getAdvertinfo() {
		return advertinfo;
	}
	public void setAdvertinfo(String advertinfo) {
		this.advertinfo = advertinfo;
	}
	public int getUrltype() {
		return urltype;
	}
	public void setUrltype(int urltype) {
		this.urltype = urltype;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getAppversion() {
		return appversion;
	}
	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}
	public String getAdverttitle() {
		return adverttitle;
	}
	public void setAdverttitle(String adverttitle) {
		this.adverttitle = adverttitle;
	}
	public String getAdvertimageurl() {
		return advertimageurl;
	}
	public void setAdvertimageurl(String advertimageurl) {
		this.advertimageurl = advertimageurl;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	
}
