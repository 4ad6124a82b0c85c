/*
 * Holds the logged-in user's session data as plain fields with getters and setters, plus two
 * purview lookups and two conference lookups. containsPurview scans the purview id array and
 * getPurviewParam reads the id-to-parameter map. Both return a "not granted" value, false or 0,
 * when nothing was set. The conference getters go through the ConferenceDAO singleton on every
 * call, using this object's userid, so setUserid must run first for them to find the right row.
 */
package com.mirero.ecloud.model;

import com.mirero.ecloud.store.ConferenceDAO;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录信息
 * The logged-in user as ECloudApp holds it: the row of ecloud_login (login name and password, flags,
 * server, the sync times of the user's own data), the names and sex of the user, and the purviews the
 * login reply grants (a purview id list, and a parameter per purview id such as a member limit).
 */
public class LoginInfo {

	private int userid;
	private String usercode;
	private int companyid;
	private String loginName;
	private String loginPassword;
	/**
	 * loginTime is a long while the sync times below are ints; nothing here converts between them.
	 */
	private long loginTime;
	private int saveFlag;// 保存密码
	private int autoFlag;// 自动登录
	/**
	 * serverIP and serverPort are stored separately, and nothing here checks the port range.
	 */
	private String serverIP;
	private int serverPort;
	private int albumtime_self;// 本人头像时间
	private int infotime_self;// 本人资料时间
	private int is_info_submit;
	private int info_submit_time;
	private int vgrouptime;// 固定组时间
	private int blacktime;
	private int defaultfreqcontacttime;
	private int freqdepttime;
	private int freqcontacttime;
	private int grouptime;
	private String username;
	private String username_en;
	private int sex;
	private String sign;
	private int conferenceLanguage;// 会议语言
	private int specialTimeStamp;// 特殊名单时间戳
	/**
	 * Both start empty rather than null, so a fresh object answers no purview and 0. The setters
	 * store the given references as they are, so null can still arrive, and the lookups below
	 * guard against it.
	 */
	private int[] purviews = new int[0];// 权限
	private Map<Integer, Integer> purviewParams = new HashMap<Integer, Integer>();// 权限参数

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public long getloginTime() {
		return loginTime;
	}

	public void setloginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getSaveFlag() {
		return saveFlag;
	}

	public void setSaveFlag(int saveFlag) {
		this.saveFlag = saveFlag;
	}

	public int getautoFlag() {
		return autoFlag;
	}

	public void setautoFlag(int autoFlag) {
		this.autoFlag = autoFlag;
	}

	public String getserverIP() {
		return serverIP;
	}

	public void setserverIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getserverPort() {
		return serverPort;
	}

	public void setserverPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getalbumtime_self() {
		return albumtime_self;
	}

	public void setalbumtime_self(int albumtime_self) {
		this.albumtime_self = albumtime_self;
	}

	public int getinfotime_self() {
		return infotime_self;
	}

	public void setinfotime_self(int infotime_self) {
		this.infotime_self = infotime_self;
	}

	public int getIs_info_submit() {
		return is_info_submit;
	}

	public void setIs_info_submit(int is_info_submit) {
		this.is_info_submit = is_info_submit;
	}

	public int getInfo_submit_time() {
		return info_submit_time;
	}

	public void setInfo_submit_time(int info_submit_time) {
		this.info_submit_time = info_submit_time;
	}

	public int getvgrouptime() {
		return vgrouptime;
	}

	public void setvgrouptime(int vgrouptime) {
		this.vgrouptime = vgrouptime;
	}

	public int getblacktime() {
		return blacktime;
	}

	public void setblacktime(int blacktime) {
		this.blacktime = blacktime;
	}

	public int getdefaultfreqcontacttime() {
		return defaultfreqcontacttime;
	}

	public void setdefaultfreqcontacttime(int defaultfreqcontacttime) {
		this.defaultfreqcontacttime = defaultfreqcontacttime;
	}

	public int getfreqdepttime() {
		return freqdepttime;
	}

	public void setfreqdepttime(int freqdepttime) {
		this.freqdepttime = freqdepttime;
	}

	public int getfreqcontacttime() {
		return freqcontacttime;
	}

	public void setfreqcontacttime(int freqcontacttime) {
		this.freqcontacttime = freqcontacttime;
	}

	public int getgrouptime() {
		return grouptime;
	}

	public void setgrouptime(int grouptime) {
		this.grouptime = grouptime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername_en() {
		return username_en;
	}

	public void setUsername_en(String username_en) {
		this.username_en = username_en;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getConferenceLanguage() {
		return conferenceLanguage;
	}

	public void setConferenceLanguage(int conferenceLanguage) {
		this.conferenceLanguage = conferenceLanguage;
	}

	public int getSpecialTimeStamp() {
		return specialTimeStamp;
	}

	public void setSpecialTimeStamp(int specialTimeStamp) {
		this.specialTimeStamp = specialTimeStamp;
	}

	public void setPurviews(int[] purviews) {
		this.purviews = purviews;
	}

	public void setPurviewParams(Map<Integer, Integer> purviewParams) {
		this.purviewParams = purviewParams;
	}

	/**
	 * Whether the login reply granted purview id.
	 */
	public boolean containsPurview(int id) {
		// setPurviews can store null; returning false here keeps the loop below from throwing.
		if (purviews == null) {
			return false;
		}
		// A linear scan over an unsorted array that may hold repeats, returning on the first
		// match. Example: with purviews {3, 7, 7}, id 7 gives true at the second element and id 5
		// gives false after all three.
		for (int purview : purviews) {
			if (purview == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The parameter of purview id (for example the member limit of purview 7), 0 when none was
	 * given.
	 */
	public int getPurviewParam(int id) {
		// The same guard as in containsPurview, for a null map stored by setPurviewParams.
		if (purviewParams == null) {
			return 0;
		}
		Integer param = purviewParams.get(id);
		// A missing key yields null and so 0, the same result as a stored 0, so a granted purview
		// with no parameter also reads 0. Example: with params {7=50}, id 7 gives 50 and id 8
		// gives 0.
		return param == null ? 0 : param;
	}

	/**
	 * The conference user id stored for this user in confer_user_info, "" when there is none.
	 */
	public String getConferenceUserId() {
		// The DAO is fetched on each call and may be null; either that or a missing stored id
		// becomes "", so callers never get null.
		ConferenceDAO dao = ConferenceDAO.getInstance();
		String id = dao == null ? null : dao.getConferenceUserID(userid);
		return id == null ? "" : id;
	}

	/**
	 * The conference account stored for this user in confer_user_info, "" when there is none.
	 */
	public String getConferenceUserName() {
		// The same pattern as getConferenceUserId, but it reads the account instead of the id.
		ConferenceDAO dao = ConferenceDAO.getInstance();
		String name = dao == null ? null : dao.getConferenceUser(userid);
		return name == null ? "" : name;
	}
}
