/*
 * Reads and writes the local SQLCipher copy of the organisation directory and the signed-in user's
 * data: login rows, config, company sync times, departments, users and their department links,
 * personal and fixed groups, favourites, rank, work and region lists, and hide-type tables. One
 * instance comes from getInstance, which returns null while the app flag isLoginAndWait is set.
 * Every method fetches its own handle from the shared DatabaseHelper instead of holding one. Sync
 * batches carry an update type where 3 removes a row and other values write it, and most batches
 * run inside a transaction. Department paths and member sets are built by recursive parentid
 * lookups, and display names switch on GetCurrnetLang(): 0 uses username, anything else prefers
 * username_en.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.CompanyInfo;
import com.mirero.ecloud.model.ConfigInfo;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserRegion;
import com.mirero.ecloud.model.UserShortInfo;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import opensource.jpinyin.PinyinHelper;

/**
 * Stateless apart from the two fields below; each call opens its own cursor and closes it before
 * returning, so results are snapshots of the tables at call time.
 */
public final class OrganizationDAO {
	/**
	 * Application context taken from ECloudApp; used for SharedPreferences, string resources and
	 * ContentResolver change notifications after favourite, group-name and album writes.
	 */
	private Context mContext;
	/**
	 * Shared DatabaseHelper; every method asks it for a readable or writable handle with the same
	 * key string on each call.
	 */
	private DatabaseHelper helper;

	/**
	 * Projection for getDepts and getDept, which read the cursor by position: 1 deptid, 2
	 * deptname, 3 parentid, 4 tel, 5 deptname_en, 6 is_show. Reordering this array changes what
	 * those methods read.
	 */
	private static final String[] deptSelection = { "_id", "deptid", "deptname","parentid", "tel","deptname_en","is_show" };
	private static final String TAG = "OrganizationDAO";

	/**
	 * Private so the only instance is the one built by OrganizationDAOHolder; it binds the app
	 * context and the helper once.
	 */
	private OrganizationDAO() {
		mContext = ECloudApp.getAppInstance();
		helper = DatabaseHelper.getInstance(mContext);
	}

	/**
	 * Holder idiom: INSTANCE is built when this nested class is first touched, that is on the
	 * first getInstance call that gets past the login check, and JVM class initialisation makes
	 * that one-time construction thread-safe.
	 */
	private static class OrganizationDAOHolder {
		private static final OrganizationDAO INSTANCE = new OrganizationDAO();
	}

