/*
 * Stores and reads conference data in an encrypted SQLCipher database: the user's external
 * conference account, each conference's basic info, its member rows, per-conference file counts
 * and file rows, and the link from a conference to a system calendar event. Server sync pushes
 * enter through sysConferenceBaseInfo, saveConferenceMemberInfo and saveConferenceFileInfo, which
 * write rows and then send broadcasts so that screens can reload. sysConferenceBaseInfo then calls
 * sysCalender, which reads back the stored row and its calendar_id to decide whether to create,
 * update or delete a calendar event. The list methods turn conference_baseinfo rows into
 * MeetingModel objects and run per-row lookups into member_info for the read, importance and
 * acceptance flags. The methods share one DatabaseHelper, one calendar helper, one preferences
 * file and two in-memory caches that map user ids to names and codes, all reached through a lazily
 * created singleton.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.conferenceList.UtilsForConferenceList;
import com.mirero.ecloud.im.data.Conference;
import com.mirero.ecloud.model.BaseMemInfo;
import com.mirero.ecloud.model.CfileInfo;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ConfeMemberInfo;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.ConferenceFile;
import com.mirero.ecloud.model.ConferenceUser;
import com.mirero.ecloud.model.MeetingModel;
import com.mirero.ecloud.utils.CalendarUtil;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every method opens the database through helper with the same key, and no method here begins a
 * transaction, so a multi-step sync can leave some of its writes done when a later step throws.
 */
public final class ConferenceDAO {

    /**
     * Update-type code for a change that touches only the remark; sysConferenceBaseInfo compares
     * cUpdateType against it, and sysCalender tests the same literal 4. The field is public,
     * static and not final, so any code can change which update type takes the remark-only branch.
     */
    public static int CONFERENCE_REMARK_TYPE = 4;
    /**
     * Key passed to every getReadableDatabase and getWritableDatabase call; it has to match the
     * key the database file was created with, or SQLCipher cannot open the file.
     */
    private static final String DB_PASSWORD = "YOUR_DB_PASSWORD";
    /**
     * These initialisers run when the singleton is first built, so ECloudApp.i() must already
     * return the application by then.
     */
    private Context context = ECloudApp.i();
    private DatabaseHelper helper = DatabaseHelper.getInstance(context);
    /**
     * Cache from user_id to username, filled by getUsername. Nothing in this class removes
     * entries, so a name that changes in im_user keeps its old value until the process restarts.
     */
    private HashMap<Integer, String> contacts = new HashMap<Integer, String>();
    /**
     * Same kind of cache for usercode, filled by getUseCode and read by sysCalender when it needs
     * the creator's code.
     */
    private HashMap<Integer, String> useCodes = new HashMap<Integer, String>();
    /**
     * Calendar helper that sysCalender uses to find, create, update and delete events.
     */
    private CalendarUtil calendarUtil = new CalendarUtil(context);
    /**
     * Preferences file named by the packagename string resource; sysCalender reads its
     * "syscalendar" flag to decide whether to touch the calendar at all.
     */
    private SharedPreferences mPrefs = context.getSharedPreferences(
            context.getResources().getString(R.string.packagename),
            Context.MODE_PRIVATE);

    /**
     * Private so that instances come only from the holder class below.
     */
    private ConferenceDAO() {

    }

    public static ConferenceDAO getInstance() {
        // While the app reports isLoginAndWait, the method returns null instead of the instance,
        // so every caller has to check for null during that login phase.
        boolean isLoginAndWait = ECloudApp.i().isLoginAndWait;
        // Outside that phase it returns the single holder instance; the first call that gets this
        // far builds it.
        return isLoginAndWait ? null : ChatDAOHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM loads this class, and so builds INSTANCE, on first use, and class
     * initialisation runs at most once even across threads.
     */
    private static class ChatDAOHolder {
        private static final ConferenceDAO INSTANCE = new ConferenceDAO();
    }

    /**
     * 保存返回的全时账号
     *
     * @param conferenceuser
     */
    public void saveConferenceUserInfo(ConferenceUser conferenceuser) {
        // Logs the returned account id before anything is stored.
        DBLog.write_V60_Mesage("返回全时账号：" + conferenceuser.getConfUserId());
        // The conference language goes onto the in-memory login info, not into the table, so it
        // has to be set again after each restart by another call to this method.
        ECloudApp.i().getLoginInfo().setConferenceLanguage(conferenceuser.getConfLang());

        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        // Clears the whole table before the insert, so after a successful call the table holds
        // just this one row, keyed by the current login user id.
        db.execSQL("delete from confer_user_info");
        ContentValues values = new ContentValues();
        values.put(Conference.USER_ID, ECloudApp.i().getLoginInfo().getUserid());
        values.put("conf_userId", conferenceuser.getConfUserId());
        values.put("confuser_usercode", conferenceuser.getConfUserCode());
        db.insert("confer_user_info", null, values);
    }

    /**
     * 获取全时会议账号
     *
     * @param userId
     * @return
     */
    public String getConferenceUser(int userId) {
        // Stays "" when no row matches userId, so callers see an empty string rather than null for
        // a missing account.
        String username = "";
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select confuser_usercode from confer_user_info where user_id=?",
                new String[]{String.valueOf(userId)});
        // moveToFirst reads at most one row; saveConferenceUserInfo keeps just one row in the
        // table anyway.
        if (cursor.moveToFirst()) {
            username = cursor.getString(0);
        }
        cursor.close();
        return username;
    }