	/**
	 * Returns null while the app is in its login-and-wait state, so every caller must null-check
	 * before use; otherwise the single holder instance is returned.
	 */
	public static OrganizationDAO getInstance() {
		if(ECloudApp.getAppInstance().isLoginAndWait){
			return null;
		}
		return OrganizationDAOHolder.INSTANCE;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param loginInfo
	 */
	public void saveLoginInfo(Employee loginInfo) {
		// Any exception inside this block is caught and the method returns without a result or a
		// log entry.
		try {
			SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
			String localalbum = "";
			String pinyin = "";
			int time = 0;
			// Reads the stored local avatar path, pinyin and local avatar time before the REPLACE
			// below. REPLACE deletes a row that conflicts on a unique key and inserts a fresh one,
			// so columns not re-supplied would fall back to their defaults; reading them first
			// carries them into the new row.
			Cursor cursor = db.rawQuery(
					"select localalbum, pinyin,albumupdatetime from im_user where user_id="
							+ loginInfo.getUserid(), null);
			// When the user has no row yet, the defaults "", "" and 0 are written instead.
			if (cursor.moveToFirst()) {
				localalbum = cursor.getString(0);
				pinyin = cursor.getString(1);
				time = cursor.getInt(2);
			}
			cursor.close();
			// Placeholder order matters: albumupdatetime receives the preserved local time while
			// seralbumupdatetime receives the server time from the Employee, and initialize is
			// fixed to 1 in the SQL itself.
			db.execSQL(
					"replace into im_user(user_id"
							+ ",username,usercode,sex,position,tel,phone,email,sign,enterpriseid,album,localalbum,albumupdatetime,seralbumupdatetime,housetel,emergencytel,pinyin,initialize) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1)",
					new Object[] { loginInfo.getUserid(),
							loginInfo.getUsername(), loginInfo.getUsercode(),
							loginInfo.getSex(), loginInfo.getPosition(),
							loginInfo.getTel(), loginInfo.getPhone(),
							loginInfo.getEmail(), loginInfo.getSign(),
							loginInfo.getEnterpriseid(), loginInfo.getAlbum(),localalbum,
							time, loginInfo.getAlbumUpdateTime(),loginInfo.getHometel(),loginInfo.getEmergencytel(),pinyin });

			// Copies the preserved local album path back onto the caller's Employee, so the object
			// matches what was just written.
			loginInfo.setLocalalbum(localalbum);
		} catch (Exception e) {
			
		}
	}

	/**
	 * 保存用户登录信息
	 * 
	 * @param usercode
	 */
	public void SaveLoginInfo(int userid, String usercode, int companyid,
			String loginuser, String loginpassword, boolean isSavePwd) {
		// Writes usercode and login name to the DBLog trace before any database work.
		DBLog.write_V39_Mesage("SaveLoginInfo===>>usercode:"+usercode);
		DBLog.write_V39_Mesage("SaveLoginInfo===>>loginuser:"+loginuser);
		// Clears ecloud_login before writing, so the table holds only the latest login;
		// getLoginUserId and loadLastLoginInfo depend on that single-row state.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		try {
			// The cast through Object lets the compiler accept an instanceof test against the
			// Android SQLiteDatabase class. If the handle is one, the statement goes through the
			// instrumentation helper; otherwise it runs on the handle directly. Later writes in
			// this class use the same two-way branch.
			if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
				db.execSQL("delete from ecloud_login");
			} else {
				NBSSQLiteInstrumentation.execSQL(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "delete from ecloud_login");
			}
			// logintime is stored as System.currentTimeMillis() in milliseconds, and saveflag is 1
			// when the password should be remembered, else 0. The auto-login, server and timestamp
			// columns are not part of this insert.
			db.execSQL(
					"replace into ecloud_login(userid,usercode,companyid,loginuser,password,logintime,saveflag) values(?,?,?,?,?,?,?)",
					new Object[] { userid, usercode, companyid, loginuser,
							loginpassword, System.currentTimeMillis(),
							isSavePwd ? 1 : 0 });
		} catch (Exception e) {
			// Any failure in the delete or insert is written to DBLog and its stack trace printed;
			// nothing is thrown to the caller.
			DBLog.write_V39_Mesage("OrganizationDao-SaveLoginInfo-119-抛出异常");
			e.printStackTrace();
		}
	}

	public void saveLoginInfoTimestamp(LoginInfo loginInfo) {
		// Collects only the sync timestamp columns for the login row; loadLoginInfo reads these
		// back at positions 10, 11, 13 and 14 to 19.
		ContentValues values = new ContentValues();
		values.put("albumtime_self", loginInfo.getalbumtime_self());
		values.put("infotime_self", loginInfo.getinfotime_self());
		values.put("info_submit_time", loginInfo.getInfo_submit_time());

		values.put("vgrouptime", loginInfo.getvgrouptime());
		values.put("blacktime", loginInfo.getblacktime());
		values.put("defaultfreqcontacttime", loginInfo.getdefaultfreqcontacttime());
		values.put("freqdepttime", loginInfo.getfreqdepttime());
		values.put("freqcontacttime", loginInfo.getfreqcontacttime());

		values.put("grouptime", loginInfo.getgrouptime());
		SQLiteDatabase writableDatabase = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		// The update matches on userid; if no login row exists for this user nothing is written
		// and no error is raised.
		String[] ss = new String[] { String.valueOf(loginInfo.getUserid()) };
		if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
			writableDatabase.update("ecloud_login", values, "userid=?", ss);
		} else {
			NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "ecloud_login", values,
					"userid=?", ss);
		}
	}

	public void saveConfigInfo(int userid) {
		// Persists the app-wide ConfigInfo under the given user id. The column list and
		// placeholders run in the same order as the getters, and loadConfigInfo reads the values
		// back positionally from select *.
		ConfigInfo configInfo = ECloudApp.getAppInstance().getConfigInfo();
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		// REPLACE keyed by the table's unique constraint replaces any earlier config row for this
		// user as a whole.
		db.execSQL(
				"replace into im_config(user_id,startup_run,show_noti_icon,sych_msg,micro_mode,msg_noti_type,language,font,font_size,background,file_size_max,status_pull_timeout,subscrib_max,"
						+ "heartbeat_interval,service_valid_span,status_pull_max,status_pull_max_recent_contact,self_info_submit_span,is_voice_permit) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { userid, configInfo.getStartupRun(),
						configInfo.getShowNotiIcon(), configInfo.getSychMsg(),
						configInfo.getMicoMode(), configInfo.getMsgNotiType(),
						configInfo.getLanguage(), configInfo.getFont(),
						configInfo.getFontSize(), configInfo.getBackground(),
						configInfo.getFileSizeMax(),
						configInfo.getStatusPullTimeout(),
						configInfo.getSubscribeMax(),
						configInfo.getHeartbeatInterval(),
						configInfo.getServiceipValidSpan(),
						configInfo.getStatusPullMax(),
						configInfo.getStatusPullMaxRecentContact(),
						configInfo.getSelfInfoSubmitSpan(),configInfo.getIsVoicePermit() });

	}

	public void saveCompanyInfo() {
		// Any exception while reading CompanyInfo or writing the row is caught and the method
		// returns silently.
		try {
			CompanyInfo companyInfo = ECloudApp.getAppInstance()
					.getCompanyInfo();

			SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
			// Writes the company's sync timestamps; loadCompanyInfo reads them back from select *
			// at positions 0 to 13, so the column order of ecloud_company must match this list.
			db.execSQL(
					"replace into ecloud_company(companyid,name,eupdatetime,dupdatetime,uupdatetime,duupdatetime,contacttime,albumtime,infotime,companytime,eranktime,positiontime,regiontime,name_en) "
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { companyInfo.getcompanyid(),
							companyInfo.getname(), companyInfo.geteupdatetime(),
							companyInfo.getdupdatetime(),
							companyInfo.getuupdatetme(),
							companyInfo.getduupdatetime(),
							companyInfo.getcontacttime(),
							companyInfo.getalbumtime(), companyInfo.getinfotime(),
							companyInfo.getcompanytime(),
							companyInfo.geteranktime(),
							companyInfo.getpositiontime(),
							companyInfo.getregiontime(), companyInfo.getname_en() });
		} catch (Exception e) {
			
		}
	}

	/**
	 * 获取用户配置信息
	 * 
	 * @param userid
	 * @param configInfo
	 */
	public void loadConfigInfo(int userid, ConfigInfo configInfo) {
		// Fills configInfo in place from the user's row, reading select * by position 1 to 18 and
		// skipping position 0. When no row exists the object keeps whatever values it already had.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		String selectSql = "select * from im_config where user_id=?";
		Cursor cursor = db.rawQuery(selectSql, new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			configInfo.setStartupRun(cursor.getInt(1));
			configInfo.setShowNotiIcon(cursor.getInt(2));
			configInfo.setSychMsg(cursor.getInt(3));
			configInfo.setMicoMode(cursor.getInt(4));
			configInfo.setMsgNotiType(cursor.getInt(5));
			configInfo.setLanguage(cursor.getInt(6));
			configInfo.setFont(cursor.getInt(7));
			configInfo.setFontSize(cursor.getInt(8));
			// background is the only text setting; every other config value is read as an int.
			configInfo.setBackground(cursor.getString(9));
			configInfo.setFileSizeMax(cursor.getInt(10));
			configInfo.setStatusPullTimeout(cursor.getInt(11));
			configInfo.setSubscribeMax(cursor.getInt(12));
			configInfo.setHeartbeatInterval(cursor.getInt(13));
			configInfo.setServiceipValidSpan(cursor.getInt(14));
			configInfo.setStatusPullMax(cursor.getInt(15));
			configInfo.setStatusPullMaxRecentContact(cursor.getInt(16));
			configInfo.setSelfInfoSubmitSpan(cursor.getInt(17));
			configInfo.setIsVoicePermit(cursor.getInt(18));
		}
		cursor.close();
	}

	/**
	 * 获取上次登录用户信息
	 */
	public void loadLastLoginInfo(LoginInfo loginInfo) {
		// The last user id comes from SharedPreferences named by the packagename resource, opened
		// in mode 0 (private), with 0 as the default when nothing was saved.
		int userid = mContext.getSharedPreferences(mContext.getResources().getString(R.string.packagename), 0).getInt("userid", 0);
		String selectSql = "select userid,loginuser,password,saveflag,usercode,companyid from ecloud_login where userid=?";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(selectSql, new String[] { String.valueOf(userid)});
		// Only runs when a login row exists for that id; otherwise loginInfo is left unchanged.
		if (cursor.moveToFirst()) {
			loginInfo.setUserid(cursor.getInt(0));
			loginInfo.setLoginName(cursor.getString(1));
			loginInfo.setLoginPassword(cursor.getString(2));
			loginInfo.setSaveFlag(cursor.getInt(3));
			loginInfo.setUsercode(cursor.getString(4));
			loginInfo.setCompanyid(cursor.getInt(5));
			// The display name is looked up separately in im_user through getEmployeeName, so it
			// follows the current language setting.
			String username = getEmployeeName(cursor.getInt(0));
			loginInfo.setUsername(username);
		}

		cursor.close();
	}
	/**
	 * 获取登录用户id
	 */
	public int getLoginUserId() {
		// Walks every login row and keeps the last id seen; because SaveLoginInfo clears the table
		// before writing there is normally one row, and 0 is returned when the table is empty.
		int userId = 0;
		String selectSql = "select userid from ecloud_login";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(selectSql,null);
		while(cursor.moveToNext()){
			userId = cursor.getInt(0);
		}
		cursor.close();
		return userId;
	}

	/**
	 * 获取当前用户登录信息
	 * 
	 * @param loginInfo
	 * @throws Exception
	 */
	public void loadLoginInfo(LoginInfo loginInfo) throws Exception {
		// The lookup key is the userid already set on loginInfo; the same object is then
		// overwritten with the stored row.
		int userid = loginInfo.getUserid();
		String selectSql = "select * from ecloud_login where userid=?";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(selectSql, new String[] { String.valueOf(userid) });
		// Reads select * by position. Positions 0 to 6 follow the insert order in SaveLoginInfo, 7
		// to 9 hold auto-login and server settings, and 10 to 19 hold the timestamps written by
		// saveLoginInfoTimestamp plus is_info_submit at 12.
		if (cursor.moveToFirst()) {
			loginInfo.setUserid(cursor.getInt(0));
			loginInfo.setUsercode(cursor.getString(1));
			loginInfo.setCompanyid(cursor.getInt(2));
			loginInfo.setLoginName(cursor.getString(3));
			loginInfo.setLoginPassword(cursor.getString(4));
			loginInfo.setloginTime(cursor.getLong(5));
			loginInfo.setSaveFlag(cursor.getInt(6));
			loginInfo.setautoFlag(cursor.getInt(7));
			loginInfo.setserverIP(cursor.getString(8));
			loginInfo.setserverPort(cursor.getInt(9));

			 loginInfo.setalbumtime_self(cursor.getInt(10));
			 loginInfo.setinfotime_self(cursor.getInt(11));
			 loginInfo.setIs_info_submit(cursor.getInt(12));
			 loginInfo.setInfo_submit_time(cursor.getInt(13));

			 loginInfo.setvgrouptime(cursor.getInt(14));
			 loginInfo.setblacktime(cursor.getInt(15));
			 loginInfo.setdefaultfreqcontacttime(cursor.getInt(16));
			 loginInfo.setfreqdepttime(cursor.getInt(17));
			 loginInfo.setfreqcontacttime(cursor.getInt(18));
			 loginInfo.setgrouptime(cursor.getInt(19));
			// Resolves the display name from im_user, language-aware, just as loadLastLoginInfo
			// does.
			String username = getEmployeeName(cursor.getInt(0));
			loginInfo.setUsername(username);
		}
		cursor.close();
	}

	public void loadCompanyInfo(CompanyInfo companyInfo) throws Exception {
		// Keyed by the companyid already on the object; the row is read back by position in the
		// same order saveCompanyInfo writes it. With no row the object is unchanged.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		String selectSql = "select * from ecloud_company where companyid=?";
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(companyInfo.getcompanyid()) });
		if (cursor.moveToFirst()) {
			companyInfo.setcompanyid(cursor.getInt(0));
			companyInfo.setname(cursor.getString(1));
			companyInfo.seteupdatetime(cursor.getInt(2));
			companyInfo.setdupdatetime(cursor.getInt(3));
			companyInfo.setuupdatetme(cursor.getInt(4));
			companyInfo.setduupdatetime(cursor.getInt(5));
			companyInfo.setcontacttime(cursor.getInt(6));
			companyInfo.setalbumtime(cursor.getInt(7));
			companyInfo.setinfotime(cursor.getInt(8));
			companyInfo.setcompanytime(cursor.getInt(9));
			companyInfo.seteranktime(cursor.getInt(10));
			companyInfo.setpositiontime(cursor.getInt(11));
			companyInfo.setregiontime(cursor.getInt(12));
			companyInfo.setname_en(cursor.getString(13));
		}
		cursor.close();
	}

	/**
	 * 获取部门列表
	 */
	public ArrayList<DeptInfo> getDepts(int parentint, int companyid) {
		// Lists direct children of parentint in one company, sorted by sequence then deptid. Rows
		// whose hide_type is 0 are excluded, and so are rows whose hide_type is NULL, because a
		// NULL compared with <> 0 is not true in SQL.
		ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>();
		DeptInfo dept = null;

		String[] args = new String[] { String.valueOf(parentint),
				String.valueOf(companyid) };
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor deptCursor = db.query("im_dept", deptSelection,
				"parentid=? and enterpriseid=? and hide_type <>0", args, null, null,
				"sequence ASC,deptid ASC");
		while (deptCursor.moveToNext()) {
			// A new DeptInfo per row; tel goes into the phone field and is_show is read only for
			// the log lines below.
			dept = new DeptInfo();
			int deptid = deptCursor.getInt(1);
			String deptname = deptCursor.getString(2);
			int parentid = deptCursor.getInt(3);
			String depttel = deptCursor.getString(4);
			String deptname_en = deptCursor.getString(5);
			String is_show = deptCursor.getString(6);
			dept.setDeptid(deptid);
			dept.setDeptname(deptname);
			dept.setDeptname_en(deptname_en);
			dept.setParentid(parentid);
			dept.setDeptphone(depttel);
			depts.add(dept);
			Log.i(TAG,"getDepts dept_id==>>>"+deptid);
			Log.i(TAG,"getDepts is_show==>>>"+is_show);
		}
		deptCursor.close();
		return depts;
	}

	/**
	 * 加载部门树
	 * 
	 * @param deptTreeMap
	 * @return
	 */
	public List<DeptTree> loadDeptTree(HashMap<Integer, DeptTree> deptTreeMap) {
		// Clears the caller's map first so it ends up indexing exactly the nodes built by this
		// call.
		deptTreeMap.clear();
		List<DeptTree> deptTrees = new ArrayList<DeptTree>();
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// Roots are departments whose parentid is 0; unlike getDepts there is no company or hide
		// filter here.
		Cursor cursor = db.rawQuery("select deptid,deptname from im_dept where parentid=0 ", null);
		while (cursor.moveToNext()) {
			int deptid = cursor.getInt(0);
			String deptname = cursor.getString(1);
			DeptTree deptTree = new DeptTree(null, deptid, deptname);
			deptTreeMap.put(deptid, deptTree);
			deptTrees.add(deptTree);
		}
		// Builds each root's subtree depth-first. Example: rows 1 (parent 0), 2 (parent 1), 3
		// (parent 2) give roots [1], node 1 children [2], node 2 children [3], and map keys {1, 2,
		// 3}.
		for (DeptTree parent : deptTrees) {
			loadDeptChildren(parent, deptTreeMap);
		}
		cursor.close();
		return deptTrees;
	}

	/**
	 * 加载部门树分支
	 * 
	 * @param parent
	 * @param deptTreeMap
	 */
	private void loadDeptChildren(DeptTree parent, HashMap<Integer, DeptTree> deptTreeMap) {
		// Adds all direct children of parent, closes the cursor, then recurses into each child, so
		// at most one cursor from this method is open at a time. The parentid links must form a
		// tree, since there is no visited check.
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery("select deptid,deptname from im_dept where parentid=?",
				new String[] { String.valueOf(parent.getDeptid()) });
		while (cursor.moveToNext()) {
			int deptid = cursor.getInt(0);
			String deptname = cursor.getString(1);
			DeptTree deptTree = new DeptTree(parent, deptid, deptname);
			deptTreeMap.put(deptid, deptTree);
			parent.getChildren().add(deptTree);
		}
		cursor.close();
		for (DeptTree children : parent.getChildren()) {
			loadDeptChildren(children, deptTreeMap);
		}
	}

	/**
	 * 统计各部门下未隐藏的用户数
	 * 
	 * @param deptTreeMap
	 */

	public void loadDeptUserCount(HashMap<Integer, DeptTree> deptTreeMap) {
		// Resets every node's count to 0 first, so departments that have no visible members end at
		// 0 instead of keeping an older value.
		Iterator<Integer> iterator = deptTreeMap.keySet().iterator();
		while (iterator.hasNext()) {
			DeptTree tree = deptTreeMap.get(iterator.next());
			tree.setTotalofuser(0);
		}
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// Counts direct members per department only, not members of sub-departments, and skips
		// users whose hide_type is 1. A user linked to two departments is counted in both.
		Cursor cursor = db
				.rawQuery(
						"select count(*) total,deptid from im_dept_user a,im_user b where a.user_id=b.user_id and b.hide_type !=1 group by deptid",
						null);
		while (cursor.moveToNext()) {
			int deptid = cursor.getInt(1);
			int count = cursor.getInt(0);
			// Counts for departments that are not in the map are ignored.
			if (deptTreeMap.containsKey(deptid)) {
				deptTreeMap.get(deptid).setTotalofuser(count);
			}
		}
		cursor.close();
	}

	/**
	 * 获取某个部门信息
	 * 
	 * @param deptid
	 */
	public DeptInfo getDept(int deptid) {
		// Single-department lookup without the hide filter used by getDepts; returns null when the
		// id is unknown, and tel and is_show are not copied.
		DeptInfo dept = null;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor deptCursor = db.query("im_dept", deptSelection, "deptid=?",
				new String[] { String.valueOf(deptid) }, null, null,
				"sequence ASC,deptid ASC");
		if (deptCursor.moveToNext()) {
			dept = new DeptInfo();
			int _deptid = deptCursor.getInt(1);
			String deptname = deptCursor.getString(2);
			int parentid = deptCursor.getInt(3);
			String deptname_en = deptCursor.getString(5);
			dept.setDeptid(_deptid);
			dept.setDeptname(deptname);
			dept.setParentid(parentid);
			dept.setDeptname_en(deptname_en);
		}
		deptCursor.close();
		return dept;
	}

	/**
	 * 获取上级部门id
	 * 
	 * @param deptid
	 */
	public int getParentDeptId(int deptid) {
		// Returns 0 both for a root department and for an unknown id, so callers cannot tell those
		// cases apart.
		int parentid = 0;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor deptCursor = db.rawQuery(
				"select parentid from im_dept where deptid=?",
				new String[] { String.valueOf(deptid) });
		if (deptCursor.moveToNext()) {
			parentid = deptCursor.getInt(0);
		}
		deptCursor.close();
		return parentid;
	}

	/**
	 * 是否存在子节点
	 * 
	 * @param parentid
	 */
	public boolean isContainsKeyChildren(int parentid) {
		// Counts every child row whatever its hide state; true as soon as one exists.
		boolean icontains = false;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery("select * from im_dept  where parentid=? ",
				new String[] { String.valueOf(parentid) });
		int count = cursor.getCount();
		if (count > 0) {
			icontains = true;
		}
		cursor.close();
		return icontains;
	}

	/**
	 * 获取部门全路径名称
	 * 
	 * @param deptid
	 * @return
	 */
	public String getDeptFullName(int deptid) {
		// Builds the path from the root down by recursing to the parent first. Example: 3 "Dev"
		// under 2 "Tech" under root 1 "HQ" gives "HQ/Tech/Dev". An unknown id gives "".
		String shortname = "";
		DeptInfo deptInfo = getDept(deptid);
		if (deptInfo != null) {
			shortname = deptInfo.getDeptname();
			// Recursion stops at parentid 0; if a parent id has no row, its part is "" and the
			// result starts with "/", e.g. "/Dev".
			if (deptInfo.getParentid() != 0) {
				String parentdept = getDeptFullName(deptInfo.getParentid());
				shortname = parentdept + "/" + shortname;
			}
		}
		return shortname;
	}

	/**
	 * 获取部门名称
	 * 
	 * @param deptid
	 * @return
	 */
	public String getDeptShortName(int deptid) {
		// Name of that one department without ancestors; "" when the id is unknown.
		String shortname = "";
		DeptInfo deptInfo = getDept(deptid);
		if (deptInfo != null) {
			shortname = deptInfo.getDeptname();
		}
		return shortname;
	}

	public String getDeptFullNameEn(int deptid) {
		// Same path as getDeptFullName, but each level uses deptname_en and falls back to deptname
		// when the English name is null or empty. Example: HQ with no English name over "Tech"
		// gives "HQ/Tech".
		String shortname = "";
		DeptInfo deptInfo = getDept(deptid);
		if (deptInfo != null) {
			shortname = deptInfo.getDeptname_en();
			if (shortname == null || shortname.length() == 0)
				shortname = deptInfo.getDeptname();
			if (deptInfo.getParentid() != 0) {
				String parentdept = getDeptFullNameEn(deptInfo.getParentid());
				shortname = parentdept + "/" + shortname;
			}
		}
		return shortname;
	}

	public String getDeptShortNameEn(int deptid) {
		// Single-level English name with the same per-level fallback to deptname.
		String shortname = "";
		DeptInfo deptInfo = getDept(deptid);
		if (deptInfo != null) {
			shortname = deptInfo.getDeptname_en();
			if (shortname == null || shortname.length() == 0)
				shortname = deptInfo.getDeptname();
		}
		return shortname;
	}

	/**
	 * 获取部门反向全路径名称
	 * 
	 * @param deptid
	 * @return
	 */
	public String getDeptReverseFullName(int deptid) {
		// Same walk as getDeptFullName but appends the parent after the child, leaf first.
		// Example: 3 "Dev" under 2 "Tech" under 1 "HQ" gives "Dev/Tech/HQ".
		String shortname = "";
		DeptInfo deptInfo = getDept(deptid);
		if (deptInfo != null) {
			shortname = deptInfo.getDeptname();
			if (deptInfo.getParentid() != 0) {
				String parentdept = getDeptReverseFullName(deptInfo
						.getParentid());
				shortname = shortname + "/" + parentdept;
			}
		}
		return shortname;
	}

	/**
	 * 保存部门
	 * 
	 * @param depts
	 * @param companyid
	 */
	public void saveDept(ArrayList<DeptInfo> depts, int companyid) {
		// Applies a department sync batch in one transaction; a batch of 500 items commits once
		// rather than 500 times.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");

		db.beginTransaction();
		Iterator<DeptInfo> iterator = depts.iterator();
		while (iterator.hasNext()) {
			DeptInfo dept = iterator.next();
			// Edit type 3 deletes the department row; its im_dept_user links are left in place.
			int type = dept.getEdittype();// 3：删除
			if (type == 3) {
				String sql = String.format("delete from im_dept where deptid=%d",
						dept.getDeptid());
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					db.execSQL(sql);
				}else{
					NBSSQLiteInstrumentation.execSQL(
							(android.database.sqlite.SQLiteDatabase) (Object) db, sql);
				}
			} else {
				// Any other edit type writes the row with REPLACE. Columns outside this list, such
				// as hide_type and is_show, take their column defaults whenever an existing row is
				// replaced.
				Object[] parames = new Object[] { dept.getDeptid(),
						dept.getDeptname(), dept.getParentid(), companyid,
						dept.getSequence(), dept.getDeptphone(),dept.getDeptname_en()};
				db.execSQL(
						"replace into im_dept(deptid,deptname,parentid,enterpriseid,sequence,tel,deptname_en) "
								+ "values(?,?,?,?,?,?,?)", parames);
			}
		}
		// The transaction is committed only after every item has been written.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 获取人员的部门id(取第一条)
	 * 
	 * @param userId
	 *            人员id
	 * @return
	 */
	public int getDeptId(int userId) {
		// Takes the first link row SQLite returns; there is no ORDER BY, and the query includes
		// links marked dimission. Returns 0 when the user has no department.
		int deptId = 0;
		String sql = "select deptid from im_dept_user where user_id=?";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(userId) });
		if (cursor.moveToNext()) {
			deptId = cursor.getInt(0);
		}
		cursor.close();
		return deptId;
	}

	/**
	 * 获取某个用户的所有部门id
	 * 
	 * @param userid
	 */
	public int[] getUserDept(int userid) {
		String sql = "select deptid from im_dept_user where user_id=?";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(userid) });
		// The array is sized from getCount() before iteration, so it holds exactly one entry per
		// link row and is empty for an unknown user.
		int depts[] = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			int deptid = cursor.getInt(0);
			depts[i++] = deptid;
		}
		cursor.close();
		return depts;
	}
	/**
	 * 获取某个用户的所有部门id(非隐藏用户的部门)
	 * 
	 * @param userid
	 */
	public int[] getUserDeptNoHide(int userid) {
		// Same as getUserDept, but the join on im_user drops everything when the user's hide_type
		// is 1, giving an empty array.
		String sql = "select deptid from im_dept_user a,im_user b where a.user_id=? and a.user_id=b.user_id and b.hide_type != 1";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(userid) });
		int depts[] = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			int deptid = cursor.getInt(0);
			depts[i++] = deptid;
		}
		cursor.close();
		return depts;
	}

	/**
	 * 递归获取某个部门及其子部门下的所有人员
	 * 
	 * @param parentint
	 * @param userid
	 */
	public void getDeptUserId(int parentint, HashSet<Integer> userid) {
		// Adds this department's direct members, then recurses into each child department. The
		// HashSet removes duplicates for users in several departments, and hidden or
		// dimission-flagged links are included.
		String userSelect = "select user_id from im_dept_user where deptid=?";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(userSelect,
				new String[] { String.valueOf(parentint) });
		while (cursor.moveToNext()) {
			userid.add(cursor.getInt(0));
		}
		cursor.close();

		String deptSelect = "select deptid from im_dept where parentid=?";
		cursor = helper.getReadableDatabase("YOUR_DATABASE_KEY").rawQuery(deptSelect,
				new String[] { String.valueOf(parentint) });
		// Child ids are copied into an array and the cursor is closed before recursing, so deep
		// trees do not keep one open cursor per level.
		int childdepts[] = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			int deptid = cursor.getInt(0);
			childdepts[i++] = deptid;
		}
		cursor.close();
		for (i = 0; i < childdepts.length; i++) {
			getDeptUserId(childdepts[i], userid);
		}
	}



	/**
	 * 按照部门级别查询员工列表
	 * 
	 * @param parentDept
	 * @param level
	 * @return
	 */
	public ArrayList<DeptElement> getEmployeesByDept(DeptElement parentDept,
			int level) {
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		DeptElement element;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");

		// If the department's hide_type text is "1", the whole department is treated as hidden and
		// an empty list is returned without querying users.
		Cursor c = db.rawQuery(
				"select hide_type from im_dept where deptid=?",
				new String[] { String.valueOf(parentDept.getId()) });
		if (c.moveToNext()) {
			if (c.getString(0).equals("1")) {
				c.close();
				return employees;
			}

		}
		c.close();
		// 根据部门id查询该部门下的员工信息
		Cursor cursor = db
				.rawQuery(
						"select a.user_id,a.username,a.sex,a.sign,a.hide_type,a.username_en,a.usercode from im_user as a,"
								+ "im_dept_user as b where b.dimission = 0 and a.user_id = b.user_id and b.deptid = ? and hide_type <> 1 order by rank_id desc, a.usercode",
								new String[] { String.valueOf(parentDept.getId()) });
		// Language code 0 shows username; any other code shows username_en, or usercode when the
		// English name is null or empty.
		int currentLang = ECloudApp.getAppInstance().GetCurrnetLang();
		int userid;
		String username;
		int sex;
		String sign;
		int hidetype;
		String username_en,usercode;
		while (cursor.moveToNext()) {
			userid = cursor.getInt(0);
			username = cursor.getString(1);
			sex = cursor.getInt(2);
			sign = cursor.getString(3);
			hidetype = cursor.getInt(4);
			username_en = cursor.getString(5);
			usercode = cursor.getString(6);
			if(currentLang == 0){
				// Each element is a user node (type 1) at the caller's level under parentDept, so
				// a tree view can indent it below the department.
				element = new DeptElement(userid, username,
						1, level, parentDept);
			}else{
				if(username_en != null && username_en.length()>0){
					element = new DeptElement(userid, username_en,
							1, level, parentDept);
				}else{
					element = new DeptElement(userid, usercode,
							1, level, parentDept);
				}
			}
			element.setSex(sex);
			element.setElementRemark(sign);
			element.setHideType(hidetype);
			employees.add(element);
		}
		cursor.close();
		return employees;
	}

	/**
	 * 获取个人收藏
	 * 
	 * @param owner
	 * @param existContacts
	 * @return
	 */
	public ArrayList<DeptElement> getEmployeesByFavorite(int owner,
			HashMap<Integer, String> existContacts) {
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		DeptElement element;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// Includes the owner's favourites and the shared defaults stored with ownerid 0. The owner
		// id is an int concatenated into the SQL. Because c.rank_id is in the DISTINCT list, a
		// user linked to two departments with different ranks yields two rows.
		String selectSql = "select distinct a.user_id,a.username,a.sex,a.sign,a.hide_type,a.username_en,a.usercode,c.rank_id from im_user a,im_favorite b, im_dept_user c where a.user_id=b.user_id and b.user_id=c.user_id and a.user_id=c.user_id and (b.ownerid="
				+ owner + " or b.ownerid=0) order by rank_id desc, a.usercode";
		Cursor cursor = db.rawQuery(selectSql, null);
		int userid;
		String username;
		int sex;
		String sign;
		int hidetype;
		String username_en,usercode;
		int currentLang = ECloudApp.getAppInstance().GetCurrnetLang();
		while (cursor.moveToNext()) {
			userid = cursor.getInt(0);
			username = cursor.getString(1);
			sex = cursor.getInt(2);
			sign = cursor.getString(3);
			hidetype = cursor.getInt(4);
			username_en = cursor.getString(5);
			usercode = cursor.getString(6);
			if(currentLang == 0){
				// Favourite entries are user nodes at level 0 with no parent, since they are not
				// shown inside a department.
				element = new DeptElement(userid, username,
						1, 0, null);
			}else{
				if(username_en != null && username_en.length()>0){
					element = new DeptElement(userid, username_en,
							1, 0, null);
				}else{
					element = new DeptElement(userid, usercode,
							1, 0, null);
				}
			}
			element.setSex(sex);
			element.setElementRemark(sign);
			element.setHideType(hidetype);
			// A user already present in existContacts stays in the list but is made unselectable;
			// a null map disables that check.
			if (existContacts != null && existContacts.containsKey(userid)) {
				element.setCheckEnable(false);
			}
			employees.add(element);
		}
		cursor.close();
		return employees;
	}

	/**
	 * 获取收藏的部门
	 * 
	 * @param owner
	 * @return
	 */
	public ArrayList<DeptElement> getFavoriteDept(int owner) {
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		DeptElement element;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// Joins favourite departments to im_dept, so a favourite whose department has been deleted
		// is not returned.
		String selectSql = "select a.dept_id,deptname,deptname_en from im_favorite_dept a,im_dept b where a.dept_id=b.deptid and a.ownerid="
				+ owner;
		Cursor cursor = db.rawQuery(selectSql, null);
		int userid;
		String username;
		int currentLang = ECloudApp.getAppInstance().GetCurrnetLang();
		while (cursor.moveToNext()) {
			userid = cursor.getInt(0);
			username = cursor.getString(1);
			String username_en = cursor.getString(2);
			if(currentLang == 0){
				// Department nodes use type 0 and level 1; when the English name is empty the
				// fallback is deptname, not a code.
				element = new DeptElement(userid, username, 0,
						1, null);
			}else{
				if(username_en != null && username_en.length()>0){
					element = new DeptElement(userid, username_en, 0,
							1, null);
				}else{
					element = new DeptElement(userid, username, 0,
							1, null);
				}
			}
			employees.add(element);
		}
		cursor.close();
		return employees;
	}

	public ArrayList<DeptElement> getEmployeesByDept(DeptElement parentDept,
			int level, HashMap<Integer, String> existContacts) {
		// Unlike the two-argument overload, this one skips the department hide check and does not
		// copy hide_type; existContacts must be non-null here.
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		DeptElement element;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// 根据部门id查询该部门下的员工信息
		Cursor cursor = db
				.rawQuery(
						"select a.user_id,a.username,a.sex,a.sign,a.username_en,a.usercode from im_user as a,"
								+ "im_dept_user as b where b.dimission = 0 and a.user_id = b.user_id and b.deptid = ? and hide_type <> 1 order by rank_id desc, a.usercode",
								new String[] { String.valueOf(parentDept.getId()) });
		int userid;
		String username;
		int sex;
		String sign;
		String username_en,usercode;
		int currentLang = ECloudApp.getAppInstance().GetCurrnetLang();
		while (cursor.moveToNext()) {
			userid = cursor.getInt(0);
			username = cursor.getString(1);
			sex = cursor.getInt(2);
			sign = cursor.getString(3);
			username_en = cursor.getString(4);
			usercode = cursor.getString(5);
			// Only a non-zero language swaps in username_en, with usercode as the fallback; the
			// element is then built once with the chosen name.
			if(currentLang != 0){
				if(username_en != null && username_en.length()>0){
					username = username_en;
				}else{
					username = usercode;
				}
			}
			element = new DeptElement(userid, username, 1,
					level, parentDept);
			element.setSex(sex);
			if (existContacts.containsKey(userid)) {
				element.setCheckEnable(false);
			}
			element.setElementRemark(sign);
			employees.add(element);
		}
		cursor.close();
		return employees;
	}

	/**
	 * 简短信息
	 * 
	 * @param userid
	 * @return
	 */
	public UserShortInfo getUserShortInfo(int userid) {
		// Returns null for an unknown user id; otherwise the name follows the current language and
		// the last constructor argument is 0.
		String username = "";
		int sex = 0;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		String userSelect = "select a.user_id,a.username,a.sex,a.username_en,a.usercode from im_user a where a.user_id = ?";
		Cursor cursor = db.rawQuery(userSelect,
				new String[] { String.valueOf(userid) });
		UserShortInfo employee = null;
		if (cursor.moveToNext()) {
			if(ECloudApp.getAppInstance().GetCurrnetLang() == 0){
				username = cursor.getString(1);
			}else{
				String username_en = cursor.getString(3);
				if(username_en != null && username_en.length()>0){
					username = username_en;
				}else{
					username = cursor.getString(4);
				}
			}
			sex = cursor.getInt(2);
			employee = new UserShortInfo(userid, username, sex, 0);
		}
		cursor.close();
		return employee;
	}
	
	/**
	 * 简短信息
	 * 
	 * @param usercode
	 * @return
	 */
	public UserShortInfo getUserShortInfo(String usercode) {
		// Same as the id overload but keyed by usercode; if several rows share a usercode, the
		// first returned is used.
		String username = "";
		int sex = 0;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		String userSelect = "select a.user_id,a.username,a.sex,username_en,usercode from im_user a where a.usercode = ?";
		Cursor cursor = db.rawQuery(userSelect,new String[] { usercode });
		UserShortInfo employee = null;
		if (cursor.moveToNext()) {
			int userid = cursor.getInt(0);
			if(ECloudApp.getAppInstance().GetCurrnetLang() == 0){
				username = cursor.getString(1);
			}else{
				String username_en = cursor.getString(3);
				if(username_en != null && username_en.length()>0){
					username = username_en;
				}else{
					username = cursor.getString(4);
				}
			}
			sex = cursor.getInt(2);
			employee = new UserShortInfo(userid, username, sex, 0);
		}
		cursor.close();
		return employee;
	}

	/**
	 * 根据部门id获取用户简要信息
	 * 
	 * @param deptid
	 * @return
	 */
	public ArrayList<UserShortInfo> getUserInfoByDept(int deptid) {
		// Lists all members linked to the department with username only: no language switch and no
		// hide or dimission filter.
		ArrayList<UserShortInfo> userList = new ArrayList<UserShortInfo>();
		String username = "";
		int sex = 0;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		String userSelect = "select a.user_id,username,sex from im_user a,im_dept_user b where a.user_id = b.user_id and deptid=?";
		Cursor cursor = db.rawQuery(userSelect,
				new String[] { String.valueOf(deptid) });
		while (cursor.moveToNext()) {
			int userid = cursor.getInt(0);
			username = cursor.getString(1);
			sex = cursor.getInt(2);
			UserShortInfo employee = new UserShortInfo(userid, username, sex, 0);
			userList.add(employee);
		}
		cursor.close();
		return userList;
	}

	/**
	 * 获取人员信息
	 * 
	 * @param userid
	 * @return
	 */
	public Employee getEmployee(int userid) {
		// Starts every field at a default so a missing row still yields a non-null Employee
		// carrying just the userid. hidetype stays -1 in that case, which is how callers can tell
		// that no row was found.
		String username = "";
		String username_en = "";
		String usercode = "";
		int sex = 0;
		String tel = "";
		String phone = "";
		String email = "";
		String fax = "";
		String address = "";
		String album = "";
		String localalbum = "";
		int seralbumupdatetime = 0;
		String position = "";
		int initialize = 0;
		String sign = "";
		String hometel = "", emergtel = "";
		int hidetype = -1;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// Reads by position 0 to 17 in the order of this select list, including fax and address,
		// which getEmployeeWithShortDept does not read.
		String userSelect = "select username,usercode,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize,hide_type,seralbumupdatetime,username_en,fax,address from im_user where user_id=?";
		Cursor cursor = db.rawQuery(userSelect,
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			username = cursor.getString(0);
			usercode = cursor.getString(1);
			sex = cursor.getInt(2);
			tel = cursor.getString(3);
			phone = cursor.getString(4);
			sign = cursor.getString(5);
			email = cursor.getString(6);
			album = cursor.getString(7);
			localalbum = cursor.getString(8);
			position = cursor.getString(9);
			hometel = cursor.getString(10);
			emergtel = cursor.getString(11);
			initialize = cursor.getInt(12);
			hidetype = cursor.getInt(13);
			seralbumupdatetime = cursor.getInt(14);
			username_en = cursor.getString(15);
			fax = cursor.getString(16);
			address = cursor.getString(17);
		}
		cursor.close();
		// The department text is every active department's full path joined with ";", from
		// getDeptByUerid.
		String deptname = getDeptByUerid(userid);
		Employee employee = new Employee();
		employee.setUserid(userid);
		employee.setUsername(username);
		employee.setUsernameEn(username_en);
		employee.setUsercode(usercode);
		employee.setEmail(email);
		employee.setFax(fax);
		employee.setAddress(address);
		employee.setTel(tel);
		employee.setPhone(phone);
		employee.setPosition(position);
		employee.setSex(sex);
		employee.setLocalalbum(localalbum);
		employee.setDeptname(deptname);
		employee.setInitialize(initialize);
		employee.setAlbum(album);
		employee.setAlbumUpdateTime(seralbumupdatetime);
		employee.setSign(sign);
		employee.setHometel(hometel);
		employee.setEmergencytel(emergtel);
		employee.setHideType(hidetype);
		return employee;
	}

	/**
	 * 获取人员信息(部门只取简称)
	 * 
	 * @param userid
	 * @return
	 */
	public Employee getEmployeeWithShortDept(int userid) {
		// Same read as getEmployee without fax and address, and the department text holds short
		// names instead of full paths.
		String username = "";
		String username_en = "";
		String usercode = "";
		int sex = 0;
		String tel = "";
		String phone = "";
		String email = "";
		String album = "";
		String localalbum = "";
		int seralbumupdatetime = 0;
		String position = "";
		int initialize = 0;
		String sign = "";
		String hometel = "", emergtel = "";
		int hidetype = -1;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		String userSelect = "select username,usercode,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize,hide_type,seralbumupdatetime,username_en from im_user where user_id=?";
		Cursor cursor = db.rawQuery(userSelect,
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			username = cursor.getString(0);
			usercode = cursor.getString(1);
			sex = cursor.getInt(2);
			tel = cursor.getString(3);
			phone = cursor.getString(4);
			sign = cursor.getString(5);
			email = cursor.getString(6);
			album = cursor.getString(7);
			localalbum = cursor.getString(8);
			position = cursor.getString(9);
			hometel = cursor.getString(10);
			emergtel = cursor.getString(11);
			initialize = cursor.getInt(12);
			hidetype = cursor.getInt(13);
			seralbumupdatetime = cursor.getInt(14);
			username_en = cursor.getString(15);
		}
		cursor.close();
		// Short names joined with ";", e.g. "Dev;Sales" for a user in two departments.
		String deptname = getShortDeptByUerid(userid);
		Employee employee = new Employee();
		employee.setUserid(userid);
		employee.setUsername(username);
		employee.setUsernameEn(username_en);
		employee.setUsercode(usercode);
		employee.setEmail(email);
		employee.setTel(tel);
		employee.setPhone(phone);
		employee.setPosition(position);
		employee.setSex(sex);
		employee.setLocalalbum(localalbum);
		employee.setDeptname(deptname);
		employee.setInitialize(initialize);
		employee.setAlbum(album);
		employee.setAlbumUpdateTime(seralbumupdatetime);
		employee.setSign(sign);
		employee.setHometel(hometel);
		employee.setEmergencytel(emergtel);
		employee.setHideType(hidetype);
		return employee;
	}

	public String getDeptByUerid(int userid) {
		String deptname = "";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// Only active links (dimission 0) that still have a department row are used.
		String routeSelect = "select b.deptid from im_dept_user b, im_dept c where b.dimission = 0 and b.deptid = c.deptid and b.user_id=?";
		Cursor cursor = db.rawQuery(routeSelect,
				new String[] { String.valueOf(userid) });
		int deptid;
		String fullname = "";
		int currentLang = ECloudApp.getAppInstance().GetCurrnetLang();
		// Each path is prefixed with ";" and the leading one is cut off after the loop. Example:
		// departments "HQ/Tech" and "HQ/Sales" give ";HQ/Tech;HQ/Sales", returned as
		// "HQ/Tech;HQ/Sales".
		if(currentLang == 0)
		{
			while (cursor.moveToNext()) {
				deptid = cursor.getInt(0);
				fullname = getDeptFullName(deptid);
				deptname = deptname + ";" + fullname;
			}
		}else{
			while (cursor.moveToNext()) {
				deptid = cursor.getInt(0);
				fullname = getDeptFullNameEn(deptid);
				// getDeptFullNameEn already falls back to deptname per level, so this branch only
				// matters when it returns an empty string.
				if(fullname != null && fullname.length()>0){
					deptname = deptname + ";" + fullname;
				}else{
					fullname = getDeptFullName(deptid);
					deptname = deptname + ";" + fullname;
				}
			}
		}
		
		cursor.close();
		// An empty result means the user has no active department; the substring only runs when
		// there is at least the leading ";" to drop.
		if (deptname.length() > 0)
			deptname = deptname.substring(1);
		return deptname;
	}

	public String getShortDeptByUerid(int userid) {
		String deptname = "";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// Same membership query as getDeptByUerid, but each entry is the department's own name
		// without ancestors.
		String routeSelect = "select b.deptid from im_dept_user b, im_dept c where b.dimission = 0 and b.deptid = c.deptid and b.user_id=?";
		Cursor cursor = db.rawQuery(routeSelect,
				new String[] { String.valueOf(userid) });
		int deptid;
		String shortname = "";
		int currentLang = ECloudApp.getAppInstance().GetCurrnetLang();
		if(currentLang == 0)
		{
			while (cursor.moveToNext()) {
				deptid = cursor.getInt(0);
				shortname = getDeptShortName(deptid);
				deptname = deptname + ";" + shortname;
			}
		}else{
			while (cursor.moveToNext()) {
				deptid = cursor.getInt(0);
				shortname = getDeptShortNameEn(deptid);
				if(shortname != null && shortname.length()>0){
					deptname = deptname + ";" + shortname;
				}else{
					shortname = getDeptShortName(deptid);
					deptname = deptname + ";" + shortname;
				}
			}
		}
		
		cursor.close();
		if (deptname.length() > 0)
			deptname = deptname.substring(1);
		return deptname;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userid
	 * @return
	 */
	public Employee getEmployeeInfo(int userid) {
		// A lighter read than getEmployee: no English name, hide type, album time, fax or address,
		// and deptname stays "".
		String username = "";
		String usercode = "";
		int sex = 0;
		String tel = "";
		String phone = "";
		String email = "";
		String album = "";
		String localalbum = "";
		String position = "";
		int initialize = 0;
		String deptname = "";
		String sign = "";
		String hometel = "", emergtel = "";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		String userSelect = "select username,usercode,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize from im_user where user_id=?";
		Cursor cursor = db.rawQuery(userSelect,
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			username = cursor.getString(0);
			usercode = cursor.getString(1);
			sex = cursor.getInt(2);
			tel = cursor.getString(3);
			phone = cursor.getString(4);
			sign = cursor.getString(5);
			email = cursor.getString(6);
			album = cursor.getString(7);
			localalbum = cursor.getString(8);
			position = cursor.getString(9);
			hometel = cursor.getString(10);
			emergtel = cursor.getString(11);
			initialize = cursor.getInt(12);
		}
		cursor.close();
		Employee employee = new Employee();
		employee.setUserid(userid);
		employee.setUsername(username);
		employee.setUsercode(usercode);
		employee.setEmail(email);
		employee.setTel(tel);
		employee.setPhone(phone);
		employee.setPosition(position);
		employee.setSex(sex);
		employee.setLocalalbum(localalbum);
		employee.setDeptname(deptname);
		employee.setInitialize(initialize);
		employee.setAlbum(album);
		employee.setSign(sign);
		employee.setHometel(hometel);
		employee.setEmergencytel(emergtel);
		return employee;
	}

	/**
	 * Returns "" when the user has no row. Language 0 gives username; otherwise username_en is
	 * used only when it is longer than one character, so a one-letter English name falls back to
	 * usercode.
	 */
	public String getEmployeeName(int userid) {
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		String userSelect = "select username,username_en,usercode from im_user where user_id=?";
		Cursor cursor = db.rawQuery(userSelect,
				new String[] { String.valueOf(userid) });
		String username = "";
		int currentLang = ECloudApp.getAppInstance().GetCurrnetLang();
		if (cursor.moveToFirst()) {
			if(currentLang == 0){
				username = cursor.getString(0);
			}else{
				if(cursor.getString(1) != null && cursor.getString(1).length()>1){
					username = cursor.getString(1);
				}else{
					username = cursor.getString(2);
				}
			}
		}
		cursor.close();
		return username;
	}

	/**
	 * 保存人员头像
	 * 
	 * @param localalbum
	 * @param userid
	 * @param thumbnail
	 */
	public void saveEmployeeAlbum(String localalbum, int userid, int thumbnail) {
		// Writes the local avatar path and thumbnail flag for one user; with no matching row
		// nothing is written.
		ContentValues values = new ContentValues();
		values.put("localalbum", localalbum);
		values.put("thumbnail", thumbnail);
		SQLiteDatabase writableDatabase = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		String[] ss = new String[] { String.valueOf(userid) };
		if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
			writableDatabase.update("im_user", values, "user_id=?", ss);
		} else {
			NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "im_user", values,
					"user_id=?", ss);
		}
	}

	/**
	 * 更新联系人头像
	 * 
	 * @param localalbum
	 * @param remoteAlbum
	 * @param userid
	 * @param thumbnail
	 */
	public void updateContactAlbum(String localalbum, String remoteAlbum,
			int userid, int thumbnail) {
		// Like saveEmployeeAlbum but also stores the server-side album path in album.
		ContentValues values = new ContentValues();
		values.put("localalbum", localalbum);
		values.put("album", remoteAlbum);
		values.put("thumbnail", thumbnail);
		SQLiteDatabase writableDatabase = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		String[] ss = new String[] { String.valueOf(userid) };
		if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
			writableDatabase.update("im_user", values, "user_id=?", ss);
		} else {
			NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "im_user", values,
					"user_id=?", ss);
		}
	}

	/**
	 * 更新联系人信息
	 */
	public void updateContactInfo(int infoType, String infoValue, int userid) {
		// infoType selects one column: 8 sign, 0 sex, 5 phone, 4 tel. Any other code writes
		// nothing.
		if (infoType == 8) { // 签名
			ContentValues values = new ContentValues();
			values.put("sign", infoValue);
			SQLiteDatabase writableDatabase = helper
					.getWritableDatabase("YOUR_DATABASE_KEY");
			String[] ss = new String[] { String.valueOf(userid) };
			if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
				writableDatabase.update("im_user", values, "user_id=?", ss);
			} else {
				NBSSQLiteInstrumentation.update(
						(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "im_user", values,
						"user_id=?", ss);
			}
		}

		else if (infoType == 0) { // 性别
			ContentValues values = new ContentValues();
			// Sex arrives as text and is parsed with Integer.valueOf, so non-numeric text throws
			// NumberFormatException to the caller.
			values.put("sex", Integer.valueOf(infoValue));
			SQLiteDatabase writableDatabase = helper
					.getWritableDatabase("YOUR_DATABASE_KEY");
			String[] ss = new String[] { String.valueOf(userid) };
			if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
				writableDatabase.update("im_user", values, "user_id=?", ss);
			} else {
				NBSSQLiteInstrumentation.update(
						(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "im_user", values,
						"user_id=?", ss);
			}
		}

		else if (infoType == 5) { // 手机
			ContentValues values = new ContentValues();
			values.put("phone", infoValue);
			SQLiteDatabase writableDatabase = helper
					.getWritableDatabase("YOUR_DATABASE_KEY");
			String[] ss = new String[] { String.valueOf(userid) };
			if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
				writableDatabase.update("im_user", values, "user_id=?", ss);
			} else {
				NBSSQLiteInstrumentation.update(
						(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "im_user", values,
						"user_id=?", ss);
			}
		}

		else if (infoType == 4) { // 电话
			ContentValues values = new ContentValues();
			values.put("tel", infoValue);
			SQLiteDatabase writableDatabase = helper
					.getWritableDatabase("YOUR_DATABASE_KEY");
			String[] ss = new String[] { String.valueOf(userid) };
			if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
				writableDatabase.update("im_user", values, "user_id=?", ss);
			} else {
				NBSSQLiteInstrumentation.update(
						(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "im_user", values,
						"user_id=?", ss);
			}
		}
	}

	/**
	 * 获取本地头像更新时间
	 * 
	 * @param userid
	 * @return
	 */
	public int getAlbumUpdateTime(int userid) {
		// Local avatar time, compared elsewhere with the server time from getSerAlbumUpdateTime; 0
		// when the user has no row. The finally block closes the cursor even if reading fails.
		int albumupdatetime = 0;
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(
				"select username, albumupdatetime from im_user where user_id=?",
				new String[] { String.valueOf(userid) });
		try {
			if (cursor.moveToFirst()) {
				albumupdatetime = cursor.getInt(1);
				Log.i(TAG, "用户" + cursor.getString(0) + "的本地头像时间戳"
						+ albumupdatetime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return albumupdatetime;
	}

	/**
	 * 获取服务器头像时间
	 * 
	 * @param userid
	 * @return
	 */
	public int getSerAlbumUpdateTime(int userid) {
		// Server avatar time as last written by saveSerAlbumUpdateTime, updateEmployee or
		// updateAlbumList; 0 when missing.
		int albumupdatetime = 0;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(
				"select username, seralbumupdatetime from im_user where user_id=?",
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			albumupdatetime = cursor.getInt(1);
			Log.i(TAG, "用户" + cursor.getString(0) + "的服务器头像时间戳"
					+ albumupdatetime);
		}
		cursor.close();
		return albumupdatetime;
	}
	
	/**
	 * Stores the local avatar time; the update count decides whether observers are told.
	 */
	public void saveAlbumUpdateTime(int userid, int time) {
		ContentValues values = new ContentValues();
		values.put("albumupdatetime", time);
		SQLiteDatabase writableDatabase = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		String[] ss = new String[] { String.valueOf(userid) };
		int i = 0;
		if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
			i = writableDatabase.update("im_user", values, "user_id=?", ss);
		} else {
			i = NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "im_user", values,
					"user_id=?", ss);
		}
		// CONTENT_URI_ALBUM observers are notified only when a row was updated, so an unknown user
		// id triggers no refresh.
		if (i > 0) {
			Log.i(TAG, "成功保存本地时间戳" + time);
			mContext.getContentResolver().notifyChange(
					Contact.Contacts.CONTENT_URI_ALBUM, null);
		} else {
			Log.i(TAG, "保存本地时间戳失败" + time);
		}
	}
	/**
	 * Stores the server avatar time; unlike the local version it sends no change notification.
	 */
	public void saveSerAlbumUpdateTime(int userid, int time) {
		ContentValues values = new ContentValues();
		values.put("seralbumupdatetime", time);
		SQLiteDatabase writableDatabase = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		String[] ss = new String[] { String.valueOf(userid) };
		int i = 0;
		if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
			i = writableDatabase.update("im_user", values, "user_id=?", ss);
		} else {
			i = NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "im_user", values,
					"user_id=?", ss);
		}
		if (i > 0) {
			Log.i(TAG, "成功保存服务器时间戳" + time);
		} else {
			Log.i(TAG, "保存服务器时间戳失败" + time);
		}
	}

	/**
	 * 获取用户本地头像路径
	 * 
	 * @param userid
	 * @return
	 */
	public String getUserLocalAlbum(String userid) {
		// The id is passed as text; returns "" for an unknown user, or null when the column is
		// NULL.
		String localAlbum = "";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(
				"select localalbum from im_user where user_id=?",
				new String[] { userid });
		if (cursor.moveToFirst()) {
			localAlbum = cursor.getString(0);
		}
		cursor.close();
		return localAlbum;
	}

	/**
	 * Thumbnail flag set by saveEmployeeAlbum and updateContactAlbum, and reset to 0 by
	 * updateAlbumList; 0 for an unknown user.
	 */
	public int getUserAlbumThumbnail(int userid) {
		int thumbnail = 0;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(
				"select thumbnail from im_user where user_id=?",
				new String[] { String.valueOf(userid) });
		if (cursor.moveToFirst()) {
			thumbnail = cursor.getInt(0);
		}
		cursor.close();
		return thumbnail;
	}

	/**
	 * 获取用户服务器头像路径
	 * 
	 * @param userid
	 * @return
	 */
	public String getUserRemoteAlbum(String userid) {
		// Server album path stored by updateContactAlbum and updateEmployee; "" for an unknown
		// user.
		String localAlbum = "";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery("select album from im_user where user_id=?",
				new String[] { userid });
		if (cursor.moveToFirst()) {
			localAlbum = cursor.getString(0);
		}
		cursor.close();
		return localAlbum;
	}

	/**
	 * 更新Employee
	 * 
	 * @param employee
	 */
	public void updateEmployee(Employee employee) {
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		// Existence check that decides between the update and insert paths below.
		Cursor cursor = db.rawQuery(
				"select  username from im_user where user_id="
						+ employee.getUserid(), null);
		if (cursor.moveToFirst()) {
			// The value read here is discarded; only the fact that a row exists matters.
			cursor.getString(0);
			// Updating with ContentValues changes only these columns, so localalbum,
			// albumupdatetime, pinyin and hide_type keep their stored values.
			ContentValues values = new ContentValues();
			values.put("username", employee.getUsername());
			values.put("enterpriseid", employee.getEnterpriseid());
			values.put("email", employee.getEmail());
			values.put("usercode", employee.getUsercode());
			values.put("tel", employee.getTel());
			values.put("phone", employee.getPhone());
			values.put("position", employee.getPosition());
			values.put("sign", employee.getSign());
			values.put("album", employee.getAlbum());
			values.put("seralbumupdatetime", employee.getAlbumUpdateTime());
			values.put("sex", employee.getSex());
			values.put("housetel", employee.getHometel());
			values.put("emergencytel", employee.getEmergencytel());
			values.put("initialize", employee.getInitialize());
			values.put("username_en", employee.getUsernameEn());
			values.put("fax", employee.getFax());
			values.put("address", employee.getAddress());
			SQLiteDatabase writableDatabase = helper
					.getWritableDatabase("YOUR_DATABASE_KEY");
			String[] ss = new String[] { String.valueOf(employee.getUserid()) };
			if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
				writableDatabase
						.update("im_user", values, "user_id=?", ss);
			} else {
				NBSSQLiteInstrumentation.update(
						(android.database.sqlite.SQLiteDatabase) (Object) writableDatabase, "im_user", values,
						"user_id=?", ss);
			}
		} else {
			// New users are inserted with the same fields plus user_id; the columns not listed get
			// their defaults.
			ContentValues values = new ContentValues();
			values.put("user_id", employee.getUserid());
			values.put("username", employee.getUsername());
			values.put("enterpriseid", employee.getEnterpriseid());
			values.put("email", employee.getEmail());
			values.put("usercode", employee.getUsercode());
			values.put("tel", employee.getTel());
			values.put("phone", employee.getPhone());
			values.put("position", employee.getPosition());
			values.put("sign", employee.getSign());
			values.put("album", employee.getAlbum());
			values.put("seralbumupdatetime", employee.getAlbumUpdateTime());
			values.put("sex", employee.getSex());
			values.put("housetel", employee.getHometel());
			values.put("emergencytel", employee.getEmergencytel());
			values.put("initialize", employee.getInitialize());
			values.put("username_en", employee.getUsernameEn());
			values.put("fax", employee.getFax());
			values.put("address", employee.getAddress());
			SQLiteDatabase writableDatabase = helper
					.getWritableDatabase("YOUR_DATABASE_KEY");
			if (!((Object) writableDatabase instanceof android.database.sqlite.SQLiteDatabase)) {
				writableDatabase.insert("im_user", null, values);
			} else {
				NBSSQLiteInstrumentation.insert((android.database.sqlite.SQLiteDatabase) (Object) writableDatabase,
						"im_user", null, values);
			}
		}
		// Renames the one-to-one chat (chattype 0) whose chatid equals this user id, so
		// conversation titles follow the new name. This runs on both paths.
		String upateChatTitleSql = "update im_chat set  subject=? where chattype=0 and chatid=?";
		helper.getWritableDatabase("YOUR_DATABASE_KEY").execSQL(
				upateChatTitleSql,
				new String[] { String.valueOf(employee.getUsername()),
						String.valueOf(employee.getUserid()) });
		cursor.close();
	}

	/**
	 * 批量保存Employees
	 * 
	 * @param employees
	 */
	public void saveEmployees(List<UserShortInfo> employees,
			int enterpriseid, int mUserId, int timespan,
			PinyinHelper pinyinHelper) {
		// Applies a user sync batch in one transaction, and the finally block ends it whether or
		// not the loop throws, so a failure part-way rolls the whole batch back.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		db.beginTransaction();
		try {
		Iterator<UserShortInfo> iterator = employees.iterator();
		String pinyin = "";
		while (iterator.hasNext()) {
			UserShortInfo employee = iterator.next();
			int type = employee.getUpdatetype();
			// The signed-in user's own row is only given fresh pinyin; name, tel and other fields
			// are not touched by the sync.
			if (mUserId == employee.getUserid()) { // 本人只更新拼音
				// A PinyinHelper is created on first need and then reused for the rest of the
				// batch.
				if (pinyinHelper == null) {
					pinyinHelper = new PinyinHelper();
				}
				pinyin = pinyinHelper.getPinYin(employee.getUsername());
				db.execSQL("update im_user set pinyin=? where user_id=?",
						new Object[] { pinyin.toLowerCase(),
								employee.getUserid() });

			} else {
				// Deletes apply only when timespan > 0. Example: type 3 with timespan 0 falls
				// through to the last branch and writes the user again with name, sex and pinyin.
				if (type == 3 && timespan > 0) { // 删除
					// Favourites pointing at the user are removed before the user row itself.
					String contactSql = String.format(
							"delete from im_favorite where user_id=%d",
							employee.getUserid());
					if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
						db.execSQL(contactSql);
					} else {
						NBSSQLiteInstrumentation.execSQL(
								(android.database.sqlite.SQLiteDatabase) (Object) db, contactSql);
					}
					String userSql = String.format(
							"delete from im_user where user_id=%d",
							employee.getUserid());
					if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
						db.execSQL(userSql);
					} else {
						NBSSQLiteInstrumentation.execSQL(
								(android.database.sqlite.SQLiteDatabase) (Object) db, userSql);
					}

				} else if (type == 2 && timespan > 0) { // 废弃
					// 读取已有字段数据后再写入
					String userSelect = "select usercode,tel,phone,email,sign,album,position,localalbum,housetel,emergencytel,username,pinyin from im_user where user_id=?";
					// Empty defaults are used when the user has no row yet; then the name
					// comparison below differs, so pinyin is computed.
					String username = "", usercode = "", tel = "", phone = "", email = "", sign = "", album = "", position = "", localalbum = "", housetel = "", emergencytel = "";
					String oldpinyin = null;
					Cursor cursor = db.rawQuery(userSelect,
							new String[] { String.valueOf(employee.getUserid()) });
					if (cursor.moveToFirst()) {
						usercode = cursor.getString(0);
						tel = cursor.getString(1);
						phone = cursor.getString(2);
						email = cursor.getString(3);
						sign = cursor.getString(4);
						album = cursor.getString(5);
						position = cursor.getString(6);
						localalbum = cursor.getString(7);
						housetel = cursor.getString(8);
						emergencytel = cursor.getString(9);
						username = cursor.getString(10);
						oldpinyin = cursor.getString(11);
					}
					cursor.close();
					pinyin = oldpinyin;
					// Pinyin is recomputed only when the name changed or no pinyin was stored,
					// which avoids converting every unchanged name.
					if (!username.equals(employee.getUsername()) || pinyin == null) {
						if (pinyinHelper == null) {
							pinyinHelper = new PinyinHelper();
						}
						pinyin = pinyinHelper.getPinYin(employee.getUsername());
					}
					Object[] parames = new Object[] { employee.getUserid(),
							employee.getUsername(), enterpriseid,
							employee.getSex(), usercode, tel, phone, email,
							sign, album, position, localalbum,
							pinyin.toLowerCase(), housetel, emergencytel };
					// REPLACE rewrites the row with the detail fields just read back, but columns
					// outside this list, such as initialize, hide_type and the album times, take
					// their defaults.
					db.execSQL(
							"replace into im_user(user_id,username,enterpriseid,sex,usercode,tel,phone,email,sign,album,position,localalbum,pinyin,housetel,emergencytel) "
									+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							parames);
				} else {
					if (pinyinHelper == null) {
						pinyinHelper = new PinyinHelper();
					}
					// Fresh rows from a full sync carry only id, name, company, sex and lower-case
					// pinyin; the detail fields come from later calls such as updateEmployee.
					pinyin = pinyinHelper.getPinYin(employee.getUsername());
					Object[] parames = new Object[] { employee.getUserid(),
							employee.getUsername(), enterpriseid,
							employee.getSex(), pinyin.toLowerCase() };
					db.execSQL(
							"replace into im_user(user_id,username,enterpriseid,sex,pinyin) values(?,?,?,?,?)",
							parames);
				}
			}
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateUserCode() {
		// Fills blank or NULL usercodes from im_dept_user. As a scalar subquery, the first value
		// is used if several differ, and a user with no link gets NULL.
		String updateSql = "update im_user  set usercode = (select distinct usercode from im_dept_user where im_user.user_id = user_id) where usercode='' or usercode is null";
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
			db.execSQL(updateSql);
		} else {
			NBSSQLiteInstrumentation
					.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, updateSql);
		}
	}

	/**
	 * 是否需要更新用户信息(initialize为0时需要更新)
	 * 
	 * @param userid
	 * @return
	 */
	public boolean isUpdateUserInfo(int userid) {
		// True only when the user's row exists with initialize 0; a missing user gives false.
		String sql = "select initialize from im_user where user_id=?";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(userid) });
		boolean isUpdate = false;
		if (cursor.moveToFirst()) {
			int state = cursor.getInt(0);
			Log.i(TAG, "initialize=" + state);
			if (state == 0) {
				isUpdate = true;
			}
		}
		cursor.close();
		return isUpdate;
	}

	/**
	 * 检索联系人
	 */
	public ArrayList<UserShortInfo> searchContacts(String rankid, String workid, String regionid){
		ArrayList<UserShortInfo> list = new ArrayList<UserShortInfo>();
		// Each filter is a comma-separated id list placed directly inside IN(...), for example
		// "3,5". A null or empty filter is left out, so with all three empty every linked user is
		// returned.
		String selectSql = "select distinct  b.user_id, username,sex from im_dept_user a,im_user b  where a.user_id=b.user_id";
		if(!TextUtils.isEmpty(rankid))
			selectSql+=" and rank_id in("+rankid+")";
		if(!TextUtils.isEmpty(workid))
			selectSql+=" and work_id in("+workid+")";
		if(!TextUtils.isEmpty(regionid))
			selectSql+=" and region_id in("+regionid+")";

		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(selectSql,null);
		while(cursor.moveToNext()){
			int userid = cursor.getInt(0);
			String username = cursor.getString(1);
			int sex = cursor.getInt(2);
			UserShortInfo userInfo = new UserShortInfo(userid, username, sex, 0);
			list.add(userInfo);
		}
		cursor.close();
		return list;
	}

	public void searchmember(int contaiorg, String searchStr,
			ArrayList<DeptElement> searchList) {
		// Runs a contains-style search (prefix "%", at most 100 rows) into a scratch list, then
		// merges into searchList.
		ArrayList<DeptElement> searchListFst = new ArrayList<DeptElement>();
		SearchMemberWithPrefix(contaiorg, searchStr, searchListFst, "%",100);
		searchListFst.size();
		int i0=0, j0=0;
		int count0 = searchListFst.size();
		int count = searchList.size();	
		// Adds each hit whose id is not already in searchList; count is fixed before the loop, so
		// hits added here are not compared with each other.
		for(i0=0; i0<count0; i0++) {
			for (j0=0; j0<count; j0++)	{
				if (searchListFst.get(i0).getId()
						== searchList.get(j0).getId())
					break;
			}
			// j0 reaching count means the inner loop found no element with the same id.
			if (j0 >= count) {
				searchList.add(searchListFst.get(i0));
			}			
		}
	}

	public int SearchMemberWithPrefix(int contaiorg, String searchStr,
			ArrayList<DeptElement> searchList, String prefix, int limitcount) {
		DBLog.write_V39_Mesage("搜索开始");
		int lRet = 0;
		// A non-positive limit returns 0 without querying.
		if (limitcount<=0) {
			return lRet;
		}
		// The pattern is prefix + lower-cased trimmed text + "%". Example: prefix "%" and " Li"
		// gives "%li%"; ASCII LIKE in SQLite ignores case.
		String prefixStr =  searchStr.toLowerCase().trim();
		String[] args = { prefix + prefixStr + "%" };
		String selectSql = "select user_id,username,sex,usercode,hide_type," +
				"username_en,usercode from im_user where 1=1 and hide_type<>1";
		// contaiorg picks the column: 1 usercode, 2 pinyin, 3 username, 4 username_en; any other
		// value returns 0 before querying.
		if (contaiorg == 1) { //工号
			selectSql += " and usercode like ? ";
		}else if (contaiorg == 2) { //拼音检索
			selectSql += " and pinyin like ? ";
		} else if (contaiorg == 3) { // 按姓名搜索
			selectSql += " and username like ? ";
		} else if (contaiorg == 4) { // 按英文名搜索
			selectSql += " and username_en like ? ";
		}else {
			return lRet;
		}
		// limitcount is an int appended as LIMIT, and results come ordered by usercode.
		selectSql += "  order by usercode";
		selectSql += "  limit "+limitcount;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(selectSql, args);
		int userid;
		String username;
		int sex, hidetype = 0;
		String username_en;
		DeptElement deptElement;
		int currentLang = ECloudApp.getAppInstance().GetCurrnetLang();
		while (cursor.moveToNext()) {
			userid = cursor.getInt(0);
			username = cursor.getString(1);
			sex = cursor.getInt(2);
			hidetype = cursor.getInt(4);
			username_en = cursor.getString(5);
			// Non-zero language shows username_en, or usercode when it is empty.
			if(currentLang != 0){
				if(username_en != null && username_en.length()>0){
					username=username_en;
				}else{
					username=cursor.getString(6);
				}
			}
			
			deptElement = new DeptElement(userid, username,
					1, 0, null);

			// 用所在部门的隐藏类型覆盖
			String[] selectionArgs2= {""+userid};
			String selectSql2 = "select deptid from im_dept_user where dimission = 0 and user_id=?";
			SQLiteDatabase db2 = helper.getReadableDatabase("YOUR_DATABASE_KEY");
			Cursor cursor2 = db2.rawQuery(selectSql2, selectionArgs2);
			if(cursor2.moveToNext()){
				int deptid=cursor2.getInt(0);
				String[] selectionArgs3 = {""+deptid};
				String selectSql3 = "select hide_type from im_dept where deptid=?";
				SQLiteDatabase db3 = helper.getReadableDatabase("YOUR_DATABASE_KEY");
				Cursor cursor3 = db3.rawQuery(selectSql3, selectionArgs3);
				if(cursor3.moveToNext()){
					hidetype = cursor3.getInt(0);
				}
				cursor3.close();	
			}
			cursor2.close();	
			deptElement.setSex(sex);
			deptElement.setHideType(hidetype);
			// Only hide types 1 and 2 are added. Example: a user with hide_type 0 in a department
			// with hide_type 2 is added; in a department with hide_type 0 the user is skipped.
			if (hidetype == 2 || hidetype == 1)
				searchList.add(deptElement);
			
			// The return value counts every row read, including users skipped by the hide check,
			// so it can exceed the number added.
			lRet++;
		}
		cursor.close();
		DBLog.write_V39_Mesage("搜索结束");
		return lRet;
	}
	
	public void searchdept(String searchStr,
			int companyid, ArrayList<DeptInfo> searchList) {
		// Collects names that start with the text first ("Sales%"), then names containing it after
		// at least one character ("%_Sales%"), so starts-with matches come first.
		SearchDeptWithPrefix(searchStr,companyid, searchList, "");

		ArrayList<DeptInfo> searchListSec = new ArrayList<DeptInfo>();
		SearchDeptWithPrefix(searchStr, companyid, searchListSec, "%_");
		int i=0, j=0;
		int count = searchList.size();	
		int count1 = searchListSec.size();
		// Second-pass hits are appended only when their deptid is not already in searchList.
		for(i=0; i<count1; i++) {
			for (j=0; j<count; j++)	{
				if (searchListSec.get(i).getDeptid()
						== searchList.get(j).getDeptid())
					break;
			}
			if (j >= count) {
				searchList.add(searchListSec.get(i));
			}			
		}
	}

	public void SearchDeptWithPrefix(String searchStr, int companyid,
			ArrayList<DeptInfo> searchList, String prefix) {
		// Unlike the member search, the text is only trimmed, not lower-cased.
		String prefixStr = searchStr.trim();
		String input[] = { prefix + prefixStr + "%" };

		// companyid is an int concatenated into the SQL; results are sorted by sequence, then
		// parentid.
		String sql = "select deptid,deptname,parentid,tel from im_dept where"
				+ " deptname like ? " + " and  enterpriseid=" + companyid
				+ " order by  sequence,parentid";
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql, input);
		int deptid, parentid;
		String deptname, depttel;
		DeptInfo dept;

		while (cursor.moveToNext()) {
			deptid = cursor.getInt(0);
			deptname = cursor.getString(1);
			parentid = cursor.getInt(2);
			depttel = cursor.getString(3);

			dept = new DeptInfo();
			dept.setDeptid(deptid);
			dept.setDeptname(deptname);
			dept.setParentid(parentid);
			dept.setDeptphone(depttel);
			searchList.add(dept);
		}
		cursor.close();
	}
	/**
	 * 判断用户是否存在
	 */
	public boolean isExitUser(int userid) {
		boolean userExsit = true;
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// count(*) returns one row even for an unknown id, so the existence test depends on the
		// count value.
		Cursor cursor = db.rawQuery("select count(*) from im_user where user_id=?",
				new String[] { String.valueOf(userid) });
		int count=0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		if(count == 0)
			userExsit = false;
		return userExsit;
	}

	public void updateEmployees(ArrayList<ChangeEmployee> employees) {
		// Handles server change notices in one transaction: type 3 removes the user from
		// favourites, type 2 marks the user for refresh with initialize 2.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		db.beginTransaction();
		Iterator<ChangeEmployee> iterator = employees.iterator();
		String DELETE_CONTACT_SQL = "delete from im_favorite where user_id=?";
		String INITIALIZE_USER_SQL = "update im_user set initialize = 2 where user_id =?";
		// One-element parameter array reused for every statement; only the user id changes.
		Object[] parames = new Object[1];
		int userid = ECloudApp.getAppInstance().getLoginInfo().getUserid();
		while (iterator.hasNext()) {
			ChangeEmployee employee = iterator.next();
			parames[0] = employee.getUserid();
			if (employee.getUpdateType() == 3) { // 删除
				db.execSQL(DELETE_CONTACT_SQL, parames);
			} else if (employee.getUpdateType() == 2) { // 废弃
				// 本人信息不在此置废
				if(employee.getUserid() != userid){
				db.execSQL(INITIALIZE_USER_SQL, parames);
				}
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 加载已有头像数据
	 * @param list
	 */
	public void loadAlbumList(ArrayList<Integer> list){
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// Collects users whose local avatar time is non-zero.
		Cursor cursor = db.rawQuery("select user_id from im_user where ALBUMUPDATETIME != 0", null);
		while(cursor.moveToNext()){
			list.add(cursor.getInt(0));
		}
		cursor.close();
	}

	/**
	 * 更新头像列表
	 *
	 * @param changeLists
	 * @param ctimestamp
	 */
	public void updateAlbumList(HashMap<Integer, Integer> changeLists, int ctimestamp) {
		// Records the server avatar time for each changed user in one transaction.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		db.beginTransaction();
		String DELETE_DEPTUSER_SQL = "update im_user set thumbnail = 0, seralbumupdatetime = ? where user_id =?";
		String UPDATE_DEPTUSER_SQL = "update im_user set seralbumupdatetime = ? where user_id =?";
		Object[] parames = new Object[2];
		Iterator<Map.Entry<Integer, Integer>> it = changeLists.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer, Integer> entry = it.next();
			int userid = entry.getKey();
			int changeType = entry.getValue();
			parames[0] = ctimestamp;
			parames[1] = userid;
			// Change type 3 also clears the thumbnail flag; any other type only updates
			// seralbumupdatetime. In both cases albumupdatetime is left as it was.
			if(changeType == 3){
				db.execSQL(DELETE_DEPTUSER_SQL, parames);
			}else{
				db.execSQL(UPDATE_DEPTUSER_SQL, parames);
				Log.i(TAG, "头像更新===userid:"+ userid+"-----changeType:"+changeType +"-----time="+ ctimestamp);
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 保存人员部门
	 */
	public void saveUserDepts(ArrayList<UserDept> userDepts) {
		// Applies department-membership changes in one transaction.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		db.beginTransaction();
		Iterator<UserDept> iterator = userDepts.iterator();
		while (iterator.hasNext()) {
			UserDept item = iterator.next();
			// Update type 1 writes the link with REPLACE; any other type deletes the link for that
			// department and user pair.
			if (item.getUpdatetype() == 1) {
				// The SQL is built with String.format, so the usercode's single quotes are
				// doubled; a null usercode becomes the text "null" through String.valueOf. rank_id
				// and dimission are not in this list and take their defaults on replace.
				String sql = String.format(
						"replace into im_dept_user(deptid,user_id,usercode) values(%d,%d,'%s')",
						item.getDeptid(), item.getUserid(),
						String.valueOf(item.getUsercode()).replace("'", "''"));
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					db.execSQL(sql);
				}else{
					NBSSQLiteInstrumentation.execSQL(
							(android.database.sqlite.SQLiteDatabase) (Object) db, sql);
				}
			} else {
				String sql = String.format(
						"delete from im_dept_user where deptid=%d and user_id=%d",
						item.getDeptid(), item.getUserid());
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					db.execSQL(sql);
				}else{
					NBSSQLiteInstrumentation.execSQL(
							(android.database.sqlite.SQLiteDatabase) (Object) db, sql);
				}
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 保存个人群组
	 * 
	 * @param userid
	 *            保存人
	 * @param groupid
	 *            群组id
	 * @param groupname
	 *            群组名称
	 */
	public void saveCommongroup(int userid, String groupid, String groupname) {
		SQLiteDatabase db = null;
		ContentValues values = null;
		// Checks for an existing row for this group and owner, using the trimmed group id.
		Cursor cursor = helper.getReadableDatabase("YOUR_DATABASE_KEY").query(
				"im_cgroup",
				null,
				"groupid=? and userid=?",
				new String[] { groupid.trim(), String.valueOf(userid) }, null, null,
				null);
		int count = cursor.getCount();
		cursor.close();
		// Inserts only when nothing matched. grouptag 1 is what loadFreqGroup and loadCGroup
		// filter on.
		if (count <= 0) {
			db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
			values = new ContentValues();
			values.put("groupid", groupid);
			values.put("groupname", groupname);
			values.put("userid", userid);
			values.put("grouptag", 1);

			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.insert("im_cgroup", "groupid", values);
			}else{
				NBSSQLiteInstrumentation.insert(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup", "groupid", values);
			}
		}

	}

	/**
	 * 添加个人群组成员
	 * 
	 * @param groupid
	 *            群组索引id
	 * @param userid
	 *            成员id
	 */
	public void addCGroupMember(String groupid, int userid) {
		SQLiteDatabase db = null;
		ContentValues values = null;
		// No duplicate check: calling this twice for the same pair inserts two member rows.
		db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		values = new ContentValues();
		values.put("groupid", groupid);
		values.put("userid", userid);
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.insert("im_cgroup_member", "groupid", values);
		}else{
			NBSSQLiteInstrumentation.insert(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup_member", "groupid", values);
		}
	}

	/**
	 * 删除个人群组成员
	 * 
	 * @param groupid
	 *            群组索引id
	 * @param userid
	 *            成员id
	 */
	public void deleteCGroupMember(String groupid, int userid) {
		// Removes the member row matching both ids; an unknown pair removes nothing.
		SQLiteDatabase db = null;
		db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.delete("im_cgroup_member", "groupid = ? and userid = ?",
					new String[] { groupid, String.valueOf(userid) });
		}else{
			NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup_member", "groupid = ? and userid = ?",
					new String[] { groupid, String.valueOf(userid) });
		}
	}

	/**
	 * 获取个人群组索引id
	 * 
	 * @param groupid
	 *            群组id
	 * @param userid
	 *            保存者id
	 * @return
	 */
	public String getCGroupIndexID(String groupid, int userid) {
		System.out.println("groupid=" + groupid + "=======userid=" + userid);
		String index = "";
		// Returns the _id of the last row matched, or "" when the group is not saved for this
		// user.
		Cursor cursor = helper.getReadableDatabase("YOUR_DATABASE_KEY").query(
				"im_cgroup",
				null,
				"groupid=? and userid=?",
				new String[] { groupid.trim(), String.valueOf(userid) }, null, null,
				null);
		while (cursor.moveToNext()) {
			index = cursor.getString(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return index;
	}

	/**
	 * 修改个人群组名称
	 * 
	 * @param userid
	 * @param groupid
	 * @param groupname
	 */
	public boolean updateCommonGroupName(int userid, String groupid,
			String groupname) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		ContentValues values = new ContentValues();
		values.put("groupname", groupname);
		long count;
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			count =  db.update("im_cgroup", values, "groupid=? and userid=?",
					new String[] { groupid.trim(), String.valueOf(userid) });
		}else{
			count = NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup", values, "groupid=? and userid=?",
					new String[] { groupid.trim(), String.valueOf(userid) });
		}
		// Notifies CONTENT_URI observers only when at least one row was renamed, and the boolean
		// reports the same condition.
		if(count > 0){
			isSuccess = true;
			mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
		}
		return isSuccess;
	}

	/**
	 * 新建固定组
	 * 
	 * @param creatId
	 * @param creatTime
	 */
	public void createFixedGroup(int creatId, String groupId, String groupName,
			String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList) {
		// Resets the group from scratch: deletes the header and all member rows, inserts a new
		// header, then inserts each member. None of this runs inside a transaction.
		long resInsert = 0;
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.delete("im_fgroup", "groupid=?",
					new String[] { groupId });
		}else{
			NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup", "groupid=?",
					new String[] { groupId });
		}
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.delete("im_fgroup_member", "groupid=?",
					new String[] { groupId });
		}else{
			NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member", "groupid=?",
					new String[] { groupId });
		}
		ContentValues values = new ContentValues();
		// At creation the name and notice change fields both record the creator and creation time.
		values.put("createrid", creatId);
		values.put("groupid", groupId);
		values.put("groupname", groupName);
		values.put("namechangeid", creatId);
		values.put("namechangetime", creatTime);
		values.put("groupnotice", groupNotice);
		values.put("noticechangeid", creatId);
		values.put("noticechangetime", creatTime);
		values.put("grouptime", creatTime);
		values.put("groupusernumber", userNum);
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			resInsert = db.insert("im_fgroup", null,
					values);
		}else{
			resInsert = NBSSQLiteInstrumentation.insert(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup", null, values);
		}
		Log.i(TAG, "createFixedGroup插入记录="+resInsert);
		values.clear();
		// Each map needs the keys "userid" and "usertype"; a missing key throws
		// NullPointerException when unboxed to int.
		for(HashMap<String, Integer> map : userList){
			int userId = map.get("userid");
			int userType = map.get("usertype");
			// The per-member delete before each insert keeps one row per user even if userList
			// repeats an id.
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.delete("im_fgroup_member", "groupid=? and userid=?", new String[]{groupId, String.valueOf(userId)});
			}else{
				NBSSQLiteInstrumentation.delete(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member", "groupid=? and userid=?",
						new String[]{groupId, String.valueOf(userId)});
			}
			values.put("groupid", groupId);
			values.put("userid", userId);
			values.put("usertype", userType);
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.insert("im_fgroup_member", null, values);
			}else{
				NBSSQLiteInstrumentation.insert(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member", null, values);
			}
			values.clear();
		}
	}

	/**
	 * 新建固定组(群组信息只在首次写入，成员逐个写入)
	 *
	 * @param creatId
	 * @param creatTime
	 */
	public void createSuperFixedGroup(int creatId, String groupId, String groupName,
			String groupNotice, int creatTime, int userNum, ArrayList<HashMap<String, Integer>> userList, int totalPage,  int currentPage) {
		// Paged version of createFixedGroup: the header and member reset happen on the first page
		// only, and later pages only add members.
		long resInsert = 0;
		ContentValues values;
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");

		// superGroupList on the application records the groups already reset in this process, so a
		// group id found there skips the delete and header insert.
		if(!ECloudApp.getAppInstance().superGroupList.contains(groupId)){
			// Header reset and insert share one transaction so other readers see either the old
			// group or the new header.
			db.beginTransaction();
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.delete("im_fgroup", "groupid=?",
						new String[] { groupId });
			}else{
				NBSSQLiteInstrumentation.delete(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup", "groupid=?",
						new String[] { groupId });
			}
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.delete("im_fgroup_member", "groupid=?",
						new String[] { groupId });
			}else{
				NBSSQLiteInstrumentation.delete(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member", "groupid=?",
						new String[] { groupId });
			}

			values = new ContentValues();
			values.put("createrid", creatId);
			values.put("groupid", groupId);
			values.put("groupname", groupName);
			values.put("namechangeid", creatId);
			values.put("namechangetime", creatTime);
			values.put("groupnotice", groupNotice);
			values.put("noticechangeid", creatId);
			values.put("noticechangetime", creatTime);
			values.put("grouptime", creatTime);
			values.put("groupusernumber", userNum);

			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.insert("im_fgroup", null, values);
			}else{
				NBSSQLiteInstrumentation.insert(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup", null, values);
			}
			values.clear();
			DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() delete group");
			db.setTransactionSuccessful();
			db.endTransaction();

			// The id is added only after the commit, so the next page for this group goes straight
			// to the member loop.
			ECloudApp.getAppInstance().superGroupList.add(groupId);
		}

		DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() groupName:"+groupName+", total member:"+userNum
				+", userList size:"+userList.size());
		for(HashMap<String, Integer> map : userList){
			int userId = map.get("userid");
			int userType = map.get("usertype");
			// Each member gets its own short transaction wrapping delete plus insert.
			db.beginTransaction();
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.delete("im_fgroup_member", "groupid=? and userid = ?", new String[]{groupId, ""+userId});
			}else{
				NBSSQLiteInstrumentation.delete(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member", "groupid=? and userid = ?",
						new String[]{groupId, ""+userId});
			}
			values = new ContentValues();
			values.put("groupid", groupId);
			values.put("userid", userId);
			values.put("usertype", userType);
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				resInsert = db.insert("im_fgroup_member", null, values);
			}else{
				resInsert = NBSSQLiteInstrumentation.insert(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member", null, values);
			}
			values.clear();
			db.setTransactionSuccessful();
			db.endTransaction();

			// insert returns -1 on failure, which is logged with the group name and user id.
			if(resInsert <= 0){
				DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() insert fail groupName:"+groupName+", userid:"+userId);
			}
		}
	}

	/**
	 * 删除固定组
	 * 
	 * @param deleteId
	 * @param deleteTime
	 * @param groupId
	 */
	public void deleteFixedGroup(int deleteId, int deleteTime, String groupId) {
		// Removes only the header row; member rows in im_fgroup_member stay. loadFixGroup and
		// loadCGroup list groups from im_fgroup, so the group no longer appears.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.delete("im_fgroup", "groupid=?",
					new String[] { groupId });
		}else{
			NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup", "groupid=?",
					new String[] { groupId });
		}
	}

	/**
	 * 修改固定组名称或公告
	 * 
	 * @param modiftId
	 * @param modiftTime
	 */
	public void updateFixedGroup(int modiftId, int modiftTime, String groupId,
			String groupName, String groupNotice) {
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		long resInsert = 0;
		ContentValues values = new ContentValues();
		// A non-null name takes priority: when both arguments are given, only the name and its
		// change fields are written.
		if (groupName != null) {
			values.put("groupname", groupName);
			values.put("namechangeid", modiftId);
			values.put("namechangetime", modiftTime);
		} else if (groupNotice != null) {
			values.put("groupnotice", groupNotice);
			values.put("noticechangeid", modiftId);
			values.put("noticechangetime", modiftTime);
		}
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			resInsert = db.update("im_fgroup", values, "groupid=?",
					new String[] { groupId });
		}else{
			resInsert = NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup", values, "groupid=?",
					new String[] { groupId });
		}
		Log.i(TAG, "updateFixedGroup更新固定组=" + resInsert);
	}

	/**
	 * 修改固定组成员
	 * 
	 * @param modiftId
	 * @param operType
	 * @param modiftTime
	 * @param groupId
	 * @param userNum
	 * @param userList
	 */
	public void changeFixedGroupMember(int modiftId, int modiftTime,
			int operType, String groupId, int userNum,
			ArrayList<HashMap<String, Integer>> userList) {
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		long resInsert = 0;
		int delteRes;
		ContentValues values = new ContentValues();
		// operType 0 adds or replaces members, 1 removes them, 2 updates their usertype; other
		// values change nothing.
		switch (operType) {
		case 0:
			for (HashMap<String, Integer> map : userList) {
				int userId = map.get("userid");
				int userType = map.get("usertype");
				// Deleting first makes re-adding an existing member a replacement instead of a
				// duplicate row.
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					db.delete("im_fgroup_member", "groupid=? and userid=?",
							new String[] { groupId, String.valueOf(userId) });
				}else{
					NBSSQLiteInstrumentation.delete(
							(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member", "groupid=? and userid=?",
							new String[] { groupId, String.valueOf(userId) });
				}

				values.put("groupid", groupId);
				values.put("userid", userId);
				values.put("usertype", userType);
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					resInsert = db.insert("im_fgroup_member", null, values);
				}else{
					resInsert = NBSSQLiteInstrumentation.insert(
							(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member", null, values);
				}
				Log.i(TAG, "changeFixedGroupMember插入成员记录=" + resInsert);
				values.clear();
			}
			break;
		case 1:
			// Only "userid" is read from each map for removal.
			for (HashMap<String, Integer> map : userList) {
				int userId = map.get("userid");
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					delteRes = db.delete("im_fgroup_member",
							"groupid=? and userid=?", new String[] { groupId,
									String.valueOf(userId) });
				}else{
					delteRes = NBSSQLiteInstrumentation.delete(
							(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member",
							"groupid=? and userid=?", new String[] { groupId,
									String.valueOf(userId) });
				}
				Log.i(TAG, "changeFixedGroupMember删除成员记录=" + delteRes);
			}
			break;
		case 2:
			for (HashMap<String, Integer> map : userList) {
				int userId = map.get("userid");
				int userType = map.get("usertype");
				// Update only touches existing member rows; a user who is not yet a member is not
				// added.
				values.put("groupid", groupId);
				values.put("userid", userId);
				values.put("usertype", userType);
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					resInsert = db.update("im_fgroup_member", values,
							"groupid=? and userid=?", new String[] { groupId,
									String.valueOf(userId) });
				}else{
					resInsert = NBSSQLiteInstrumentation.update(
							(android.database.sqlite.SQLiteDatabase) (Object) db, "im_fgroup_member", values,
							"groupid=? and userid=?", new String[] { groupId,
									String.valueOf(userId) });
				}
				Log.i(TAG, "changeFixedGroupMember更新成员记录=" + resInsert);
				values.clear();
			}
			break;
		}
	}

	/**
	 * 保存个人群组及成员
	 * 
	 * @param userid
	 * @param groupid
	 * @param groupname
	 * @param users
	 */
	public void updateVGroup(int userid, String groupid, String groupname,
			int[] users) {
		// Rebuilds the user's personal group: the old im_cgroup row is deleted, and when members
		// are supplied a new row is inserted.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.delete("im_cgroup", "groupid=? and userid=?",
					new String[] { groupid, String.valueOf(userid) });
		}else{
			NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup", "groupid=? and userid=?",
					new String[] { groupid, String.valueOf(userid) });
		}

		// With a null or empty users array, the group is only deleted and nothing is re-created.
		if (users != null && users.length > 0) {
			ContentValues values = new ContentValues();
			values.put("groupid", groupid);
			values.put("groupname", groupname);
			values.put("userid", userid);
			long gid;
			// The new row's _id (gid) is the key the member rows use as their groupid, not the
			// server group id.
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				gid = db.insert("im_cgroup", "groupid", values);
			}else{
				gid = NBSSQLiteInstrumentation.insert(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup", "groupid", values);
			}
			values.clear();
			// The chat whose chatid equals the group id gets the group name as its subject.
			values.put("subject", groupname);
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.update("im_chat", values, "chatid=?",
						new String[] { groupid });
			}else{
				NBSSQLiteInstrumentation.update(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_chat", values, "chatid=?",
						new String[] { groupid });
			}
			values.clear();
			for (int user : users) {
				// Each member row links gid to one user; the ContentValues object is cleared
				// between inserts and reused.
				values.put("groupid", gid);
				values.put("userid", user);
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					db.insert("im_cgroup_member", "groupid", values);
				}else{
					NBSSQLiteInstrumentation.insert(
							(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup_member", "groupid", values);
				}
				 values.clear();
			}
		}
	}

	/**
	 * 删除个人群组及其会话
	 * 
	 * @param index
	 *            索引id
	 * @param groupid
	 *            标识id
	 */
	public void deleteVGroup(String index, String groupid) {
		// Deletes the group row by its local _id and the chat by the server group id, since the
		// two tables are keyed differently.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.delete("im_cgroup", "_id = ? ", new String[] { index });
		}else{
			NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup", "_id = ? ",
					new String[] { index });
		}
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.delete("im_chat", "chatid = ?", new String[] { groupid });
		}else{
			NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_chat", "chatid = ?", new String[] { groupid });
		}
		
	}

	/**
	 * 删除我创建的群组
	 */
	public void deleteGGroup(String index) {
		// Deletes by local _id only; the chat and member rows are left alone.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.delete("im_cgroup", "_id = ? ", new String[] { index });
		}else{
			NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup", "_id = ? ",
					new String[] { index });
		}
	}
	
	/**
	 * 退出我创建的群组
	 * 
	 * @param groupid
	 * @param userid
	 */
	public void deleteGGroup(String groupid, int userid) {
		// Deletes by server group id and owner; the id is trimmed to match how saveCommongroup
		// looks it up.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.delete("im_cgroup", "groupid=? and userid=?",
					new String[] { groupid.trim(), String.valueOf(userid) });
		}else{
			NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup", "groupid=? and userid=?",
					new String[] { groupid.trim(), String.valueOf(userid) });
		}

	}
	/**
	 * 更新讨论组删除状态
	 *
	 * @param groupid
	 * @param userid
	 * @param isdeleted
	 */
	public void updateGroupDeleteStatus(String groupid, int userid, int isdeleted) {
		// Soft delete: only the isdeleted flag changes, so loadFreqGroup still returns the group
		// with that flag as its status.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		ContentValues values = new ContentValues();
		values.put("isdeleted", isdeleted);
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.update("im_cgroup", values, "groupid=? and userid=?",
					new String[] { groupid.trim(), String.valueOf(userid) });
		}else{
			NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_cgroup", values, "groupid=? and userid=?",
					new String[] { groupid.trim(), String.valueOf(userid) });
		}

	}


	/**
	 * 讨论组
	 * 
	 * @param userid
	 */
	public void loadFreqGroup(int userid, ArrayList<GroupElement> cgroupslist) {
		// Lists the user's personal groups whose grouptag is 1 as type-5 elements carrying
		// isdeleted as status.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(
				"select _id,groupid,groupname,isdeleted ,grouptag from im_cgroup where userid=?",
				new String[] { String.valueOf(userid) });
		String id, groupid, groupname;
		int isdeleted, grouptag;
		GroupElement group = null;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
			groupid = cursor.getString(cursor.getColumnIndex("groupid"));
			groupname = cursor.getString(cursor.getColumnIndex("groupname"));
			isdeleted = cursor.getInt(cursor.getColumnIndex("isdeleted"));
			grouptag = cursor.getInt(cursor.getColumnIndex("grouptag"));
			if (grouptag == 1) {
				group = new GroupElement(id, groupname, 5);
				group.setStatus(isdeleted);
				group.setGrouptag(grouptag);
				group.setGroupid(groupid);
				cgroupslist.add(group);
			}
		}
		cursor.close();
	}


	/**
	 * 固定组
	 *
	 * @param userid
	 */
	public void loadFixGroup(int userid, ArrayList<GroupElement> vgroupslist) {
		// Lists fixed groups the given user belongs to, as type-2 elements.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(
				"select _id,groupid,groupname from im_fgroup ", null);
		String id, groupid, groupname;
		GroupElement group = null;
		Cursor cursorCheck;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
			groupid = cursor.getString(cursor.getColumnIndex("groupid"));
			groupname = cursor.getString(cursor.getColumnIndex("groupname"));
			Log.i(TAG, "名字:" + groupname);

			//只显示自己所在的固定组
			cursorCheck = db.rawQuery("select * from im_fgroup_member where groupid = ? and userid = ?", new String[]{groupid, ""+userid});
			if(!cursorCheck.moveToNext()){
				DBLog.writeLoseMesage("OrganizationDAO loadFixGroup current user not in group:"+groupname+", member sum:"+getFixGroupMemberSum(groupid));
				cursorCheck.close();
				continue;
			}
			cursorCheck.close();
			DBLog.writeLoseMesage("OrganizationDAO loadFixGroup member sum:"+getFixGroupMemberSum(groupid));

			group = new GroupElement(id, groupname, 2);
			group.setGroupid(groupid);
			vgroupslist.add(group);
		}
		cursor.close();
	}

	/**
	 * 固定组成员
	 *
	 * @param groupid
	 * @return
	 */
	public ArrayList<DeptElement> loadFixGroupMember(String groupid) {
		ArrayList<DeptElement> employees = new ArrayList<DeptElement>();
		SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
		// Members ordered by pinyin, with no hide or dimission filter; users without an im_user
		// row are left out by the join.
		Cursor cursor = db.rawQuery(
				"select a.user_id,a.username,a.sex,a.sign,a.hide_type,a.username_en,a.usercode from im_user a,im_fgroup_member b where a.user_id=b.userid and b.groupid=? order by a.pinyin",
				new String[] { groupid });
		int currentLang = ECloudApp.getAppInstance().GetCurrnetLang();
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			if (currentLang != 0) {
				// Non-zero language uses username_en, or usercode when the English name is null or
				// empty.
				name = cursor.getString(5) != null && cursor.getString(5).length() > 0 ? cursor.getString(5) : cursor.getString(6);
			}
			DeptElement element = new DeptElement(cursor.getInt(0), name, 1, 0, null);
			element.setSex(cursor.getInt(2));
			element.setElementRemark(cursor.getString(3));
			element.setHideType(cursor.getInt(4));
			employees.add(element);
		}
		cursor.close();
		return employees;
	}

	/**
	 * 获取当前群组成员数
	 *
	 * @param groupId
	 * @return
	 */
	public int getFixGroupMemberSum(String groupId){
		// Counts member rows for the group; 0 if the read fails, and the cursor is closed in
		// finally.
		Cursor cursor = helper.getReadableDatabase("YOUR_DATABASE_KEY").rawQuery("select count(userid) from im_fgroup_member where groupid = ?", new String[]{groupId});
		int sum = 0;
		try{
			if(cursor.moveToNext()){
				sum = cursor.getInt(0);
			}
		}catch (Exception e){

		}finally{
			cursor.close();
		}

		return sum;
	}

	/**
	 * 加载讨论组与固定组
	 * 
	 * @param userid
	 */
	public void loadCGroup(int userid, ArrayList<GroupElement> cgroupslist,
			ArrayList<GroupElement> vgroupslist) {
		// Combines loadFreqGroup with a listing of every fixed group, but without the membership
		// check that loadFixGroup applies.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(
				"select _id,groupid,groupname,isdeleted ,grouptag from im_cgroup where userid=?",
				new String[] { String.valueOf(userid) });
		String id, groupid, groupname;
		int isdeleted, grouptag;
		GroupElement group = null;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
			groupid = cursor.getString(cursor.getColumnIndex("groupid"));
			groupname = cursor.getString(cursor.getColumnIndex("groupname"));
			isdeleted = cursor.getInt(cursor.getColumnIndex("isdeleted"));
			grouptag = cursor.getInt(cursor.getColumnIndex("grouptag"));
			if (grouptag == 1) {
				group = new GroupElement(id, groupname, 5);
				group.setStatus(isdeleted);
				group.setGrouptag(grouptag);
				group.setGroupid(groupid);
				cgroupslist.add(group);
			}
		}
		cursor.close();
		cursor = db.rawQuery("select _id,groupid,groupname from im_fgroup ", null);
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("_id"));
			groupid = cursor.getString(cursor.getColumnIndex("groupid"));
			groupname = cursor.getString(cursor.getColumnIndex("groupname"));
			Log.i(TAG, "名字:" + groupname);
			group = new GroupElement(id, groupname, 2);
			group.setGroupid(groupid);
			vgroupslist.add(group);
		}
		cursor.close();
	}

	/**
	 * 添加用户至收藏
	 * 
	 * @param userid
	 * @param contactid
	 */
	public void add2Favorite(int userid, int contactid) {
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		// Check-then-insert prevents a duplicate favourite for the same owner and contact.
		Cursor cursor = db.rawQuery(
				"select * from im_favorite where ownerid=? and user_id=?",
				new String[] { String.valueOf(userid),
						String.valueOf(contactid) });
		int count = cursor.getCount();
		cursor.close();
		// Observers on CONTENT_URI are notified only when a row was actually inserted.
		if (count == 0) {
			db.execSQL("insert into im_favorite(ownerid,user_id) values(?,?)",
					new Object[] { userid, contactid });
			mContext.getContentResolver().notifyChange(
					Contact.Contacts.CONTENT_URI, null);
		}
	}

	/**
	 * 添加用户至收藏
	 * 
	 * @param userid
	 * @param contacts
	 */
	public void add2Favorite(int userid, HashSet<Integer> contacts) {
		// Batch version: all inserts share one transaction, and CONTENT_URI is notified once at
		// the end even if every contact was already present.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		db.beginTransaction();
		for (int contactid : contacts) {
			Cursor cursor = db.rawQuery(
					"select * from im_favorite where ownerid=? and user_id=?",
					new String[] { String.valueOf(userid),
							String.valueOf(contactid) });
			int count = cursor.getCount();
			if (count == 0) {
				db.execSQL(
						"insert into im_favorite(ownerid,user_id) values(?,?)",
						new Object[] { userid, contactid });
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		mContext.getContentResolver().notifyChange(
				Contact.Contacts.CONTENT_URI, null);
	}

	/**
	 * Adds shared default favourites under ownerid 0; getEmployeesByFavorite shows them to every
	 * owner.
	 */
	public void add2DefaultFavorite(HashSet<Integer> contacts) {
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		db.beginTransaction();
		for (int contactid : contacts) {
			Cursor cursor = db
					.rawQuery(
							"select * from im_favorite where ownerid=0 and user_id=?",
							new String[] { String.valueOf(contactid) });
			int count = cursor.getCount();
			if (count == 0) {
				db.execSQL(
						"insert into im_favorite(ownerid,user_id) values(0,?)",
						new Object[] { contactid });
			}
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		mContext.getContentResolver().notifyChange(
				Contact.Contacts.CONTENT_URI, null);
	}


	/**
	 * 添加部门至收藏
	 * 
	 * @param userid
	 * @param deptid
	 */
	public void add2FavoriteDept(int userid, int deptid) {
		// Same check-then-insert as add2Favorite, but for departments and without a change
		// notification.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db
				.rawQuery(
						"select * from im_favorite_dept where ownerid=? and dept_id=?",
						new String[] { String.valueOf(userid),
								String.valueOf(deptid) });
		int count = cursor.getCount();
		cursor.close();
		if (count == 0) {
			db.execSQL(
					"insert into im_favorite_dept(ownerid,dept_id) values(?,?)",
					new Object[] { userid, deptid });
		}
	}
	
	/**
	 * 从收藏中删除部门
	 * 
	 * @param userid
	 * @param deptid
	 */
	public void deleteFavoriteDept(int userid, int deptid) {
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		// Deletes the matching pair; an absent pair removes nothing.
		db.execSQL("delete from im_favorite_dept where ownerid=? and dept_id=?",
					new Object[] { userid, deptid });
	}

	/**
	 * 添加部门至收藏
	 * 
	 * @param userid
	 * @param deptids
	 */
	public void add2FavoriteDept(int userid, HashSet<Integer> deptids) {
		// Batch version in one transaction; departments already saved for the owner are skipped.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		db.beginTransaction();
		for (int deptid : deptids) {
			Cursor cursor = db
					.rawQuery(
							"select * from im_favorite_dept where ownerid=? and dept_id=?",
							new String[] { String.valueOf(userid),
									String.valueOf(deptid) });

			int count = cursor.getCount();
			cursor.close();
			if (count == 0) {
				db.execSQL(
						"insert into im_favorite_dept(ownerid,dept_id) values(?,?)",
						new Object[] { userid, deptid });
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 从个人收藏中删除用户
	 * 
	 * @param ownerid
	 * @param userid
	 */
	public void removeFavorite(int ownerid, int userid) {
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		// Removes only the owner's own entry; a default favourite (ownerid 0) for the same contact
		// remains.
		db.execSQL("delete from im_favorite where ownerid=? and user_id=?",
				new Object[] { ownerid, userid });
	}

	/**
	 * 个人收藏显示
	 * 
	 * @param ownerid
	 * @param cgroups
	 */
	public void getFavoriteContact(int ownerid,
			ArrayList<GroupElement> cgroups) {
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		String id, name, sign;
		int sex;
		// Only the owner's own favourites, not the ownerid 0 defaults, ordered by pinyin; ownerid
		// is an int concatenated into the SQL.
		String selectSql = "select a.user_id,username,sex,sign,pinyin from im_user a,im_favorite b where a.user_id=b.user_id and b.ownerid="
				+ ownerid + " order by pinyin";
		Cursor cursor = db.rawQuery(selectSql, null);
		GroupElement favorite;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("user_id"));
			name = cursor.getString(cursor.getColumnIndex("username"));
			sex = cursor.getInt(cursor.getColumnIndex("sex"));
			sign = cursor.getString(cursor.getColumnIndex("sign"));
			// Each favourite becomes a type-3 element with its user id as text, plus sex and
			// signature.
			favorite = new GroupElement(id, name, 3);
			favorite.setSex(sex);
			favorite.setSign(sign);
			cgroups.add(favorite);
		}
		cursor.close();
	}

	/**
	 * 获取需要更新的联系人
	 * 
	 * @param ownerid
	 * @param contacts
	 */
	public void getNeedUpdateUser(int ownerid, HashSet<Integer> contacts) {
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		int userid;
		// Picks favourites whose user row has initialize 2, the mark set by updateEmployees for
		// type-2 changes.
		String selectSql = "select a.user_id,album from im_user a,im_favorite b where a.user_id=b.user_id and b.ownerid="
				+ ownerid + "  and initialize =2";
		Cursor cursor = db.rawQuery(selectSql, null);
		while (cursor.moveToNext()) {
			userid = cursor.getInt(cursor.getColumnIndex("user_id"));
			contacts.add(userid);
		}
		cursor.close();
	}

	/**
	 * 是否已经是我的常用联系人
	 */
	public boolean isFavorite(int ownerid, int userid) {
		System.out.println("ownerid=" + ownerid + "=======userid=" + userid);
		boolean isFavorite = false;
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		// Matches the owner's own rows only, so a contact present only as a default (ownerid 0)
		// gives false.
		Cursor cursor = db
				.rawQuery(
						"select * from im_favorite  where user_id=? and ownerid=?",
						new String[] { String.valueOf(userid),String.valueOf(ownerid) });
		int count = cursor.getCount();
		cursor.close();
		if (count != 0) {
			isFavorite = true;
		}
		return isFavorite;
	}

	/**
	 * 是否已经是常用部门
	 */
	public boolean isFavoriteDept(int ownerid, int deptid) {
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		// True when at least one row links this owner to the department.
		Cursor cursor = db
				.rawQuery(
						"select * from im_favorite_dept  where dept_id=? and ownerid=?",
						new String[] { String.valueOf(deptid),
								String.valueOf(ownerid) });

		int count = cursor.getCount();
		cursor.close();
		return count == 0 ? false : true;
	}

	/**
	 * 更新职位信息
	 * 
	 * @param list
	 */
	public void updateRank(ArrayList<UserRank> list, int comid) {
		// Applies rank changes outside any transaction: type 3 deletes by rank id, anything else
		// writes the rank with REPLACE for the company.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		String insertSql = "replace into user_rank(rank_id,rank_name,companyid) values(?,?,?)";
		// One parameter array reused across items; execSQL reads its values on each call.
		Object[] parames = new Object[3];
		for (UserRank item : list) {
			int updatetype = item.getUpdatetype();
			if(updatetype == 3){//删除
				String delSql = "delete from user_rank where rank_id=" + item.getRankid();
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					db.execSQL(delSql);
				}else{
					NBSSQLiteInstrumentation.execSQL(
							(android.database.sqlite.SQLiteDatabase) (Object) db, delSql);
				}
			}else{
				parames[0] = item.getRankid();
				parames[1] = item.getRankname();
				parames[2] = comid;
				db.execSQL(insertSql, parames);
			}
			
		}
	}

	/**
	 * 获取职位信息
	 * 
	 * @param comid
	 */
	public ArrayList<UserRank> getRank(int comid) {
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		// Ranks for one company in the order SQLite returns them.
		String selectSql = "select rank_id,rank_name from user_rank where companyid=?";
		String[] parames = new String[1];
		parames[0] = String.valueOf(comid);
		Cursor cursor = db.rawQuery(selectSql, parames);
		ArrayList<UserRank> list = new ArrayList<UserRank>();
		UserRank item = null;
		while (cursor.moveToNext()) {
			item = new UserRank();
			item.setRankid(cursor.getInt(0));
			item.setRankname(cursor.getString(1));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * 更新职务信息
	 * 
	 * @param list
	 */
	public void updateWork(ArrayList<UserWork> list, int comid) {
		// Same pattern as updateRank, applied to the work table.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		String insertSql = "replace into user_work(work_id,work_name,companyid) values(?,?,?)";
		Object[] parames = new Object[3];
		for (UserWork item : list) {
			int updatetype = item.getUpdatetype();
			if(updatetype == 3){//删除
				String delSql = "delete from user_work where work_id=" + item.getWorkid();
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					db.execSQL(delSql);
				}else{
					NBSSQLiteInstrumentation.execSQL(
							(android.database.sqlite.SQLiteDatabase) (Object) db, delSql);
				}
			}else{
				parames[0] = item.getWorkid();
				parames[1] = item.getWorkname();
				parames[2] = comid;
				db.execSQL(insertSql, parames);
			}
		}
	}

	/**
	 * 获取职务信息
	 * 
	 * @return list
	 */
	public ArrayList<UserWork> getWorks(int comid) {
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		// Works for one company, unsorted.
		String selectSql = "select work_id,work_name from user_work where companyid=?";
		String[] parames = new String[1];
		parames[0] = String.valueOf(comid);
		Cursor cursor = db.rawQuery(selectSql, parames);
		ArrayList<UserWork> list = new ArrayList<UserWork>();
		UserWork item = null;
		while (cursor.moveToNext()) {
			item = new UserWork();
			item.setWorkid(cursor.getInt(0));
			item.setWorkname(cursor.getString(1));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * 更新地区信息
	 * 
	 * @param list
	 */
	public void updateRegion(ArrayList<UserRegion> list, int comid) {
		// Same pattern as updateRank, with each region's parentid stored so getRegion can list
		// children.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		String insertSql = "replace into user_region(region_id,region_name,parentid,companyid) values(?,?,?,?)";
		Object[] parames = new Object[4];
		for (UserRegion item : list) {
			int updatetype = item.getUpdatetype();
			if(updatetype == 3){//删除
				String delSql = "delete from user_region where region_id=" + item.getRegionid();
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					db.execSQL(delSql);
				}else{
					NBSSQLiteInstrumentation.execSQL(
							(android.database.sqlite.SQLiteDatabase) (Object) db, delSql);
				}
			}else{
				parames[0] = item.getRegionid();
				parames[1] = item.getRegionname();
				parames[2] = item.getParentid();
				parames[3] = comid;
				db.execSQL(insertSql, parames);
			}
		}
	}

	/**
	 * 获取地区信息
	 * 
	 * @return list
	 */
	public ArrayList<UserRegion> getRegion(int comid, int parentid) {
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		// Direct children of parentid in the company; regions form a tree through parentid.
		String selectSql = "select region_id,region_name from user_region where parentid=? and companyid=?";
		String[] parames = new String[2];
		parames[0] = String.valueOf(parentid);
		parames[1] = String.valueOf(comid);
		Cursor cursor = db.rawQuery(selectSql, parames);
		ArrayList<UserRegion> list = new ArrayList<UserRegion>();
		UserRegion item = null;
		while (cursor.moveToNext()) {
			item = new UserRegion();
			item.setRegionid(cursor.getInt(0));
			item.setRegionname(cursor.getString(1));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取区域名
	 * @param regionid
	 * @return
	 */
	public String getRegionName(int regionid) {
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		// Returns "" for an unknown region id.
		String selectSql = "select region_id,region_name from user_region where region_id=?";
		String[] parames = new String[1];
		parames[0] = String.valueOf(regionid);
		Cursor cursor = db.rawQuery(selectSql, parames);
		String regionname = "";
		if (cursor.moveToNext()) {
			regionname = cursor.getString(1);
		}
		cursor.close();
		return regionname;
	}

	/**
	 * 根据职位获取人员
	 * 
	 * @param rankid
	 * @return
	 */
	public HashSet<Integer> getUserByRank(int rankid) {
		HashSet<Integer> userids = new HashSet<Integer>();
		// Returns users whose rank_id is between 1 and the given value. Example: rankid 3 matches
		// ranks 1, 2 and 3; rank 0 is excluded, and the set merges users linked several times.
		String selectSql = "select user_id from im_dept_user where rank_id <= ? and rank_id > 0";
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(selectSql,
				new String[] { String.valueOf(rankid) });
		while (cursor.moveToNext()) {
			userids.add(cursor.getInt(0));
		}
		cursor.close();
		return userids;
	}

	/**
	 * 更新部门显示状态，并同步到部门下未隐藏的人员
	 * 
	 * @param deptid
	 * @param is_show
	 */
	public void updateDeptIsShow(int deptid, int is_show) {
		// Writes hide_type on this one department row only; sub-department rows keep theirs.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		ContentValues values = new ContentValues();
		values.put("hide_type", is_show);
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.update("im_dept", values, "deptid=?",
					new String[] { String.valueOf(deptid) });
		}else{
			NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_dept", values, "deptid=?",
					new String[] { String.valueOf(deptid) });
		}
		// Then applies the same value to every member of the department and all its
		// sub-departments (from getDeptUserId), except users already hidden with hide_type 1.
		HashSet<Integer> userids = new HashSet<Integer>();
		getDeptUserId(deptid, userids);
		for (int userid : userids) {
			if (!isUserHidden(userid)) {
				updateDeptUserHideType(userid, is_show);
			}
		}

	}

	/**
	 * 批量更新
	 * @param depts
	 */
	public void updateHideDeptIsShow(ArrayList<DeptInfo> depts) {
		// Writes each department's show level as its hide_type in one transaction; the same
		// ContentValues key is overwritten on each pass.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		db.beginTransaction();
		ContentValues values = new ContentValues();
		for (int i = 0; i < depts.size(); i++) {
			values.put("hide_type", depts.get(i).getShowlevel());
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.update("im_dept", values, "deptid=?",
						new String[] { String.valueOf(depts.get(i).getDeptid()) });
			}else{
				NBSSQLiteInstrumentation.update(
						(android.database.sqlite.SQLiteDatabase) (Object) db, "im_dept", values, "deptid=?",
						new String[] { String.valueOf(depts.get(i).getDeptid()) });
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 初始化默认部门显示状态
	 * 
	 * @param is_show
	 */
	public void updateDefaultDeptIsShow(int is_show) {
		// With a null where clause the update sets hide_type on every department row.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		ContentValues values = new ContentValues();
		values.put("hide_type", is_show);
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.update("im_dept", values, null, null);
		}else{
			NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_dept", values, null, null);
		}
	}

	/**
	 * 设置人员隐藏状态
	 * 
	 * @param userid
	 * @param is_show
	 */
	public void updateDeptUserHideType(int userid, int is_show) {
		// Sets one user's hide_type; updateDeptIsShow calls this once per user.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		ContentValues values = new ContentValues();
		values.put("hide_type", is_show);
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.update("im_user", values, "user_id=?",
					new String[] { String.valueOf(userid) });
		}else{
			NBSSQLiteInstrumentation.update(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_user", values, "user_id=?",
					new String[] { String.valueOf(userid) });
		}

	}

	/**
	 * 保存或更新特殊权限隐藏类型
	 */

	public void saveSpecialHideType(int specialId, int hideType, int idtype) {
		// REPLACE stores one hide type per unique key, so saving the same special id again
		// replaces the earlier row.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		db.execSQL(
				"replace into im_special_list_hidetype(special_id,hide_type,id_type) values(?,?,?)",
				new Object[] { specialId, hideType, idtype });
	}

	/**
	 * 保存特殊权限白名单
	 * @param specialId
	 * @param whiteId
	 */
	public void saveSpecialWhite(int specialId, int whiteId) {
		// Adds one pair to the white list; REPLACE means saving the same pair twice leaves one
		// row.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		db.execSQL(
				"replace into im_special_white_list(special_id,white_id) values(?,?)",
				new Object[] { specialId, whiteId });
	}

	/**
	 * 获取特殊权限隐藏类型
	 * 
	 * @param specialId
	 * @return
	 */
	public int getSpecialHideType(int specialId) {
		// Reads position 2 of select *, so the result depends on the table's declared column
		// order; returns 0 when there is no row.
		String sql = "select * from im_special_list_hidetype where special_id=?";
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(specialId) });
		int type = 0;
		if (cursor.moveToFirst()) {
			type = cursor.getInt(2);
		}
		cursor.close();
		return type;
	}

	/**
	 * 查询白名单
	 * 
	 * @param specialId
	 * @param whiteId
	 * @return
	 */
	public boolean isInWhiteList(int specialId, int whiteId) {
		// True when the pair exists in the white list.
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		String sql = "select * from im_special_white_list where special_id=? and white_id=?";
		Cursor cursor = db.rawQuery(
				sql,
				new String[] { String.valueOf(specialId),
						String.valueOf(whiteId) });
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * 删除指定隐藏类型
	 * 
	 * @param specialId
	 */
	public void deleteSpecialHideType(int specialId) {
		// Removes the hide-type row and prints the deleted row count.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		int delete;
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			delete = db.delete("im_special_list_hidetype", "special_id = ? ",
					new String[] { String.valueOf(specialId) });
		}else{
			delete = NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_special_list_hidetype", "special_id = ? ",
					new String[] { String.valueOf(specialId) });
		}
		System.out.println("delete special : " + delete);
	}
	
	/**
	 * 删除白名单
	 * 
	 * @param specialId
	 * @param whiteId
	 */
	public void deleteSpecialWhite(int specialId, int whiteId) {
		// Removes one white-list pair and prints the deleted row count.
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		int delete;
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			delete = db.delete("im_special_white_list", "special_id=? and white_id=?",
					new String[] { String.valueOf(specialId), String.valueOf(whiteId) });
		}else{
			delete = NBSSQLiteInstrumentation.delete(
					(android.database.sqlite.SQLiteDatabase) (Object) db, "im_special_white_list", "special_id=? and white_id=?",
					new String[] { String.valueOf(specialId), String.valueOf(whiteId) });
		}
		System.out.println("delete white : " + delete);
	}

	/**
	 * 人员是否隐藏
	 * 
	 * @param userid
	 * @return
	 */
	public boolean isUserHidden(int userid) {
		// True only when the row exists and hide_type is exactly 1; values 2 or more count as not
		// hidden here.
		String sql = "select * from im_user where user_id=? and hide_type=1";
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(userid) });
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * 获取所有特殊隐藏类型的人员
	 */
	public void getSpecialUserList(
			HashMap<Integer, Integer> specialuserlist) {
		// Clears the map, then fills it with user id to hide_type for each user whose hide_type is
		// not 0; NULL values are excluded by the != comparison.
		specialuserlist.clear();
		String sql = "select user_id,hide_type from im_user where hide_type !=0";
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int userid = cursor.getInt(cursor.getColumnIndex("user_id"));
			int hidetype = cursor.getInt(cursor.getColumnIndex("hide_type"));
			specialuserlist.put(userid, hidetype);
		}
		cursor.close();
	}

	public Map<Integer, Integer> getHideTypes() {
		// Maps positions 1 and 2 of each id_type 0 row, in the table's declared column order, to
		// id and hide type.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		String sql = "select * from im_special_list_hidetype where id_type=0";
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int userid = cursor.getInt(1);
			int hidetype = cursor.getInt(2);
			map.put(userid, hidetype);
		}
		cursor.close();
		return map;
	}

	/**
	 * 递归查询上级部门id
	 * 
	 * @param deptid
	 * @return
	 */
	public List<Integer> getParentDeptIds(int deptid) {
		// Ancestor ids from the direct parent upward. Example: 3 under 2 under 1 (parent 0) gives
		// [2, 1, 0], because the root's 0 is added before the lookup for 0 finds no row.
		List<Integer> list = new ArrayList<Integer>();
		String sql = "select parentid from im_dept where deptid=?";
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(deptid) });
		if (cursor.moveToFirst()) {
			int parentid = cursor.getInt(0);
			list.add(parentid);
			List<Integer> parentids = getParentDeptIds(parentid);
			list.addAll(parentids);
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询部门显示状态
	 * 
	 * @param deptid
	 * @return
	 */
	public int getDeptHideType(int deptid) {
		// Reads the is_show column rather than hide_type, which is the column the update methods
		// above write; 0 when the department is unknown.
		String sql = "select is_show from im_dept where deptid=?";
		SQLiteDatabase db = helper
				.getReadableDatabase("YOUR_DATABASE_KEY");
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(deptid) });
		int is_show = 0;
		if (cursor.moveToFirst()) {
			is_show = cursor.getInt(0);
		}
		cursor.close();
		return is_show;
	}

	public void emptyContacts(int companyid) {
		// Empties all departments and department links; im_user rows and the companyid argument
		// are not touched.
		SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
		String deleteSql = "delete from im_dept";
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.execSQL(deleteSql);
		}else{
			NBSSQLiteInstrumentation.execSQL(
					(android.database.sqlite.SQLiteDatabase) (Object) db, deleteSql);
		}
		String deleteSql2 = "delete from im_dept_user";
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.execSQL(deleteSql2);
		}else{
			NBSSQLiteInstrumentation.execSQL(
					(android.database.sqlite.SQLiteDatabase) (Object) db,deleteSql2);
		}
	}

	public void clearDB() {
		// Empties users, departments, links, chat content, chat members and files; login, config,
		// groups and favourites are kept.
		try{
			DBLog.write_V39_Mesage("clearDB start");
			SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
			String deleteSql1 = "delete from im_user";
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.execSQL(deleteSql1);
			}else{
				NBSSQLiteInstrumentation.execSQL(
						(android.database.sqlite.SQLiteDatabase) (Object) db, deleteSql1);
			}
			String deleteSql = "delete from im_dept";
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.execSQL(deleteSql);
			}else{
				NBSSQLiteInstrumentation.execSQL(
						(android.database.sqlite.SQLiteDatabase) (Object) db,deleteSql);
			}
			String deleteSql2 = "delete from im_dept_user";
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.execSQL(deleteSql2);
			}else{
				NBSSQLiteInstrumentation.execSQL(
						(android.database.sqlite.SQLiteDatabase) (Object) db,deleteSql2);
			}
			String deleteSql3 = "delete from im_chat_content";
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.execSQL(deleteSql3);
			}else{
				NBSSQLiteInstrumentation.execSQL(
						(android.database.sqlite.SQLiteDatabase) (Object) db,deleteSql3);
			}
			String deleteSql4 = "delete from im_chat_member";
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.execSQL(deleteSql4);
			}else{
				NBSSQLiteInstrumentation.execSQL(
						(android.database.sqlite.SQLiteDatabase) (Object) db,deleteSql4);
			}
			String deleteSql5 = "delete from im_file";
			if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
				db.execSQL(deleteSql5);
			}else{
				NBSSQLiteInstrumentation.execSQL(
						(android.database.sqlite.SQLiteDatabase) (Object) db,deleteSql5);
			}
			DBLog.write_V39_Mesage("clearDB end");
		}catch (Exception e){
			// A failure stops the remaining deletes; tables already emptied stay empty and only
			// the message is logged.
			DBLog.write_V39_Mesage("clearDB exception" + e.getMessage());
		}
	}

	/**
	 * 删除常用联系人
	 * @param userid
	 */
	public void clearFavorite(int userid) {
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		// Removes all of one owner's favourites; the shared ownerid 0 defaults remain.
		db.execSQL("delete from im_favorite where ownerid=?",
				new Object[] { userid });
	}
	
	/**
	 * 删除默认常用联系人
	 */
	public void clearDefaultFavorite() {
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		// Removes only the shared default favourites.
		String deleteSql2 = "delete from im_favorite where ownerid=0";
		if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
			db.execSQL(deleteSql2);
		}else{
			NBSSQLiteInstrumentation.execSQL(
					(android.database.sqlite.SQLiteDatabase) (Object) db,deleteSql2);
		}
	}

	/**
	 * 删除常用部门
	 * @param userid
	 */
	public void clearFavoriteDept(int userid) {
		SQLiteDatabase db = helper
				.getWritableDatabase("YOUR_DATABASE_KEY");
		// Removes all of one owner's favourite departments.
		db.execSQL("delete from im_favorite_dept where ownerid=?",
				new Object[] { userid });
	}
	/**
	 * 标记离职人员信息
	 * @param db
	 */
	public void transferDimission(SQLiteDatabase db) {
		// Works on a handle supplied by the caller instead of the helper. Ids flagged dimission 1
		// in im_user are collected and their cursor closed before any per-user query.
		String sql = "select user_id from im_user where dimission = 1";
		String sql2 = "select * from im_dept_user where user_id = ?";
		Cursor cursor = db.rawQuery(sql, null);
		List<Integer> userIds = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			int userId = cursor.getInt(0);
			DBLog.lnLog("im_user get dimission userid:"+userId);
			userIds.add(userId);
		}
		cursor.close();

		for(int userid:userIds){
			Cursor cursor2 = db.rawQuery(sql2, new String[]{String.valueOf(userid)});
			DBLog.lnLog("im_dept_suer get userInfo size:"+cursor2.getCount());
			int count = cursor2.getCount();
			// With exactly one department link, that link is marked dimission 1. Example: a user
			// with one link is marked; a user with two links is only logged with the first deptid;
			// a user with no link is left alone.
			if(count==1){//dimission为1，表示离职
				ContentValues values = new ContentValues();
				values.put("dimission", 1);
				if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
					db.update("im_dept_user", values, "user_id = ?", new String[]{String.valueOf(userid)});
				}else{
					NBSSQLiteInstrumentation.update(
							(android.database.sqlite.SQLiteDatabase) (Object) db, "im_dept_user", values, "user_id = ?", new String[]{String.valueOf(userid)});
				}

			}else if(count>1){//兼职人员，只记录日志
				cursor2.moveToFirst();
				int deptid = cursor2.getInt(cursor2.getColumnIndex("deptid"));
				DBLog.Take_pic_Mesage("count:"+count+"deptid:"+deptid+"   userid:"+userid);
			}
			cursor2.close();
		}
	}
}