    /**
     * 获取全时会议usserId
     *
     * @param userId
     * @return
     */
    public String getConferenceUserID(int userId) {
        // Same lookup as getConferenceUser but returns the conf_userId column; "" when no row
        // matches.
        String conf_userId = "";
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select conf_userId from confer_user_info where user_id=?",
                new String[]{String.valueOf(userId)});
        if (cursor.moveToFirst()) {
            conf_userId = cursor.getString(0);
        }
        cursor.close();
        return conf_userId;
    }

    /**
     * 设置同步返回的会议基本信息到数据库中
     * 参数 返回的一条会议基本信息
     *
     * @param model
     */
    public synchronized void sysConferenceBaseInfo(ConferenceBasicInfo model) {

        // Applies one synced basic-info record by its cUpdateType: 3 marks the conference deleted,
        // CONFERENCE_REMARK_TYPE updates only remarks, and any other value upserts the full row.
        // The method is synchronized, so two sync threads cannot interleave the existence check
        // and the insert. Any exception is printed and swallowed, so the caller sees no error and
        // the steps after the throw, including the broadcasts and the calendar sync, do not run.
        try {
            // Both times are in seconds. This block only logs an update time that lies ahead of
            // the server clock; it does not change what gets written.
            if (model.getDwUpdateTime() > ECloudApp.i().getServerCurrentTime()) {
                SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Long updateTime = new Long(model.getDwUpdateTime());
                Long serverTime = new Long(ECloudApp.i().getServerCurrentTime());
                // The multiplication by 1000 turns seconds into the milliseconds Date expects, and
                // the Long operands keep it out of int range: 1,700,000,000 × 1000 is far above
                // Integer.MAX_VALUE, about 2.1 × 10^9.
                String updateTimeFormat = mformat.format(new Date(updateTime * 1000));
                String serverTimeFormat = mformat.format(new Date(serverTime * 1000));
                DBLog.write_sysConferen_Mesage("会议更新时间大于当前时间=======id===>>" + model.getStrConfId());
                DBLog.write_sysConferen_Mesage("会议更新时间大于当前时间=======updatetype====>" + model.getcUpdateType());
                DBLog.write_sysConferen_Mesage("会议更新时间大于当前时间=======updatetime====>" + updateTimeFormat);
                DBLog.write_sysConferen_Mesage("会议更新时间大于当前时间=======服务器时间==>>" + serverTimeFormat + "");
            }
            // Sent near the end of the method for all three branches; each branch puts its own
            // state extra onto it.
            Intent intent = new Intent("com.mirero.ecloud.im.action_sys_conference_baseinfo");
            /*
             * 保存或者更新数据库中的基本信息
             */
            SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
            // Deletion is soft: the row stays but its status changes, and the logged-in user's
            // member row is removed.
            if (model.getcUpdateType() == 3) {
                //删除操作：  @"update_type",@"conference_status"    更新为删除状态
                Intent intent2 = new Intent("com.mirero.ecloud.im.action_sys_conference_memberinfo");
                // The member broadcast goes out before any table is changed, so a receiver that
                // reloads at once can still see the old member row.
                intent2.putExtra(Conference.BROADCAST_CONFERENCE_MEMBERINFO_STATE,
                        Conference.BROADCAST_CONFERENCE__MEMBERINFO_DELETE_LOGINUSERID);
                ECloudApp.i().sendBroadcast(intent2);
                ContentValues values = new ContentValues();
                // update_type and conference_status are both set to 3 here, and the list methods
                // skip rows whose conference_status is 3; that status is what hides a deleted
                // conference.
                values.put("update_type", model.getcUpdateType());
                values.put("conference_status", model.getcUpdateType());
                String s = Conference.CONFERENCE_ID + "=?";
                String[] ss = new String[]{model.getStrConfId()};
                // The row is kept rather than deleted, so isExistConf and the calendar id lookup
                // in sysCalender can still find it after deletion.
                db.update("conference_baseinfo", values, s, ss);
                intent.putExtra(Conference.BROADCAST_CONFERENCE_BASEINFO_STATE,
                        Conference.BROADCAST_CONFERENCE__BASEINFO_MODIFY);
                // Removes only the logged-in user's own member row for this conference; other
                // members' rows stay.
                String deleteSql = "delete from member_info where conference_id=? and dw_mbrid=?";
                helper.getWritableDatabase(DB_PASSWORD).execSQL(deleteSql, new Object[]{model.getStrConfId(), ECloudApp.i().getLoginInfo().getUserid()});
            } else if (model.getcUpdateType() == CONFERENCE_REMARK_TYPE) {
                // Remark-only change. If no row exists yet for this conference id, the update
                // matches nothing and no row is created.
                ContentValues values = new ContentValues();
                //备注信息
                values.put("remarks", model.getStrConfRemark());
                String s = Conference.CONFERENCE_ID + "=?";
                String[] ss = new String[]{model.getStrConfId()};
                db.update("conference_baseinfo", values, s, ss);
                intent.putExtra(Conference.BROADCAST_CONFERENCE_BASEINFO_STATE,
                        Conference.BROADCAST_CONFERENCE__BASEINFO_MODIFY);
            } else {
                // Full upsert: the same column set is used for insert and update, and the key
                // columns are added only on insert below.
                ContentValues values = new ContentValues();
                values.put("host_code", model.getStrHostCode());
                values.put("mdr_code", model.getStrMbrCode());
                values.put("conference_title", model.getStrConfTitle());
                values.put("start_time", model.getDwStartTime());
                values.put("end_time", model.getDwEndTime());
                values.put("conference_length", model.getDwConfLength());
                values.put("conference_status", model.getcConfStatus());
                values.put("creator_acct", model.getStrCreatorAcct());
                values.put("creator_id", model.getDwcreatorID());
                values.put("conf_type", model.getcConfType());
                values.put("is_repeat", model.getcIsRepeat());
                values.put("repeat_type", model.getcRepeatType());
                values.put("repeat_key", model.getStrRepeatKey());
                values.put("conf_mode", model.getcConfMode());
                values.put("conf_msgid", model.getDwConfMsgId());
                values.put("real_length", model.getDwRealLength());
                values.put("mbrmaxnum", model.getDwMbrMaxNum());
                values.put("mbr_url", model.getStrMbrUrl());
                values.put("host_url", model.getStrHostUrl());
                values.put("location", model.getStrLocation());
                values.put("update_type", model.getcUpdateType());
                values.put("update_time", model.getDwUpdateTime());
                values.put("message_notice", model.getcSMSNotice());
                // conference_file, is_read and bakup get fixed values on every full sync, whatever
                // the model holds.
                values.put("conference_file", 1);
                values.put("is_read", 1);
                values.put("file_num", model.getDwFileNum());
                values.put("member_num", model.getDwPartNum());
                values.put("bakup", "");

                /* 返回conference_id查询 */
                String sql = "select conference_id  from conference_baseinfo where conference_id =?";
                // Existence check by conference_id alone, through a separate readable handle,
                // before deciding between update and insert.
                Cursor cursor = helper.getReadableDatabase(
                        DB_PASSWORD).rawQuery(sql, new String[]{model.getStrConfId()});
                // Row exists: update it and keep its conference_id and user_id, so the owner set
                // at insert time stays in place.
                if (cursor.moveToNext()) {

                    String s = Conference.CONFERENCE_ID + "=?";
                    String[] ss = new String[]{model.getStrConfId()};
                    db.update("conference_baseinfo", values, s, ss);
                    intent.putExtra(Conference.BROADCAST_CONFERENCE_BASEINFO_STATE,
                            Conference.BROADCAST_CONFERENCE__BASEINFO_MODIFY);
                } else {
                    // New row: adds the key and the current login user id, which getMyMeetingInfo
                    // and the other list queries filter on.
                    values.put(Conference.CONFERENCE_ID, model.getStrConfId());
                    values.put(Conference.USER_ID, ECloudApp.i().getLoginInfo().getUserid());
                    db.insert("conference_baseinfo", null, values);
                    intent.putExtra(Conference.BROADCAST_CONFERENCE_BASEINFO_STATE,
                            Conference.BROADCAST_CONFERENCE__BASEINFO_ADD);
                }
                // The cursor is closed only after the write; an exception in between skips this
                // close.
                cursor.close();
            }

            ECloudApp.i().sendBroadcast(intent);
            // Calendar sync runs after the broadcast and inside the same try, so a calendar
            // failure is swallowed too.
            sysCalender(model);
            // When the synced conference is the one currently open in the app, a second broadcast
            // carries its id with the single-conference state. A null conference id would throw
            // here and be caught below.
            if (model.getStrConfId().equals(ECloudApp.i().getConfId())) {
                Intent intent2 = new Intent("com.mirero.ecloud.im.action_sys_conference_baseinfo");
                intent2.putExtra(Conference.SYSSINGLECONF, model.getStrConfId());
                intent2.putExtra(Conference.BROADCAST_CONFERENCE_BASEINFO_STATE,
                        Conference.BROADCAST_SINGLE_CONFERENCE__SYS);
                ECloudApp.i().sendBroadcast(intent2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加到系统日历
     *
     * @param model
     */
    public void sysCalender(ConferenceBasicInfo model) {

        // Default 1 means calendar sync is on unless the preference was stored as 0.
        int isSys = mPrefs.getInt("syscalendar", 1);
        if (isSys != 0) {
            int conChangeTpye = model.getcUpdateType();
            // 备注或类型2时，从数据库重新读取会议信息
            if (conChangeTpye == 4 || conChangeTpye == 2) {
                model = getMeetingInfoFromConfId(model.getStrConfId());
                model.setcUpdateType(4);
            }
            // Type 3 deletes the linked calendar event by its stored id. No later branch accepts
            // 3, so nothing else happens for a deletion.
            if (model.getcUpdateType() == 3) {

                /* 会议删除 */
                String dbCalenderId = getConfCalendarId(model.getStrConfId());
                calendarUtil.onDeleted(dbCalenderId);
            }

            SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
            // Read again here for the add and modify branches; for a deletion it is read but not
            // used.
            String dbCalenderId = getConfCalendarId(model.getStrConfId());
            // Both lookups go through the in-memory caches, so each creator hits im_user at most
            // once while its row exists.
            String creatorName = getUsername(model.getDwcreatorID());
            String creatorUseCode = getUseCode(model.getDwcreatorID());
            //会议添加或修改
            if (model.getcUpdateType() == 4 || model.getcUpdateType() == 1 ||
                    model.getcUpdateType() == 0) {

                // Types 4, 1 and 0 reach here, and 2 has already become 4. A non-empty stored id
                // means the event was linked before, so it is updated in place. Times go over as
                // milliseconds: a start of 1,000,000 s becomes 1,000,000,000 ms.
                if (dbCalenderId != null && !dbCalenderId.equals("")) {
                    calendarUtil.updateCalendar(model, dbCalenderId,
                            model.getStrConfId(), model.getStrConfTitle(),
                            creatorName, creatorUseCode,
                            model.getDwStartTime() * 1000L,
                            model.getDwEndTime() * 1000L);

                } else {
                    // No stored id: the calendar is searched for an event matching this conference
                    // id and start time before a new one is made, so an event that was never
                    // linked is updated rather than duplicated.
                    String calID = calendarUtil.queryCalendar(model.getStrConfId(),
                            model.getDwStartTime() * 1000L);
                    if (calID != null) {
                        calendarUtil.updateCalendar(model, calID,
                                model.getStrConfId(), model.getStrConfTitle(),
                                creatorName, creatorUseCode,
                                model.getDwStartTime() * 1000L,
                                model.getDwEndTime() * 1000L);

                    } else {
                        // New events are made only for conferences that have not started yet; both
                        // sides are in seconds. A conference already under way, or over, gets no
                        // event.
                        if (ECloudApp.i().getServerCurrentTime()
                                < model.getDwStartTime()) {
                            long calId = calendarUtil.createCalendar(model.getStrConfId(),
                                    model.getStrConfTitle(), model, creatorName,
                                    creatorUseCode, model.getDwStartTime() * 1000L,
                                    model.getDwEndTime() * 1000L);
                            // A return of 0 is treated as creation failure. Otherwise the id is
                            // stored so the next sync takes the update path above instead of
                            // searching or creating again.
                            if (calId != 0) {
                                ContentValues calValue = new ContentValues();
                                calValue.put("calendar_id", calId);
                                String s = Conference.CONFERENCE_ID + "=?";
                                String[] ss = new String[]{model.getStrConfId()};
                                db.update("conference_baseinfo", calValue, s, ss);
                            }

                        }
                    }
                }
            }

        }
    }

    /**
     * The last matching row wins, and "" comes back when no row matches. A NULL calendar_id yields
     * null, which sysCalender handles the same way as empty.
     */
    public String getConfCalendarId(String confId) {
        String calendarId = "";
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select calendar_id from conference_baseinfo where conference_id=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confId});
        while (cursor.moveToNext()) {
            calendarId = getString(cursor, "calendar_id");
        }
        cursor.close();
        return calendarId;
    }

    /**
     * Collects every linked calendar event id across all users' conferences.
     */
    public List<Integer> getConfCalendarIds() {
        List<Integer> calendarIds = new ArrayList<Integer>();
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select calendar_id from conference_baseinfo";
        Cursor cursor = db.rawQuery(querySql, null);
        while (cursor.moveToNext()) {
            // A calendar_id cleared to "" by updateCalender reads back as 0 through getInt, the
            // same as NULL, so the check below leaves out both unlinked cases.
            int id = getInt(cursor, "calendar_id");
            if (id != 0) {
                calendarIds.add(id);
            }
        }
        cursor.close();
        return calendarIds;
    }

    /**
     * 删除calendar_id
     *
     * @param confId
     */
    public int updateCalender(String confId) {

        // Unlinks the calendar event by storing "" in calendar_id for every row of the conference
        // and returns the number of rows changed, 0 when the id is unknown. The event itself is
        // not touched.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put("calendar_id", "");

        String s = Conference.CONFERENCE_ID + "=?";
        String[] ss = new String[]{confId};
        return db.update("conference_baseinfo", values, s, ss);

    }

    /**
     * 保存同步返回的会议成员信息到数据库中
     *
     * @param model //同步的数据类型，将数据添加到数据库
     */
    public void saveConferenceMemberInfo(ConfeMemberInfo model) {
        // One broadcast is sent at the end whatever the datatype. For a datatype outside 1 to 3,
        // or a delete with an empty list, it goes out without a state extra.
        Intent intent = new Intent("com.mirero.ecloud.im.action_sys_conference_memberinfo");

        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        // Datatype 1 adds: a summary row in conference_member_info and one member_info row per
        // member. No existing rows are checked, so a repeated add stores second copies, and
        // lookups such as getIsAccept then read the last matching row.
        if (model.getDatatype() == 1) {// 添加到数据库中
            // 存储conference_memeber_info表中
            ContentValues values = new ContentValues();
            values.put("c_user_id", model.getUserId());
            values.put("c_terminal", model.getTerminal());
            values.put("c_opertype", model.getOpertype());
            values.put("data_type", model.getDatatype());
            values.put("mdr_num", model.getMemberNum());
            values.put(Conference.CONFERENCE_ID, model.getConferenceId());
            db.insert("conference_member_info", null, values);

            // 存储member_info表中
            List<BaseMemInfo> memInfos = model.getBaseMemInfos();
            for (int i = 0; i < memInfos.size(); i++) {
                ContentValues values2 = new ContentValues();
                BaseMemInfo baseMemInfo = memInfos.get(i);
                int isAccept = baseMemInfo.getcIsAccept();
                int mbrId = baseMemInfo.getDwMbrId();
                int opearId = baseMemInfo.getDwOperaId();
                int isread = baseMemInfo.getcIsRead();
                int level = baseMemInfo.getLevel();
                values2.put(Conference.CONFERENCE_ID, model.getConferenceId());
                values2.put("dw_updatetime", baseMemInfo.getUpdatetime());
                if (mbrId == ECloudApp.i().getLoginInfo().getUserid()) {
                    values2.put("cis_accept", 1);
                } else {
                    values2.put("cis_accept", isAccept);
                }

                values2.put("cis_accept", isAccept);
                values2.put("dw_operaid", opearId);
                values2.put("dw_mbrid", mbrId);
                values2.put("is_read", isread);
                values2.put("level", level);
                db.insert("member_info", null, values2);

            }
            intent.putExtra(Conference.BROADCAST_CONFERENCE_MEMBERINFO_STATE,
                    Conference.BROADCAST_CONFERENCE__MEMBERINFO_ADD);
        } else if (model.getDatatype() == 2) {// 更新（单个更新）
            List<BaseMemInfo> memInfos = model.getBaseMemInfos();
            if (memInfos.size() == 1) {
                ContentValues values = new ContentValues();
                BaseMemInfo baseMemInfo = memInfos.get(0);
                int isAccept = baseMemInfo.getcIsAccept();
                int mbrId = baseMemInfo.getDwMbrId();
                baseMemInfo.getDwOperaId();
                int isread = baseMemInfo.getcIsRead();
                int level = baseMemInfo.getLevel();
                values.put("dw_updatetime", baseMemInfo.getUpdatetime());
                values.put("cis_accept", isAccept);
                values.put("is_read", isread);
                values.put("level", level);

                // Matches by conference and member id; if the member has no row yet, the update
                // changes nothing and no row is inserted.
                String s = Conference.CONFERENCE_ID + "=? and dw_mbrid=? ";
                String[] ss = new String[]{model.getConferenceId(),
                        String.valueOf(mbrId)};
                db.update("member_info", values, s, ss);

            }
            intent.putExtra(Conference.BROADCAST_CONFERENCE_MEMBERINFO_STATE,
                    Conference.BROADCAST_CONFERENCE__MEMBERINFO_MODIFY);
        } else if (model.getDatatype() == 3) {// 删除
            // Datatype 3 deletes the member_info row of each listed member for this conference;
            // the conference_member_info summary row is left as is.
            List<BaseMemInfo> memInfos = model.getBaseMemInfos();

            String deleteSql = "delete from member_info where conference_id=? and dw_mbrid=?";

            for (BaseMemInfo info : memInfos) {

                // The cancel state is set inside the loop, so it is present only when at least one
                // member was listed.
                intent.putExtra(Conference.BROADCAST_CONFERENCE_MEMBERINFO_STATE,
                        Conference.BROADCAST_CONFERENCE__MEMBERINFO_CANCEL);
                helper.getWritableDatabase(DB_PASSWORD).execSQL(deleteSql, new Object[]{model.getConferenceId(), info.getDwMbrId()});
            }
        }
        ECloudApp.i().sendBroadcast(intent);

    }

    /**
     * 保存服务器同步返回的会议文件到数据库
     *
     * @param model 传入的会议文件对象
     */
    public void saveConferenceFileInfo(ConferenceFile model) {

        // Datatype 3 removes files and lowers the stored count; any other datatype adds files and
        // raises it or creates the count row.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        DBLog.writeLoseMesage("robin==>datatype====>>>" + model.getDatatype());
        if (model.getDatatype() == 3) {//删除

            // New count = stored count minus the removed count, for example 5 − 2 = 3. Nothing
            // keeps it from going below zero.
            int num = getFileNum(model.getConferenceId());
            num -= model.getFileNum();
            ContentValues values = new ContentValues();
            values.put("c_user_id", model.getUserId());
            values.put("c_terminal", model.getTerminal());
            values.put("c_opertype", model.getOpertype());
            values.put("data_type", model.getDatatype());
            values.put("file_num", num);
            values.put(Conference.CONFERENCE_ID, model.getConferenceId());
            SQLiteDatabase db1 = helper.getWritableDatabase(DB_PASSWORD);
            String s = Conference.CONFERENCE_ID + "=? and c_user_id=?";
            String[] ss = new String[]{model.getConferenceId(),
                    String.valueOf(model.getUserId())};
            // The count row is matched by conference and c_user_id, so when the sender's user id
            // differs from the one stored, no count row changes, while the file rows below are
            // still deleted.
            db1.update("conference_file_info", values, s, ss);

            List<CfileInfo> CfileInfos = model.getCfileInfos();
            // For each removed file, its file_info row is deleted and a broadcast is sent with
            // flag 1 and the file token, one broadcast per file.
            for (CfileInfo cfileInfos : CfileInfos) {
                String deleteSql = "delete from file_info where conference_id=? and file_token=?";
                helper.getWritableDatabase(DB_PASSWORD).execSQL(deleteSql, new Object[]{model.getConferenceId(), cfileInfos.getFileToken()});
                Intent intent = new Intent("com.mirero.ecloud.im.action_conference_uploadsuccess");
                intent.putExtra("com.mirero.ecloud.im.action_conference_uploadsuccess", 1);
                intent.putExtra("deleteFileconfToken", cfileInfos.getFileToken());
                context.sendBroadcast(intent);
            }

        } else {
            // A count above 0 means a summary row exists, so the count is raised: 3 stored + 2 new
            // = 5. A stored count of 0 cannot be told apart from no row, so that case inserts
            // another summary row, and getFileNum later reads the last one.
            int num = getFileNum(model.getConferenceId());
            //向数据库中添加文件
            if (num > 0) {
                ContentValues values = new ContentValues();
                values.put("c_user_id", model.getUserId());
                values.put("c_terminal", model.getTerminal());
                values.put("c_opertype", model.getOpertype());
                values.put("data_type", model.getDatatype());
                values.put("file_num", model.getFileNum() + num);
                values.put(Conference.CONFERENCE_ID, model.getConferenceId());
                SQLiteDatabase db1 = helper.getWritableDatabase(DB_PASSWORD);
                String s = Conference.CONFERENCE_ID + "=? and c_user_id=?";
                String[] ss = new String[]{model.getConferenceId(),
                        String.valueOf(model.getUserId())};
                db1.update("conference_file_info", values, s, ss);
                // insertFileInfo skips tokens already stored, so re-sent files do not add file
                // rows, but the count above is still raised by the full fileNum of the message.
                insertFileInfo(model, db);

            } else {
                ContentValues values = new ContentValues();
                values.put("c_user_id", model.getUserId());
                values.put("c_terminal", model.getTerminal());
                values.put("c_opertype", model.getOpertype());
                values.put("data_type", model.getDatatype());
                values.put("file_num", model.getFileNum());
                values.put(Conference.CONFERENCE_ID, model.getConferenceId());
                db.insert("conference_file_info", null, values);
                insertFileInfo(model, db);
            }

            // A single broadcast with flag 0 follows any add, whichever count branch ran.
            Intent intent = new Intent("com.mirero.ecloud.im.action_conference_uploadsuccess");
            intent.putExtra("com.mirero.ecloud.im.action_conference_uploadsuccess", 0);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 向数据库中插入文件信息
     *
     * @param model
     * @param db
     */
    public void insertFileInfo(ConferenceFile model, SQLiteDatabase db) {

        // Inserts one file_info row per file unless isHaveToken finds a row for the same
        // conference and token with a non-empty name. A row whose file_name is empty does not
        // count, so that file gets a second row.
        List<CfileInfo> fileInfos = model.getCfileInfos();
        for (int i = 0; i < fileInfos.size(); i++) {
            ContentValues values = new ContentValues();
            CfileInfo info = fileInfos.get(i);
            String fileToken = info.getFileToken();
            String fileName = info.getFileName();
            int fileSize = info.getFileSize();
            int updateTime = info.getDwUpdateTime();
            if (!isHaveToken(fileToken, model.getConferenceId())) {
                values.put(Conference.CONFERENCE_ID, model.getConferenceId());
                values.put("file_token", fileToken);
                values.put("file_name", fileName);
                values.put("file_size", fileSize);
                values.put("updatetime", updateTime);
                db.insert("file_info", null, values);

            }
        }
    }

    /***
     * 查询会议文件的总数
     *
     * @param confid 文件所属会议的id
     * @return
     */
    public int getFileNum(String confid) {
        // Returns file_num of the last matching summary row, or 0 when there is none or reading
        // fails. The loop reads every row, so with duplicate rows the last one wins.
        int num = 0;
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.query("conference_file_info",
                null,
                Conference.CONFERENCE_ID + " = ?",
                new String[]{confid},
                null,
                null,
                null);
        try {
            while (cursor.moveToNext()) {
                num = getInt(cursor, "file_num");
            }
        } catch (Exception e) {
            e.printStackTrace();
            num = 0;
        }

        cursor.close();

        return num;
    }

    /**
     * 将文件的路径插入到对应的文件中
     *
     * @param token
     * @param path
     */
    public void insertFilePath2ConfFile(String token, String path) {
        ContentValues values = new ContentValues();
        values.put("file_path", path);
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        // Matches by token alone, so rows with that token in any conference get the path.
        db.update("file_info", values, "file_token=?", new String[]{token});

    }

    /**
     * 获取某个给定的会议文件的路径
     *
     * @param token  文件的标识token
     * @param confid 文件所属会议的id
     * @return 返回查询到的会议文件的路径
     */
    public String getConfFilePath(String token, String confid) {
        // "" when no file row matches. A file whose path was never set has a NULL file_path and
        // gives null instead.
        String path = "";
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.query("file_info",
                null,
                "file_token = ? and " + Conference.CONFERENCE_ID + " = ?",
                new String[]{token, confid}, null, null, null);
        while (cursor.moveToNext()) {
            path = getString(cursor,
                    "file_path");
        }
        cursor.close();
        return path;
    }

    /**
     * 判断token是否存在
     *
     * @param token  文件的标识token
     * @param confId 文件所在会议的id
     */
    public boolean isHaveToken(String token, String confId) {
        // True only when the last matching row has a non-empty file_name. A NULL file_name throws
        // on isEmpty, is caught, and gives false, so the caller inserts another row.
        boolean b = false;

        String sql = "select *  from file_info where conference_id=? and file_token=?";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{confId, token});
        try {
            while (cursor.moveToNext()) {
                String fileName = getString(cursor, "file_name");
                if (!fileName.isEmpty()) {
                    b = true;
                } else {
                    b = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        }
        cursor.close();
        return b;
    }

    /**
     * Builds the file list for one conference, newest update time first and then by name.
     */
    public ArrayList<ChatFileModel> loadConferenceFile(String conference_id) {
        ArrayList<ChatFileModel> dataList = new ArrayList<ChatFileModel>();

        SQLiteDatabase mSqLiteDatabase = helper.getReadableDatabase(DB_PASSWORD);
        // The ordering rides inside the selection string after the bound placeholder, because this
        // overload takes no orderBy argument here.
        Cursor cursor = mSqLiteDatabase
                .query("file_info", null,
                        "conference_id = ? order by updatetime desc,file_name asc",
                        new String[]{conference_id}, null, null, null);
        while (cursor.moveToNext()) {
            ChatFileModel chatFile = new ChatFileModel();
            chatFile.setConfId(getString(cursor,
                    Conference.CONFERENCE_ID));
            // The chat id field carries the file token, and sender time carries the file's update
            // time in seconds.
            chatFile.setChatid(getString(cursor,
                    "file_token"));
            chatFile.setSenderTime(getInt(cursor, "updatetime"));
            chatFile.setFileName(getString(cursor,
                    "file_name"));
            chatFile.setFileSize(getInt(cursor, "file_size"));
            chatFile.setFilePath(getString(cursor,
                    "file_path"));

            dataList.add(chatFile);
        }
        cursor.close();

        return dataList;
    }

    /**
     * Counts every row of conference_baseinfo, whatever its user, creator or status.
     */
    public int getCreatorCount() {
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select creator_acct from conference_baseinfo";
        Cursor cursor = db.rawQuery(querySql, null);
        count = cursor.getCount();

        cursor.close();
        return count;
    }

    /**
     * 获取所有会议基本信息
     *
     * @return
     */
    public List<ConferenceBasicInfo> getConferenceBaseInfo() {
        // Reads every conference row for every user, deleted ones included. file_num, member_num
        // and calendar_id are not copied into the model.
        List<ConferenceBasicInfo> list = new ArrayList<ConferenceBasicInfo>();

        String sql = "select *  from conference_baseinfo";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String strConfId = cursor.getString(cursor.getColumnIndex("conference_id"));
            String strHostCode = cursor.getString(cursor.getColumnIndex("host_code"));
            String strMbrCode = cursor.getString(cursor.getColumnIndex("mdr_code"));
            String strConfTitle = cursor.getString(cursor.getColumnIndex("conference_title"));
            int dwStartTime = cursor.getInt(cursor.getColumnIndex("start_time"));
            int dwEndTime = cursor.getInt(cursor.getColumnIndex("end_time"));
            int dwConfLength = cursor.getInt(cursor.getColumnIndex("conference_length"));
            int cConfStatus = cursor.getInt(cursor.getColumnIndex("conference_status"));
            String strCreatorAcct = cursor.getString(cursor.getColumnIndex("creator_acct"));
            int dwcreatorID = cursor.getInt(cursor.getColumnIndex("creator_id"));
            int cConfType = cursor.getInt(cursor.getColumnIndex("conf_type"));
            int cIsRepeat = cursor.getInt(cursor.getColumnIndex("is_repeat"));
            int cRepeatType = cursor.getInt(cursor.getColumnIndex("repeat_type"));
            String strRepeatKey = cursor.getString(cursor.getColumnIndex("repeat_key"));
            int cConfMode = cursor.getInt(cursor.getColumnIndex("conf_mode"));
            int dwConfMsgId = cursor.getInt(cursor.getColumnIndex("conf_msgid"));
            int dwRealLength = cursor.getInt(cursor.getColumnIndex("real_length"));
            int dwMbrMaxNum = cursor.getInt(cursor.getColumnIndex("mbrmaxnum"));
            String strMbrUrl = cursor.getString(cursor.getColumnIndex("mbr_url"));
            String strHostUrl = cursor.getString(cursor.getColumnIndex("host_url"));
            String strLocation = cursor.getString(cursor.getColumnIndex("location"));
            int cUpdateType = cursor.getInt(cursor.getColumnIndex("update_type"));
            int dwUpdateTime = cursor.getInt(cursor.getColumnIndex("update_time"));
            int message_notice = cursor.getInt(cursor.getColumnIndex("message_notice"));
            String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
            ConferenceBasicInfo basicInfo = new ConferenceBasicInfo();
            basicInfo.setStrConfId(strConfId);
            basicInfo.setStrHostCode(strHostCode);
            basicInfo.setStrMbrCode(strMbrCode);
            basicInfo.setStrConfTitle(strConfTitle);
            basicInfo.setDwStartTime(dwStartTime);
            basicInfo.setDwEndTime(dwEndTime);
            basicInfo.setDwConfLength(dwConfLength);
            basicInfo.setcConfStatus(cConfStatus);
            basicInfo.setStrCreatorAcct(strCreatorAcct);
            basicInfo.setDwcreatorID(dwcreatorID);
            basicInfo.setcConfType(cConfType);
            basicInfo.setcIsRepeat(cIsRepeat);
            basicInfo.setcRepeatType(cRepeatType);
            basicInfo.setStrRepeatKey(strRepeatKey);
            basicInfo.setcConfMode(cConfMode);
            basicInfo.setDwConfMsgId(dwConfMsgId);
            basicInfo.setDwRealLength(dwRealLength);
            basicInfo.setDwMbrMaxNum(dwMbrMaxNum);
            basicInfo.setStrMbrUrl(strMbrUrl);
            basicInfo.setStrHostUrl(strHostUrl);
            basicInfo.setStrLocation(strLocation);
            basicInfo.setcUpdateType(cUpdateType);
            basicInfo.setDwUpdateTime(dwUpdateTime);
            basicInfo.setcSMSNotice(message_notice);
            basicInfo.setStrConfRemark(remarks);
            list.add(basicInfo);
        }
        cursor.close();
        return list;

    }

    /**
     * 根据会议id查询会议的基本信息
     *
     * @param confid
     * @return
     */
    public ConferenceBasicInfo getMeetingInfoFromConfId(String confid) {
        // Looks up the row owned by the current login user; with no match it returns a model whose
        // fields are all defaults. Columns such as update_type, is_repeat and repeat_key are not
        // loaded, so they keep default values.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);

        String querySql = "select * from conference_baseinfo where conference_id=? and user_id=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confid, String.valueOf(ECloudApp.i().getLoginInfo().getUserid())});
        ConferenceBasicInfo model = new ConferenceBasicInfo();
        while (cursor.moveToNext()) {
            int time = getInt(cursor, "start_time");
            model.setDwStartTime(time);
            model.setDwConfLength(getInt(cursor, "conference_length"));
            model.setStrConfId(getString(cursor, Conference.CONFERENCE_ID));
            model.setStrConfTitle(getString(cursor, "conference_title"));
            model.setcConfStatus(getInt(cursor, "conference_status"));
            model.setcConfType(getInt(cursor, "conf_type"));
            model.setStrHostCode(getString(cursor, "host_code"));
            model.setStrMbrCode(getString(cursor, "mdr_code"));
            model.setStrHostUrl(getString(cursor, "host_url"));
            model.setStrMbrUrl(getString(cursor, "mbr_url"));
            model.setStrConfRemark(getString(cursor, "remarks"));
            model.setcSMSNotice(getInt(cursor, "message_notice"));
            model.setStrLocation(getString(cursor, "location"));
            model.setDwcreatorID(getInt(cursor, "creator_id"));
            model.setDwMbrMaxNum(getInt(cursor, "mbrmaxnum"));
            model.setDwEndTime(getInt(cursor, "end_time"));

        }
        cursor.close();


        return model;
    }

    /**
     * 根据会议ID查询会议成员（按名字的升序排序）
     *
     * @param confid
     * @return
     */
    public List<BaseMemInfo> getMemberForConfId(String confid) {

        // Lists a conference's members ordered by StringUtil.getPinyinSort over their usercodes;
        // members with no im_user row drop out of the inner join.
        List<String> userCodes = new ArrayList<>();
        List<BaseMemInfo> tempList = new ArrayList<BaseMemInfo>();
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);

        String querySql = "select info.dw_mbrid,user.usercode from member_info info,im_user user where info.conference_id=? and info.dw_mbrid=user.user_id order by user.usercode desc";

        Cursor cursor = db.rawQuery(querySql, new String[]{confid});
        List<BaseMemInfo> list = new ArrayList<BaseMemInfo>();
        while (cursor.moveToNext()) {
            // replace strips every "v_" in the code, not just the leading one: "v_ab_v_c" becomes
            // "ab_c".
            String usercode = getString(cursor, "usercode");
            if (usercode.startsWith("v_")) {
                usercode = usercode.replace("v_", "");
            }
            userCodes.add(usercode);
            BaseMemInfo info = new BaseMemInfo();
            int mbrId = getInt(cursor, "dw_mbrid");
            info.setDwMbrId(mbrId);
            info.setUserCode(usercode);
            list.add(info);
        }
        if (userCodes != null && userCodes.size() > 0) {
            if (list != null && list.size() > 0) {

                // The codes are re-sorted with mode 1, then the nested loop rebuilds the member
                // list in that order by matching each code against every member. The cost grows
                // with the square of the member count.
                userCodes = StringUtil.getPinyinSort(userCodes, 1);
                for (String str : userCodes) {

                    for (BaseMemInfo info : list) {

                        if (info.getUserCode().equals(str)) {
                            tempList.add(info);
                        }

                    }
                }
            }
        }

        // The local lists are cleared only after tempList has been filled, so the returned list is
        // unaffected.
        userCodes.clear();
        list.clear();
        cursor.close();
        return tempList;
    }

    /**
     * getColumnIndex returns -1 for a column that is not in the result, and reading index -1
     * throws, so param has to name a selected column. A NULL value comes back as null.
     */
    public String getString(Cursor cursor, String param) {
        return cursor
                .getString(cursor.getColumnIndex(param));
    }

    /*****************************************************会议列表******************************************************************************************************************/
    /**
     * 获取我的会议列表
     *  @param conference_status 会议的状态
     * @param userid            用户的id
     */
    public List<MeetingModel> getMyMeetingInfo(int conference_status, int userid, int currenttime) {
        // Status 4 selects rows with status 4, or ending before currenttime, newest first. Any
        // other status selects that status or status 2, oldest first. Both are limited to the
        // given user's rows.
        List<MeetingModel> models = new ArrayList<MeetingModel>();
        int num = 0;
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        Cursor cursor = null;
        if (conference_status == 4) {
            String querySql = "select * from conference_baseinfo where (conference_status=? or end_time<?)"
                    + " " + "and user_id=? order by start_time desc";
            cursor = db.rawQuery(querySql, new String[]{String.valueOf(conference_status), String.valueOf(currenttime), String.valueOf(userid)});

        } else {
            String querySql = "select * from conference_baseinfo where (conference_status=? or conference_status=2)"
                    + " " + "and user_id=? order by start_time asc";
            cursor = db.rawQuery(querySql, new String[]{String.valueOf(conference_status), String.valueOf(userid)});
        }
        while (cursor.moveToNext()) {
            MeetingModel model = new MeetingModel();
            String time = "" + getInt(cursor, "start_time");
            // Only status 1 applies the 50-item cap and skips conferences that have already ended
            // by server time.
            if (conference_status == 1) {
                if (num == 50) {
                    break;
                }
                if (getInt(cursor, "end_time") < ECloudApp.i().getServerCurrentTime()) {
                    continue;
                }
            }
            String confid = getString(cursor, Conference.CONFERENCE_ID);
            // num counts rows before the status-3 check below, so hidden deleted rows also use up
            // the 50.
            num++;
            // Acceptance, read state and importance each run a separate query on member_info for
            // this conference and user.
            model.setIsAccept(getIsAccept(confid, userid));
            model.setStartTimeStamp(getInt(cursor, "start_time"));
            model.setEndTimeStamp(getInt(cursor, "end_time"));
            // start_time in seconds is passed as a string to the list formatters for the date
            // heading and the time.
            model.setMeetingTitleHead(UtilsForConferenceList.getDateAndWeek(time, "MM-dd"));
            model.setMeetingTime(UtilsForConferenceList.getDateTimeByMillisecond(time, "HH:mm"));
            model.setCreatorId(getInt(cursor, "creator_id"));
            model.setConferenceId(confid);
            model.setMeetTitle(getString(cursor, "conference_title"));

            int fileNum = getInt(cursor, "file_num");
            if (fileNum > 0) {
                model.setIsHaveFile(1);
            } else {
                model.setIsHaveFile(0);
            }
            int isRead = getIsReadFromMemberInfo(confid, userid);
            model.setIsHasRead(isRead);
            int important = getIsImportantFromMemberInfo(confid, userid);
            model.setIsImportantMeeting(important);
            // Status 3 is the soft-delete marker, so those rows are skipped after their lookups
            // have run.
            if (getInt(cursor, "conference_status") != 3) {
                model.setMeetingState(getInt(cursor, "conference_status"));
                model.setIsHaveVideo(getInt(cursor, "conf_type"));
                models.add(model);
            }
        }
        cursor.close();
        return models;
    }

    /**
     * 根据用户输入进行模糊查询会议，数据库进行查询并获取数据
     *
     * @param search 用户查询的条件
     * @return
     */
    public List<MeetingModel> getMyMeetingInfoForSearch(String search) {
        // The search text is wrapped in % for LIKE, so any % or _ the user types also acts as a
        // wildcard.
        String searchText = "%" + search + "%";
        List<MeetingModel> models = new ArrayList<MeetingModel>();
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
       // A conference matches when a member's username contains the text and the row belongs to
       // the current user, or when its title contains the text. The title branch has no user_id
       // condition. NOCASE ignores ASCII case only.
       String sql1 =  "select DISTINCT * from conference_baseinfo conf where exists (select d.conference_id from (select tt.conference_id from im_user t inner join member_info tt on t.user_id = tt.dw_mbrid where t.username like ";
        String sql2 = " COLLATE NOCASE) d where d.conference_id=conf.conference_id and conf.user_id=?)"
                + " " + "or (conf.conference_title like ";
        String sql3 = " COLLATE NOCASE) order by conf.start_time desc";
        // 搜索词作为参数绑定，不直接拼接进SQL
        String querySql = sql1
                + "?"
                + sql2
                + "?" + sql3;
        // Parameters bind in order: username pattern, current user id, title pattern.
        Cursor cursor = db.rawQuery(querySql, new String[]{searchText, String.valueOf(ECloudApp.i().getLoginInfo().getUserid()), searchText});

        while (cursor.moveToNext()) {
            MeetingModel model = new MeetingModel();
            String time = "" + getInt(cursor, "start_time");
            model.setStartTimeStamp(getInt(cursor, "start_time"));
            model.setEndTimeStamp(getInt(cursor, "end_time"));
            model.setMeetingTitleHead(UtilsForConferenceList.getDateAndWeek(time, "MM-dd"));
            model.setMeetingTime(UtilsForConferenceList.getDateTimeByMillisecond(time, "HH:mm"));

            String confid = getString(cursor, Conference.CONFERENCE_ID);
            model.setConferenceId(confid);
            model.setMeetTitle(getString(cursor, "conference_title"));
            int fileNum = getInt(cursor, "file_num");
            if (fileNum > 0) {
                model.setIsHaveFile(1);
            } else {
                model.setIsHaveFile(0);
            }
            int isRead = getIsReadFromMemberInfo(confid, ECloudApp.i().getLoginInfo().getUserid());
            model.setIsHasRead(isRead);
            int important = getIsImportantFromMemberInfo(confid, ECloudApp.i().getLoginInfo().getUserid());
            model.setIsImportantMeeting(important);
            int confState = getInt(cursor, "conference_status");
            // Deleted conferences, status 3, are left out; acceptance is looked up only for rows
            // that are kept.
            if (confState != 3) {
                model.setMeetingState(confState);
                model.setIsAccept(getIsAccept(confid, ECloudApp.i().getLoginInfo().getUserid()));
                model.setIsHaveVideo(getInt(cursor, "conf_type"));
                models.add(model);
            }
        }
        cursor.close();
        return models;
    }

    /**
     * 获取重要会议
     *
     * @param conference_level 重要的等级
     * @param userId           用户id
     * @return 返回重要会议列表
     */
    public List<MeetingModel> getImportantInfo(int conference_level, int userId) {
        List<MeetingModel> models = new ArrayList<MeetingModel>();
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        // Joins the conference, the user's own member row at the given level, and the
        // conference_member_info summary. A conference with several summary rows comes back once
        // per row.
        String querySql = "select *  from conference_baseinfo,member_info,conference_member_info where conference_baseinfo.user_id=?"
                + " " + "and conference_member_info.conference_id=conference_baseinfo.conference_id and conference_member_info.conference_id=member_info.conference_id and member_info.level=? and member_info.dw_mbrid=?"
                + " " + "order by start_time asc limit 0,50";
        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(userId), String.valueOf(conference_level), String.valueOf(userId)});

        while (cursor.moveToNext()) {
            MeetingModel model = new MeetingModel();
            String time = "" + getInt(cursor, "start_time");
            // Conferences that have already ended by server time are skipped.
            if (getInt(cursor, "end_time") >= ECloudApp.i().getServerCurrentTime()) {
                String confid = getString(cursor, Conference.CONFERENCE_ID);
                // A conference the user has not accepted (0) is skipped unless the user created
                // it.
                if (getIsAccept(confid, userId) == 0 && userId != getInt(cursor, "creator_id")) {
                    continue;
                }
                int fileNum = getInt(cursor, "file_num");
                if (fileNum > 0) {
                    model.setIsHaveFile(1);
                } else {
                    model.setIsHaveFile(0);
                }
                model.setIsAccept(getIsAccept(confid, userId));
                model.setStartTimeStamp(getInt(cursor, "start_time"));
                model.setEndTimeStamp(getInt(cursor, "end_time"));
                model.setMeetingTitleHead(UtilsForConferenceList.getDateAndWeek(time, "MM-dd"));
                model.setMeetingTime(UtilsForConferenceList.getDateTimeByMillisecond(time, "HH:mm"));
                model.setCreatorId(getInt(cursor, "creator_id"));
                model.setConferenceId(confid);
                model.setMeetTitle(getString(cursor, "conference_title"));
                // Read state and level come straight from the joined member_info row instead of
                // separate lookups.
                model.setIsHasRead(getInt(cursor, "is_read"));
                model.setIsImportantMeeting(getInt(cursor, "level"));
                int confState = getInt(cursor, "conference_status");
                if (confState != 3) {
                    model.setMeetingState(confState);
                    model.setIsHaveVideo(getInt(cursor, "conf_type"));
                    models.add(model);
                }

            }
        }
        cursor.close();
        return models;
    }

    /**
     * 获取用户发起的会议
     *
     * @param creator_id 创建者的用户id
     * @return
     */
    public List<MeetingModel> getMyLaunchMeetingInfo(int creator_id) {
        // Lists the current user's stored rows created by creator_id, by start time ascending.
        int num = 0;
        List<MeetingModel> models = new ArrayList<MeetingModel>();
        int userid = ECloudApp.i().getLoginInfo().getUserid();
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select * from conference_baseinfo where user_id=? and creator_id=? order by start_time ";
        Cursor cursor = db.rawQuery(querySql, new String[]{String.valueOf(ECloudApp.i().getLoginInfo().getUserid()), String.valueOf(creator_id)});
        while (cursor.moveToNext()) {
            // num counts added models and the break happens once it exceeds 50, so at most 51
            // models come back.
            if (num > 50) {
                break;
            }
            MeetingModel model = new MeetingModel();
            String time = "" + getInt(cursor, "start_time");
            // Only conferences that have not ended by server time are listed.
            if (getInt(cursor, "end_time") >= ECloudApp.i().getServerCurrentTime()) {
                String confid = getString(cursor, Conference.CONFERENCE_ID);
                // Acceptance is checked for the logged-in user, while read state and importance
                // below are read for creator_id.
                if (getIsAccept(confid, userid) == 0 && userid != getInt(cursor, "creator_id")) {
                    continue;
                }
                model.setStartTimeStamp(getInt(cursor, "start_time"));
                model.setEndTimeStamp(getInt(cursor, "end_time"));
                model.setMeetingTitleHead(UtilsForConferenceList.getDateAndWeek(time, "MM-dd"));
                model.setMeetingTime(UtilsForConferenceList.getDateTimeByMillisecond(time, "HH:mm"));
                model.setCreatorId(getInt(cursor, "creator_id"));

                model.setConferenceId(confid);
                model.setMeetTitle(getString(cursor, "conference_title"));

                int fileNum = getInt(cursor, "file_num");
                if (fileNum > 0) {
                    model.setIsHaveFile(1);
                } else {
                    model.setIsHaveFile(0);
                }
                int isRead = getIsReadFromMemberInfo(confid, creator_id);
                model.setIsHasRead(isRead);
                int important = getIsImportantFromMemberInfo(confid, creator_id);
                model.setIsImportantMeeting(important);
                int confState = getInt(cursor, "conference_status");
                if (confState != 3) {
                    model.setMeetingState(confState);
                    model.setIsHaveVideo(getInt(cursor, "conf_type"));
                    models.add(model);
                    // Only rows actually added raise num, unlike getMyMeetingInfo, which counts
                    // before its status filter.
                    num++;
                }
            }

        }
        cursor.close();
        return models;
    }


    /**
     * 更新会议的状态
     *
     * @param confid 会议的id
     * @param userId 用户的id
     * @param state  准备更新的状态
     */
    public void upDateMeetingReadState(String confid, int userId, int state) {
        // Sets is_read on the one member row for this conference and user; with no row nothing
        // changes.
        ContentValues values = new ContentValues();
        values.put("is_read", state);
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String s = Conference.CONFERENCE_ID + "=? and dw_mbrid=?";
        String[] ss = new String[]{confid,
                String.valueOf(userId)};
        db.update("member_info", values, s, ss);
    }

    /**
     * 获取会议已读状态
     *
     * @param confid     会议的id
     * @param creator_id 用户id
     */
    public int getIsReadFromMemberInfo(String confid, int creator_id) {
        // 0 when no member row exists; with duplicate rows the last one read wins.
        int isRead = 0;
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select is_read from member_info where conference_id=? and dw_mbrid=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confid, String.valueOf(creator_id)});
        while (cursor.moveToNext()) {
            isRead = getInt(cursor, "is_read");
        }
        cursor.close();
        return isRead;
    }

    /**
     * 获取会议重要程度
     *
     * @param confid     会议ID
     * @param creator_id 用户id
     */
    public int getIsImportantFromMemberInfo(String confid, int creator_id) {
        // A null conference id returns 0 without querying; otherwise the last matching level, or
        // 0.
        int isImportant = 0;
        if (confid != null) {
            SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
            String querySql = "select level from member_info where conference_id=? and dw_mbrid=?";
            Cursor cursor = db.rawQuery(querySql, new String[]{confid, String.valueOf(creator_id)});
            while (cursor.moveToNext()) {
                isImportant = getInt(cursor, "level");
            }
            cursor.close();
        }
        return isImportant;
    }

    /**
     * 获取创建者的id
     *
     * @param confId 会议的id
     */
    public int getConferenceCreator(String confId) {
        // 0 when the conference is not stored; a conference stored for several users returns the
        // last row's creator.
        int creatorId = 0;
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select creator_id from conference_baseinfo where conference_id=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confId});
        while (cursor.moveToNext()) {
            creatorId = getInt(cursor, "creator_id");
        }
        cursor.close();
        return creatorId;
    }


    /**
     * 根据会议ID，查询成员信息
     *
     * @param confId
     */
    public Map<Integer, Integer> queryMBInfo(String confId) {
        // Maps member id to acceptance; when a member has duplicate rows the later row overwrites
        // the earlier one in the map.
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select cis_accept,dw_mbrid from member_info where conference_id=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confId});
        while (cursor.moveToNext()) {
            int cis_accept = getInt(cursor, "cis_accept");
            int mbId = getInt(cursor, "dw_mbrid");
            map.put(mbId, cis_accept);
        }
        cursor.close();
        return map;
    }

    /**
     * 查询会议是否接受
     */
    public int getIsAccept(String confId, int userId) {
        // A null conference id returns 0, the same value as not accepted or not found.
        int i = 0;
        if (confId == null) {
            return i;
        }
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select cis_accept from member_info where conference_id=? and dw_mbrid=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confId, String.valueOf(userId)});
        while (cursor.moveToNext()) {
            i = getInt(cursor, "cis_accept");
        }
        cursor.close();
        return i;
    }

    /**
     * 更新会议状态
     *
     * @param confId 会议的id
     * @param state  更新的状态
     */
    public void updataConfState(String confId, int state) {
        // Updates every row with this conference id, whichever user owns it.
        ContentValues values = new ContentValues();
        values.put("conference_status", state);
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String s = Conference.CONFERENCE_ID + "=? ";
        String[] ss = new String[]{confId};
        db.update("conference_baseinfo", values, s, ss);
    }

    public boolean isExistConf(String confId) {
        // True when at least one row with this id exists, soft-deleted ones included; false when
        // none exists or the query throws.
        boolean b = false;
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select conference_id from conference_baseinfo where conference_id=?";
        try {
            Cursor cursor = db.rawQuery(querySql, new String[]{confId});
            while (cursor.moveToNext()) {
                String confid = getString(cursor, Conference.CONFERENCE_ID);
                if (confid.equals(confId)) {
                    b = true;
                } else {
                    b = false;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        }

        return b;
    }

    /**
     * Returns update_type rather than conference_status; after a deletion sync both hold 3. 0 when
     * not found.
     */
    public int getConfState(String confId) {
        int state = 0;
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select * from conference_baseinfo where conference_id=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confId});
        while (cursor.moveToNext()) {
            state = getInt(cursor, "update_type");
        }
        cursor.close();
        return state;
    }

    /**
     * Start time in seconds, or 0 when the conference is not stored.
     */
    public int getConfStartTime(String confId) {
        int time = 0;
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select start_time from conference_baseinfo where conference_id=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confId});
        while (cursor.moveToNext()) {
            time = getInt(cursor, "start_time");
        }
        cursor.close();
        return time;
    }

    /**
     * 0 both when no row matches and when the query throws.
     */
    public int getConfType(String confId) {
        int state = 0;
        try {
            SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
            String querySql = "select conf_type from conference_baseinfo where conference_id=?";
            Cursor cursor = db.rawQuery(querySql, new String[]{confId});
            while (cursor.moveToNext()) {
                state = getInt(cursor, "conf_type");
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            state = 0;
        }

        return state;
    }

    /***
     * 根据联系人的id查询联系人的名称
     *
     * @param contactid 联系人的id
     * @return 联系人的名称
     */
    public String getUsername(int contactid) {
        // A cache hit skips the database. Misses are not cached, so an unknown id queries im_user
        // on every call and returns "".
        String username = "";
        if (contacts.containsKey(contactid)) {
            username = contacts.get(contactid);
        } else {
            Cursor cursor = helper.getReadableDatabase(
                    DB_PASSWORD).rawQuery(
                    "select username from im_user where user_id=?",
                    new String[]{String.valueOf(contactid)});
            if (cursor.moveToFirst()) {
                username = cursor.getString(0);
                contacts.put(contactid, username);
            }
            cursor.close();
        }
        return username;
    }

    /***
     * 根据联系人的id查询联系人的账号
     *
     * @param contactid 联系人的id
     * @return 联系人的账号
     */
    public String getUseCode(int contactid) {
        // Same pattern as getUsername, over the usercode column and the useCodes cache.
        String usercode = "";
        if (useCodes.containsKey(contactid)) {
            usercode = useCodes.get(contactid);
        } else {
            Cursor cursor = helper.getReadableDatabase(
                    DB_PASSWORD).rawQuery(
                    "select usercode from im_user where user_id=?",
                    new String[]{String.valueOf(contactid)});
            if (cursor.moveToFirst()) {
                usercode = cursor.getString(0);
                useCodes.put(contactid, usercode);
            }
            cursor.close();
        }
        return usercode;
    }

    /***
     * 根据会议ID查询会议参与人数
     *
     * @param confId 会议的id
     * @return 会议参与人数
     */
    public int getMemberCount(String confId) {
        // Returns the member_num that the last full sync stored from the part count, not a count
        // of member_info rows; 0 when not found.
        int membeNum = 0;
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select member_num from conference_baseinfo where conference_id=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confId});
        while (cursor.moveToNext()) {
            membeNum = getInt(cursor, "member_num");
        }
        cursor.close();
        return membeNum;
    }

    /**
     * 根据会议ID获取会议主题
     *
     * @param confId 会议的id
     * @return 会议主题
     */
    public String getConferenceSubject(String confId) {
        // Returns null, not "", when the conference is not stored.
        String subject = null;
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select conference_title from conference_baseinfo where conference_id=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confId});
        while (cursor.moveToNext()) {
            subject = getString(cursor, "conference_title");
        }
        cursor.close();
        return subject;
    }

    /**
     * 查询指定会议的成员id
     *
     * @param confId 会议的id
     * @return 返回指定会议的成员ID
     */
    public List<Integer> getMemberIds(String confId) {
        // One entry per member_info row for the conference, so duplicate rows give repeated ids.
        List<Integer> list = new ArrayList<Integer>();
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select cis_accept,dw_mbrid from member_info where conference_id=?";
        Cursor cursor = db.rawQuery(querySql, new String[]{confId});
        while (cursor.moveToNext()) {
            int mbId = getInt(cursor, "dw_mbrid");
            list.add(mbId);
        }
        cursor.close();
        return list;
    }

    /**
     * 同步时间打印
     */
    public void printDBConfUpdatetime() {
        // Logs each conference's id and formatted update time; it changes nothing in the database.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        String querySql = "select * from conference_baseinfo";
        Cursor cursor = db.rawQuery(querySql, null);
        while (cursor.moveToNext()) {
            DBLog.lnLog("会议id==》》" + getString(cursor, Conference.CONFERENCE_ID) + "会议更新时间===》》》" + UtilsForConferenceList.getDateTimeByMillisecond("" + getInt(cursor, "update_time"), "yyyy-MM-dd  HH:mm"));
        }
        cursor.close();
    }

    /**
     * 会议最大更新时间
     *
     * @param userid
     * @param ctime
     * @return
     */
    public int getConferenceMaxTime(int userid, int ctime) {
        // Returns the newest update_time of the user's conferences that is not after ctime: with
        // stored times 100, 250 and 400 and ctime 300, the result is 250. 0 when no row qualifies.
        // ctime is written into the SQL as a number, while the user id is bound.
        int conferenceMaxTime = 0;
        String sql = "select update_time from conference_baseinfo  where " + Conference.USER_ID
                + "= ? and update_time<= " + ctime + " order by update_time desc";
        Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql, new String[]{String.valueOf(userid)});
        if (cursor.moveToNext()) {
            conferenceMaxTime = getInt(cursor, "update_time");
        }

        // Both times are logged as dates, after converting seconds to milliseconds through Long.
        SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long timel = new Long(ctime);
        Long conferenceMaxTimel = new Long(conferenceMaxTime);
        String serverTimeFormat = mformat.format(new Date(timel * 1000));
        String sysTimeFormat = mformat.format(new Date(conferenceMaxTimel * 1000));
        DBLog.write_sysConferen_Mesage("服务器时间==>>" + serverTimeFormat);
        DBLog.write_sysConferen_Mesage("同步时间==>>" + sysTimeFormat);
        cursor.close();
        return conferenceMaxTime;
    }


    /**
     * A NULL or empty-text column reads as 0. A column missing from the result gives index -1, and
     * the read throws.
     */
    public int getInt(Cursor cursor, String param) {
        return cursor
                .getInt(cursor.getColumnIndex(param));
    }

    /**
     * Same as getInt but returns a long, for values outside int range.
     */
    public long getLong(Cursor cursor, String param) {
        return cursor
                .getLong(cursor.getColumnIndex(param));
    }

}
