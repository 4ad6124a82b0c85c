/*
 * Opens and versions the app's encrypted SQLCipher database as a process-wide singleton, and holds
 * every table, index and trigger definition of its schema. getInstance loads the native libraries
 * once and builds the single helper. SQLiteOpenHelper then calls onCreate for a file with no
 * schema, which runs the CREATE statements in dependency order, or onUpgrade when the stored
 * version is below DB_VERSION, which applies version-gated steps to older files. Each DDL
 * statement passes through the same two-way branch, either to db.execSQL or to
 * NBSSQLiteInstrumentation.execSQL. The nested TABLE interface supplies the table names the
 * definitions are built from and is public so other code can name the same tables.
 */
package com.mirero.ecloud.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.data.Conference;
import com.mirero.ecloud.utils.DBLog;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * database helper
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database
     */
    public static final String DB_NAME = "acmeair_ecloud_enc.db";
    public static final String DB_KEY = "YOUR_DB_KEY";
    /**
     * set database version
     */
    private static final int DB_VERSION = 20;

    /**
     * Context from the first getInstance call. onUpgrade reads SharedPreferences through it, so it
     * has to stay usable for as long as the helper lives. Because the helper is a static
     * singleton, the first Context that arrives is held for the life of the process.
     */
    private Context mContext;

    /**
     * The single helper for the process. Only getInstance assigns it, and it does so under the
     * class lock, so concurrent first calls cannot build two helpers over the same database file.
     */
    private static DatabaseHelper mInstance;

    /**
     * Returns the singleton and creates it on first use. The synchronized modifier makes the null
     * check and the assignment one atomic step. After the first call the context argument is
     * ignored: a later call from another component still gets the helper that holds the first
     * caller's context.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            DBLog.write_V60_Mesage("SQLiteDatabase.loadLibs===>>");
            // SQLCipher must have its native libraries loaded before any database is opened. This
            // call therefore runs before the constructor, and only on the path that builds the
            // instance, so it happens once per process.
            SQLiteDatabase.loadLibs(context);
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    /**
     * Exposes the schema version that SQLiteOpenHelper compares with the version stored in the
     * file. Raising DB_VERSION is what makes existing installs run onUpgrade, so each schema
     * change needs both a bump and a matching gated block there, plus the new definition in
     * onCreate for fresh files.
     */
    public static int getVersion() {
        return DB_VERSION;
    }

    /**
     * Private, so getInstance is the only way to get a helper. A null cursor factory selects the
     * library's default cursors. The superclass records the name and version here, and onCreate or
     * onUpgrade run later, when a readable or writable database is first requested.
     */
    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        DBLog.write_V60_Mesage("DatabaseHelper===>>DB_NAME:" + DB_NAME + "_VERSION:" + DB_VERSION);
    }

    /**
     * Builds the full current schema in one pass on a file that has no tables yet. Order matters:
     * each table is created before the indexes that name it, because SQLite rejects an index on a
     * missing table. The index and trigger statements carry no IF NOT EXISTS, so this method may
     * only run against an empty database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        DBLog.write_V60_Mesage("SQLiteDatabase db onCreate===>>");
        // 输出当前数据库的版本
        DBLog.write_V60_Mesage("onUpgrade DB_VERSION==>" + DB_VERSION);

        // Every statement in this method uses the same branch. When db is also an instance of the
        // Android framework SQLiteDatabase, the call goes through NBSSQLiteInstrumentation.execSQL
        // with that type; otherwise it goes straight to db.execSQL. Casting through Object is what
        // lets the instanceof test and the cast compile, since db is declared as the net.sqlcipher
        // type.
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The company table uses a plain integer key that defaults to 0 and holds per-company
            // update timestamps. No statement in this file declares a foreign key, so the order of
            // table creation matters only relative to the indexes and trigger built later.
            db.execSQL(CREATE_COMPANY_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_COMPANY_TABLE_SQL);
        }
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // Creates im_user. Its user_id column later gets both a plain index and a unique
            // index, so once those exist, inserting a second row with the same user_id fails.
            db.execSQL(CREATE_USER_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_TABLE_SQL);
        }
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // Creates im_dept. Its deptid later gets the plain dept_idx and the unique
            // dept_unique, so each department id can appear in only one row.
            db.execSQL(CREATE_DEPT_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_DEPT_TABLE_SQL);
        }
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // Creates im_dept_user, the user-to-department link. The unique index on (user_id,
            // deptid) created below allows one row per pair, so a user in two departments has two
            // rows.
            db.execSQL(CREATE_DEPT_USER_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_DEPT_USER_TABLE_SQL);
        }
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // im_chat has the composite key (chatid, userid), so the same conversation can be
            // stored once for each owning user. The delete trigger created further down fires on
            // this table.
            db.execSQL(CREATE_CHAT_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CHAT_TABLE_SQL);
        }
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // Creates im_chat_content. Both msgid_index and the delete trigger work through its
            // ownerid column, which names whose copy of a message a row is.
            db.execSQL(CREATE_CHATCONTENT_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CHATCONTENT_TABLE_SQL);
        }
        /**
         * 会话成员
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The chat member table must exist before chat_member_idex is built on it and before
            // the trigger whose body deletes from it.
            db.execSQL(CREATE_CHATMEMBER_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CHATMEMBER_TABLE_SQL);
        }
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // Creates ecloud_login, which already contains every column that the version-8 upgrade
            // later appends to older files.
            db.execSQL(CREATE_ACCOUNT_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_ACCOUNT_TABLE_SQL);
        }
        /**
         * 通用配置表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_PREFERENCES_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_PREFERENCES_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_USER_FAVORITE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_FAVORITE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_USER_FAVORITE_DEPT_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_FAVORITE_DEPT_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The broadcast table's read_flag default is built by concatenating the int 0 into the
            // SQL string, which Java renders as the text 0.
            db.execSQL(CREATE_BROADCAST_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_BROADCAST_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_CGROUP_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CGROUP_TABLE_SQL);
        }

        /**
         * 常用群成员表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_CGROUP_MEMBER_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CGROUP_MEMBER_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The plain indexes start here, and each runs after its table. dept_idx speeds lookups
            // on im_dept.deptid.
            db.execSQL(CREATE_DEPT_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_DEPT_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // user_idx on im_user.user_id. That column later also gets the unique index
            // user_unique, so it ends up with two indexes.
            db.execSQL(CREATE_USER_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // These three plain indexes cover im_user's username, usercode and pinyin columns,
            // which lets searches on those columns avoid a full table scan.
            db.execSQL(CREATE_USER_INDEX1);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_INDEX1);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_USER_INDEX2);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_INDEX2);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_USER_INDEX3);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_INDEX3);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // deptuser_idx1 and deptuser_idx2 index im_dept_user by department and by user
            // separately. The composite unique index created later covers the (user_id, deptid)
            // pair.
            db.execSQL(CREATE_USERDEPT_INDEX1);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USERDEPT_INDEX1);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_USERDEPT_INDEX2);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USERDEPT_INDEX2);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // Created once im_chat, im_chat_content and im_chat_member exist. After a row of
            // im_chat is deleted, SQLite removes that owner's messages for the same chatid and
            // every member row of that chatid. For example, deleting (chatid A, userid 7) removes
            // content rows with chatid A and ownerid 7, but member rows of A go for all users,
            // because that DELETE filters on chatid only.
            db.execSQL(CHAT_DELETE_ON_DELETE_TRIGGER);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CHAT_DELETE_ON_DELETE_TRIGGER);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // Unique index on im_user.user_id. Creating a unique index fails if the table already
            // holds duplicate values, which cannot happen on the empty table built above.
            db.execSQL(CREATE_USER_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_UNIQUE_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_DEPT_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_DEPT_UNIQUE_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // One row per (user_id, deptid) pair in im_dept_user. An insert that repeats a pair
            // fails unless it is written as a replace.
            db.execSQL(CREATE_USERDEPT_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USERDEPT_UNIQUE_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // ecloud_login already uses userid as its INTEGER PRIMARY KEY, which is unique by
            // itself. login_unique adds a second unique index on the same column.
            db.execSQL(CREATE_LOGIN_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_LOGIN_UNIQUE_INDEX);
        }

        /** 创建内容表msgid+ownerid索引
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // msgid_index makes (msg_id, ownerid) unique in im_chat_content, so each owner stores
            // a given message id once. Because msg_id defaults to 0, two rows for the same owner
            // that both leave msg_id unset conflict with each other.
            db.execSQL(CREATE_MSGID_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_MSGID_INDEX);
        }

        /**
         * 日程表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The schedule table stores starttime and endtime as TEXT, so ordering or comparing
            // them in SQL compares strings, not numbers.
            db.execSQL(CREAT_SCHEDULE_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREAT_SCHEDULE_TABLE_SQL);
        }

        /**
         * 日程表成员
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_SCHEDULE_MEMBER_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_SCHEDULE_MEMBER_TABLE_SQL);
        }

        /**
         * 状态时间戳
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // status_timestamp uses chat_id as its INTEGER PRIMARY KEY, so it keeps one timestamp
            // row per id.
            db.execSQL(CREATE_STATUS_TIMESTAMP_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_STATUS_TIMESTAMP_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The platform tables come next. The unique index on ecloud_platform's (userid, code)
            // is created only after all four platform tables.
            db.execSQL(CREATE_PLATFORM_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_PLATFORM_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_PLATFORM_GROUP_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_PLATFORM_GROUP_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_PLATFORM_CHAT_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_PLATFORM_CHAT_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_PLATFORM_CHATATTACH_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_PLATFORM_CHATATTACH_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // ecloud_platform_unique lets each owner hold a given application code only once.
            db.execSQL(CREATE_PLATFORM_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_PLATFORM_UNIQUE_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The rank, work and region lookup tables and their unique indexes. The version-3
            // upgrade creates the same six objects for older files.
            db.execSQL(CREATE_USER_RANK_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_RANK_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_USER_WORK_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_WORK_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_USER_REGION_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_REGION_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The rank, work and region unique indexes each cover only the id column, so an id is
            // unique across the whole table, not per company, even though every row records a
            // companyid.
            db.execSQL(CREATE_USER_RANK_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_RANK_UNIQUE_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_USER_WORK_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_WORK_UNIQUE_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_USER_REGION_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_REGION_UNIQUE_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_CHAT_READER_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CHAT_READER_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // group_timespan and its unique index on group_id. The version-3 upgrade fills this
            // table from preferences with replace into, which depends on this unique index.
            db.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_GROUP_TIMESPAN_TABLE_SQL);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);
        }

        /**
         * 创建信息群发聊天记录表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The four broadcast tables: chats, contents, replies and the send queue. The
            // version-3 upgrade creates them for older files from the same statements.
            db.execSQL(CREATE_BROADCAST_CHAT_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_BROADCAST_CHAT_TABLE_SQL);
        }

        /**
         * 创建信息群发内容存储表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_BROADCAST_CONTENT_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_BROADCAST_CONTENT_TABLE_SQL);
        }


        /**
         * 创建消息群发回复表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_BROADCAST_MEMBER_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_BROADCAST_MEMBER_TABLE_SQL);
        }

        /**
         * 创建消息群发发送队列表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);
        }

        /**
         * 特殊意幸免的黑名单/白名单的表  （员工不可见的Id列表，或者员工可见的Id列表）
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The special-list table is created before special_list_index because that index needs
            // it. The index makes special_id unique there.
            db.execSQL(CREATE_SPECIAL_LIST_HIDETYPE);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_SPECIAL_LIST_HIDETYPE);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_SPECIAL_LIST_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_SPECIAL_LIST_UNIQUE_INDEX);
        }

        /**
         * 创建此IP可见员工的白名单
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The white list has no unique index, so the same (special_id, white_id) pair can be
            // stored more than once.
            db.execSQL(CREATE_SPECIAL_WHITE_LIST);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_SPECIAL_WHITE_LIST);
        }

        /**
         * 飞机大联动的表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_MMTF_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_MMTF_TABLE_SQL);
        }

        /**
         * 存放消息免打扰，屏蔽群免审,客户端配置信息
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // im_config uses user_id as its INTEGER PRIMARY KEY, so each user has at most one
            // configuration row.
            db.execSQL(CREATE_CONFIG_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFIG_TABLE_SQL);
        }
       /**
         * 存放固定群的成员
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // im_fgroup_member is created before im_fgroup. With no foreign keys between them,
            // either order works.
            db.execSQL(CREATE_FGROUP_MEMBER_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_FGROUP_MEMBER_TABLE_SQL);
        }

        /**
         * 存放固定群的表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_FGROUP_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_FGROUP_TABLE_SQL);
        }


        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // These chat member and chat content indexes on chatid come after their tables. Their
            // names are fixed, and index names share one namespace with tables in SQLite, so a new
            // object needs a name not already used here.
            db.execSQL(CREATE_CHAT_MEMBER_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CHAT_MEMBER_INDEX);
        }

        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_CHAT_CONTENT_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CHAT_CONTENT_INDEX);
        }

        /**
         * 存放文件信息的表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // im_file is also created by the version-11 upgrade, and IF NOT EXISTS makes a repeat
            // harmless.
            db.execSQL(CREATE_FILE_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_FILE_TABLE_SQL);
        }
        /**
         * robot表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The robot, voice-to-text, collection and virtual group tables. The version-20
            // upgrade creates the same five for older files through a loop.
            db.execSQL(CREATE_ROBOT_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_ROBOT_TABLE_SQL);
        }

        /**
         * 语音转文字表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_VOICE_TO_TEXT_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_VOICE_TO_TEXT_TABLE_SQL);
        }

        /**
         * 创建聊天消息收藏数据表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_COLLECTION_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_COLLECTION_TABLE_SQL);
        }

        /**
         * 创建虚拟群组信息表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_VIRTUAL_GROUP_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_VIRTUAL_GROUP_TABLE_SQL);
        }

        /**
         * 创建虚拟群组成员信息表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_VIRTUAL_GROUP_MEMBERLIST_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_VIRTUAL_GROUP_MEMBERLIST_TABLE_SQL);
        }

        /**
         * 创建会议基本信息表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The conference tables and their unique indexes follow. Each unique index runs right
            // after its table, so the table exists when the index is built.
            db.execSQL(CREATE_CONFERENCE_BASEINFO_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFERENCE_BASEINFO_TABLE_SQL);
        }

        /**
         * 创建会议基本信息表唯一索引
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_CONFERENCE_BASEINFO_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFERENCE_BASEINFO_UNIQUE_INDEX);
        }

        /**
         * 创建会议成员信息表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_CONFERENCE_EMBER_INFO_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFERENCE_EMBER_INFO_TABLE_SQL);
        }
        /**
         * 创建会议成员信息表唯一索引
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // conference_member_info_unique covers conference_id alone, so the conference member
            // table holds one row per conference.
            db.execSQL(CREATE_CONFERENCE_MEMBERINFO_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFERENCE_MEMBERINFO_UNIQUE_INDEX);
        }

        /**
         * 创建与会人员信息表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_MEMBER_INFO_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_MEMBER_INFO_TABLE_SQL);
        }
         /**
         * 创建与会人员信息表索引
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // member_info_unique allows one row per (conference_id, dw_mbrid) pair, so each member
            // appears once in each conference.
            db.execSQL(CREATE_MEMBERINFO_UNIQUE_INDEX);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_MEMBERINFO_UNIQUE_INDEX);
        }
        /**
         * 创建会议用户信息表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_CONFER_USER_INFO_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFER_USER_INFO_TABLE_SQL);
        }

         /**
         * 创建会议文件请求表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(CREATE_CONFERENCE_FILE_INFO_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFERENCE_FILE_INFO_TABLE_SQL);
        }

        /**
         * 创建文件存储表
         */
        if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
            // The last table created. The version-18 upgrade creates the same conference and file
            // tables in the same order.
            db.execSQL(CREATE_FILE_INFO_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_FILE_INFO_TABLE_SQL);
        }
    }

    /** 当老版本的数据库已存在时，则不需要再创建以前的所有表了，否则会出错
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLiteOpenHelper calls this method with the version stored in the file and the current
        // DB_VERSION when the stored version is lower. The steps build on each other: each block
        // tests the starting version, so a file at 8 runs the blocks for 9, 10, 11, 13, 15, 16,
        // 18, 19 and 20, in that order. New steps go at the end, behind a test on the version they
        // introduce.
        DBLog.write_V60_Mesage("1onUpgrade oldVersion==>" + oldVersion);
        DBLog.write_V60_Mesage("1onUpgrade newVersion==>" + newVersion);
        DBLog.lnLog("1onUpgrade newVersion==>" + newVersion + " 1onUpgrade oldVersion==>" + oldVersion);
        // Opens the preferences file named by the packagename string resource. The version-3 step
        // moves per-group integers from it into group_timespan. It is opened even when that step
        // is skipped. Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getResources().getString(R.string.packagename), 0);

        // 前几个版本的升级块会递增oldVersion，使后续的升级块依次执行
        if (oldVersion < 2) {
            // Table names such as ecloud_platform appear literally in these raw statements, not
            // through TABLE. Renaming a TABLE constant leaves such statements pointing at the old
            // name.
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table ecloud_platform  add appstatus INTEGER  NOT NULL DEFAULT 1");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table ecloud_platform  add appstatus INTEGER  NOT NULL DEFAULT 1");
            }
            // Trace from version 1: this sets oldVersion to 2, the version-3 block raises it to 3,
            // the version-4 block to 4, and the version-5 block to 5. From the version-6 block on
            // nothing changes it, so every later less-than test compares against 5, and all of
            // them pass.
            oldVersion++;
        }
        // Brings a version-2 schema to 3. It creates the rank, work and region tables with their
        // unique indexes, adds the matching id columns to im_dept_user, adds type and read columns
        // to the chat tables, moves group timespans out of preferences, and creates the broadcast
        // tables.
        if (oldVersion < 3) {
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // The CREATE TABLE statements here can repeat harmlessly, but the unique-index
                // statements that follow have no IF NOT EXISTS and fail if their index is already
                // present, so this block needs a file that really is at version 2.
                db.execSQL(CREATE_USER_RANK_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_RANK_TABLE_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_USER_WORK_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_WORK_TABLE_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_USER_REGION_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_REGION_TABLE_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_USER_RANK_UNIQUE_INDEX);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_RANK_UNIQUE_INDEX);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_USER_WORK_UNIQUE_INDEX);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_WORK_UNIQUE_INDEX);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_USER_REGION_UNIQUE_INDEX);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_REGION_UNIQUE_INDEX);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_CHAT_READER_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CHAT_READER_TABLE_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // SQLite requires a non-null default when ALTER TABLE adds a NOT NULL column.
                // DEFAULT 0 fills every existing dept-user row with region 0, and the same holds
                // for work_id and rank_id below.
                db.execSQL("alter table im_dept_user  add region_id INTEGER  NOT NULL DEFAULT 0");

            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_dept_user  add region_id INTEGER  NOT NULL DEFAULT 0");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_dept_user  add work_id INTEGER  NOT NULL DEFAULT 0");

            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_dept_user  add work_id INTEGER  NOT NULL DEFAULT 0");
            }
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_dept_user  add rank_id INTEGER  NOT NULL DEFAULT 0");

            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_dept_user  add rank_id INTEGER  NOT NULL DEFAULT 0");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_chat_content add msg_type INTEGER NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_content add msg_type INTEGER NOT NULL DEFAULT 0");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_chat_content add yhby_read_tag INTEGER NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_content add yhby_read_tag INTEGER NOT NULL DEFAULT 0");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_chat add msg_type INTEGER NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat add msg_type INTEGER NOT NULL DEFAULT 0");
            }
            //群验证
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // group_timespan and its unique index must exist before the migration loop below.
                // The replace into there relies on that index to overwrite a group's row rather
                // than add a second one.
                db.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_GROUP_TIMESPAN_TABLE_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);
            }

            // REPLACE deletes any row that conflicts on the unique group_id index and then inserts
            // the new one, so each group ends up with a single timespan row.
            String sql = "replace into group_timespan(group_id,timespan) values(?,?)";
            // Reads only rows with chattype 1, passed as a bound string. im_chat can hold the same
            // chatid for several users, so a chatid may come back more than once. The second time,
            // its preference has already been removed, reads as 0, and is skipped.
            Cursor cursor = db.rawQuery("select chatid from im_chat where  chattype=?", new String[]{"1"});
            while (cursor.moveToNext()) {
                String groupid = cursor.getString(0);
                // getInt returns the 0 default when the group has no stored value, and a stored 0
                // is treated the same way: both skip the copy. Example: preference g1 = 300 yields
                // the row (g1, 300) and the preference is removed, while an absent g2 is skipped.
                int timespan = mPrefs.getInt(groupid, 0);
                if (timespan == 0)
                    continue;
                db.execSQL(sql, new Object[]{groupid, timespan});
                // commit writes the removal synchronously before returning. Removing each key
                // right after it is copied means a key ends either migrated or untouched, never
                // both.
                mPrefs.edit().remove(groupid).commit();
            }
            cursor.close();
            // These bound-argument execSQL calls go straight to db without the instrumentation
            // branch. They set fixed chattype values on two specific chatid rows. The version-4
            // block repeats the same two updates, so a file that starts below 3 runs them twice,
            // and the second run changes nothing.
            db.execSQL("update im_chat set chattype=? where chatid=?", new String[]{String.valueOf(1), "0000000000000000000"});
            db.execSQL("update im_chat set chattype=? where chatid=?", new String[]{String.valueOf(6), "1387201386"});
            //群验证

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_BROADCAST_CHAT_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_BROADCAST_CHAT_TABLE_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_BROADCAST_CONTENT_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_BROADCAST_CONTENT_TABLE_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_BROADCAST_MEMBER_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_BROADCAST_MEMBER_TABLE_SQL);
            }

            //新增列
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Adds the source-message id column to im_chat_content. Like the other added
                // columns, it defaults to 0 for rows that already exist.
                db.execSQL("alter table im_chat_content add yhwy_src_msg_id INTEGER NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_content add yhwy_src_msg_id INTEGER NOT NULL DEFAULT 0");
            }
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Adds readtime to im_chat_content with default 0, matching the column in
                // CREATE_CHATCONTENT_TABLE_SQL.
                db.execSQL("alter table im_chat_content add readtime INTEGER NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_content add readtime INTEGER NOT NULL DEFAULT 0");
            }

            oldVersion++;
        }
        // Reapplies the two chattype updates for files already at version 3, which skipped the
        // block above. Running them again is harmless because they assign fixed values.
        if (oldVersion < 4) {
            db.execSQL("update im_chat set chattype=? where chatid=?", new String[]{String.valueOf(1), "0000000000000000000"});
            db.execSQL("update im_chat set chattype=? where chatid=?", new String[]{String.valueOf(6), "1387201386"});

            oldVersion++;
        }
        if (oldVersion < 5) {

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Adds new_count to im_broadcast_reply, with 0 for existing rows. After this
                // block, oldVersion is at most 5, the last value any block assigns.
                db.execSQL("alter table im_broadcast_reply add new_count INTEGER NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_broadcast_reply add new_count INTEGER NOT NULL DEFAULT 0");
            }
            oldVersion++;
        }
        if (oldVersion < 6) {
            // Unlike the other ALTER steps, this one checks first, because SQLite rejects adding a
            // column that already exists. checkColumnExists2 looks for the column name in the
            // stored CREATE statement of im_chat.
            if (!checkColumnExists2(db, "im_chat", "create_time")) { //如果列不存在
                if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                    db.execSQL("alter table im_chat add create_time INTEGER NOT NULL DEFAULT 0");
                } else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat add create_time INTEGER NOT NULL DEFAULT 0");
                }
            }
        }
        if (oldVersion < 7) {
            //im_user
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Adds hide_type to existing users with default 0, the same default as in
                // CREATE_USER_TABLE_SQL, and is_show to departments with default 0.
                db.execSQL("alter table im_user add hide_type INTEGER NOT NULL DEFAULT 0");

            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_user add hide_type INTEGER NOT NULL DEFAULT 0");
            }
            //im_dept
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_dept add is_show INTEGER NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_dept add is_show INTEGER NOT NULL DEFAULT 0");
            }
            //新增im_special_list_hidetype
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // The special-list table comes before its unique index in this step too, so the
                // index finds its table.
                db.execSQL(CREATE_SPECIAL_LIST_HIDETYPE);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_SPECIAL_LIST_HIDETYPE);
            }
            //创建特殊Id列表唯一索引
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_SPECIAL_LIST_UNIQUE_INDEX);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_SPECIAL_LIST_UNIQUE_INDEX);
            }
            //创建此IP可见员工的白名单
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_SPECIAL_WHITE_LIST);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_SPECIAL_WHITE_LIST);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_MMTF_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_MMTF_TABLE_SQL);
            }
        }
        if (oldVersion < 8) {
            //创建表 消息免打扰，屏蔽群免审
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_CONFIG_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFIG_TABLE_SQL);
            }


            // Each entry is a column definition appended to ALTER TABLE ecloud_login ADD, one
            // statement per column, because SQLite's ALTER TABLE adds one column at a time. The
            // list matches the extra columns in CREATE_ACCOUNT_TABLE_SQL, so upgraded and fresh
            // login tables end with the same columns, and a column added to one belongs in the
            // other.
            String[] loginColumns = {"autoflag INTEGER DEFAULT 0",
                    "serverip TEXT DEFAULT \"\"",
                    "serverport INTEGER DEFAULT 0",
                    "albumtime_self INTEGER DEFAULT 0",
                    "infotime_self INTEGER DEFAULT 0",
                    "is_info_submit INTEGER DEFAULT 0",
                    "info_submit_time INTEGER DEFAULT 0",
                    "vgrouptime INTEGER DEFAULT 0",
                    "blacktime INTEGER DEFAULT 0",
                    "defaultfreqcontacttime INTEGER DEFAULT 0",
                    "freqdepttime INTEGER DEFAULT 0",
                    "freqcontacttime INTEGER DEFAULT 0",
                    "grouptime INTEGER DEFAULT 0"};
            for (String loginColumn : loginColumns) {
                if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                    db.execSQL("alter table ecloud_login add " + loginColumn);

                } else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table ecloud_login add " + loginColumn);
                }
            }

            //先drop table,再create table
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Drops ecloud_company with all its rows and recreates it empty from
                // CREATE_COMPANY_TABLE_SQL, so every company timestamp has to be stored again
                // afterwards. drop table has no IF EXISTS here, so the table must be present.
                db.execSQL("drop table " + TABLE.COMPANY);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "drop table " + TABLE.COMPANY);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_COMPANY_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_COMPANY_TABLE_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Creates status_timestamp and the fixed-group tables, using IF NOT EXISTS just as
                // onCreate does.
                db.execSQL(CREATE_STATUS_TIMESTAMP_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_STATUS_TIMESTAMP_TABLE_SQL);
            }

            //群聊验证
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_FGROUP_MEMBER_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_FGROUP_MEMBER_TABLE_SQL);
            }
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_FGROUP_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_FGROUP_TABLE_SQL);
            }
        }
        if (oldVersion < 9) {
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // username_en is added without NOT NULL or a default, so existing users get NULL
                // in it.
                db.execSQL("alter table im_user add username_en TEXT");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_user add username_en TEXT");
            }
        }
        if (oldVersion < 10) {
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Creates the followed-departments table and adds the is_top flag to im_chat, with
                // 0 for existing chats.
                db.execSQL(CREATE_USER_FAVORITE_DEPT_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_USER_FAVORITE_DEPT_SQL);
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_chat add is_top INTEGER NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat add is_top INTEGER NOT NULL DEFAULT 0");
            }
        }
        if (oldVersion < 11) {
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // SQLite does not enforce VARCHAR lengths. The declared sizes only give the column
                // text affinity.
                db.execSQL("alter table im_user add fax VARCHAR(15)");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_user add fax VARCHAR(15)");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_user add address VARCHAR(60)");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_user add address VARCHAR(60)");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_FILE_TABLE_SQL);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_FILE_TABLE_SQL);
            }
        }
        // No block is keyed on version 12, so a file at 11 or 12 enters here directly, while a
        // file at 11 also passed the version-11 test just above only if it started lower.
        if (oldVersion < 13) {
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_chat_content add robot_flag VARCHAR(40)");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_content add robot_flag VARCHAR(40)");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_chat_content add robot_agent VARCHAR(40)");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_content add robot_agent VARCHAR(40)");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_chat_content add robot_file_size VARCHAR(40)");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_content add robot_file_size VARCHAR(40)");
            }

        }
        if (oldVersion == 14) {
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Uses equality instead of less-than, so only a file stored at exactly 14 runs
                // this step.
                db.execSQL("alter table im_chat_collection add content TEXT NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_collection add content TEXT NOT NULL DEFAULT 0");
            }

        }
        if (oldVersion < 15) {

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Existing departments get hide_type 2, the same default as in
                // CREATE_DEPT_TABLE_SQL.
                db.execSQL("alter table im_dept add hide_type INTEGER NOT NULL DEFAULT 2");

            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_dept add hide_type INTEGER NOT NULL DEFAULT 2");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_chat_content add message TEXT NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_content add message TEXT NOT NULL DEFAULT 0");
            }

        }
        if (oldVersion < 16) {

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // isshow defaults to 1 for existing chats, matching CREATE_CHAT_TABLE_SQL. isaite
                // defaults to 0 for existing messages.
                db.execSQL("alter table im_chat add isshow INTEGER NOT NULL DEFAULT 1");

            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat add isshow INTEGER NOT NULL DEFAULT 1");
            }

            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL("alter table im_chat_content add isaite INTEGER NOT NULL DEFAULT 0");

            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table im_chat_content add isaite INTEGER NOT NULL DEFAULT 0");
            }

        }
        if (oldVersion < 18) {
             /**
             * 创建会议基本信息表
             */
            String sql = CREATE_CONFERENCE_BASEINFO_TABLE_SQL;
            // No block is keyed on version 17, so files at 16 or 17 both enter the version-18
            // step. The local sql variable is reused for each statement in turn, and every table
            // is created before the unique index that names it.
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, sql);
            }
            /**
             * 创建会议基本信息表唯一索引
             */
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_CONFERENCE_BASEINFO_UNIQUE_INDEX);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFERENCE_BASEINFO_UNIQUE_INDEX);
            }
            /**
             * 创建会议成员信息表
             */
            sql=CREATE_CONFERENCE_EMBER_INFO_TABLE_SQL;
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, sql);
            }
            /**
             * 创建会议成员信息表唯一索引
             */
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_CONFERENCE_MEMBERINFO_UNIQUE_INDEX);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_CONFERENCE_MEMBERINFO_UNIQUE_INDEX);
            }
            /**
             * 创建与会人员信息表
             */
            sql =CREATE_MEMBER_INFO_TABLE_SQL;
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, sql);
            }
             /**
             * 创建与会人员信息表索引
             */
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(CREATE_MEMBERINFO_UNIQUE_INDEX);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, CREATE_MEMBERINFO_UNIQUE_INDEX);
            }
            /**
             * 创建会议用户信息表
             */
            sql = CREATE_CONFER_USER_INFO_TABLE_SQL;
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL(sql);
            }else{
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase)(Object)db,sql);
            }
            /**
             * 创建会议文件请求表
             */

             sql = CREATE_CONFERENCE_FILE_INFO_TABLE_SQL;
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL(sql);
            }else{
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase)(Object)db,sql);
            }
            /**
             * 创建文件存储表
             */
            sql = CREATE_FILE_INFO_TABLE_SQL;
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL(sql);
            }else{
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase)(Object)db,sql);
            }
            // Adds the column named by Conference.DIMISSION to im_user. CREATE_USER_TABLE_SQL uses
            // the same constant, so upgraded and fresh im_user tables agree on the column name
            // whatever its value.
            sql = "alter table "+TABLE.CONTACT+" add "+Conference.DIMISSION+" INTEGER NOT NULL DEFAULT 0";
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, sql);
            }
        }
        if (oldVersion < 19) {
            // Adds the actual start and end time columns to conference_baseinfo, each defaulting
            // to 0 for conferences already stored.
            DBLog.write_V60_Mesage("DatabaseHelper onUpgrade===>>>"+19);
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("alter table "+TABLE.CONFERENCE_BASEINFO+" add real_start_time INTEGER NOT NULL DEFAULT 0");
            }else{
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase)(Object)db,"alter table "+TABLE.CONFERENCE_BASEINFO+" add real_start_time INTEGER NOT NULL DEFAULT 0");
            }
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("alter table "+TABLE.CONFERENCE_BASEINFO+" add real_end_time INTEGER NOT NULL DEFAULT 0");
            }else{
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase)(Object)db,"alter table "+TABLE.CONFERENCE_BASEINFO+" add real_end_time INTEGER NOT NULL DEFAULT 0");
            }
        }
        if (oldVersion < 20) {
            if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                // Uses the literal column name dimission on im_dept_user, matching the literal in
                // CREATE_DEPT_USER_TABLE_SQL rather than the Conference constant used for im_user.
                db.execSQL("alter table " + TABLE.DEPT_USER + " add dimission INTEGER NOT NULL DEFAULT 0");
            } else {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "alter table " + TABLE.DEPT_USER + " add dimission INTEGER NOT NULL DEFAULT 0");
            }
            // All five statements use CREATE TABLE IF NOT EXISTS, so any table the file already
            // has is left as it is. The loop only applies the shared instrumentation branch to
            // each statement.
            for (String createSql : new String[]{CREATE_ROBOT_TABLE_SQL, CREATE_VOICE_TO_TEXT_TABLE_SQL, CREATE_COLLECTION_TABLE_SQL,
                    CREATE_VIRTUAL_GROUP_TABLE_SQL, CREATE_VIRTUAL_GROUP_MEMBERLIST_TABLE_SQL}) {
                if (!((Object) db instanceof android.database.sqlite.SQLiteDatabase)) {
                    db.execSQL(createSql);
                } else {
                    NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, createSql);
                }
            }
        }
    }


    /**
     * Reports whether a table's stored CREATE statement mentions a column. sqlite_master keeps
     * each table's SQL text, and SQLite rewrites that text when ALTER TABLE adds a column. The
     * search uses LIKE with the name wrapped in percent signs, a substring match that ignores
     * ASCII case. Example: im_chat and create_time give the pattern %create_time%, which matches
     * any im_chat definition containing that text.
     */
    private boolean checkColumnExists2(SQLiteDatabase db, String tableName
            , String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            // 列名出现在建表语句中即视为列存在
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?"
                    , new String[]{tableName, "%" + columnName + "%"});
            // moveToFirst returns true only when at least one row came back, and that is the only
            // case that sets the result to true. A missing table returns no row and therefore
            // false.
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }

        } catch (Exception e) {
            // Failures are printed and swallowed, leaving result false, so the caller treats a
            // query that throws the same as a missing column.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            // The null check covers a rawQuery that threw before any cursor was assigned.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;

    }

    /**
     * Files older than version 8 get this table rebuilt from this statement during the upgrade.
     * Files at 8 or later need an explicit upgrade step for any column added here.
     */
    private static final String CREATE_COMPANY_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.COMPANY +
                    "(" +
                    "companyid INTEGER PRIMARY KEY DEFAULT 0," +
                    "name TEXT," +
                    "eupdatetime INTEGER NOT NULL DEFAULT 0," +
                    "dupdatetime INTEGER NOT NULL DEFAULT 0," +
                    "uupdatetime INTEGER NOT NULL DEFAULT 0," +
                    "duupdatetime INTEGER NOT NULL DEFAULT 0," +
                    "contacttime INTEGER NOT NULL DEFAULT 0," +
                    "albumtime INTEGER NOT NULL DEFAULT 0," +
                    "infotime INTEGER NOT NULL DEFAULT 0," +
                    "companytime INTEGER NOT NULL DEFAULT 0," +
                    "eranktime INTEGER NOT NULL DEFAULT 0," +
                    "positiontime INTEGER NOT NULL DEFAULT 0," +
                    "regiontime INTEGER NOT NULL DEFAULT 0," +
                    "name_en INTEGER NOT NULL DEFAULT 0" +
                    ")";

    /**
     * Contact rows with an autoincrement _id alongside the user_id column. user_id becomes unique
     * only through the user_unique index, not through this statement. The version-18 upgrade adds
     * the final column, named by Conference.DIMISSION, to older files.
     */
    private static final String CREATE_USER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CONTACT +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_id INTEGER NOT NULL," +//用户ID
                    "username TEXT NOT NULL," +//用户名称
                    "usercode VARCHAR(10)," +//工号
                    "sex INTEGER NOT NULL DEFAULT 1," +
                    "position VARCHAR(50)," +
                    "tel VARCHAR(20)," +
                    "phone VARCHAR(20)," +
                    "email VARCHAR(32)," +
                    "enterpriseid INTEGER NOT NULL," +
                    "album VARCHAR(20)," +
                    "albumupdatetime INTEGER NOT NULL DEFAULT 0," +
                    "seralbumupdatetime INTEGER NOT NULL DEFAULT 0," +
                    "localalbum VARCHAR(20)," +
                    "thumbnail INTEGER NOT NULL DEFAULT 0," +//头像缩略图
                    "pinyin VARCHAR(50)," +
                    "initialize INTEGER NOT NULL DEFAULT 0," +
                    "sign VARCHAR(100)," +
                    "housetel VARCHAR(20)," +
                    "emergencytel VARCHAR(20)," +//应急电话
                    "hide_type INTEGER NOT NULL DEFAULT 0," +
                    "online_status INTEGER NOT NULL DEFAULT 0," +
                    "username_en TEXT," +//用来存列表中用到的英文名
                    "fax VARCHAR(15)," +//传真号码
                    "address VARCHAR(60)," +//联系地址
                    Conference.DIMISSION+" INTEGER NOT NULL DEFAULT 0"+//是否离任
                    ")";

    /**
     * deptname_en, sequence and parentid are NOT NULL with no default, so every insert into
     * im_dept must supply them. Otherwise SQLite rejects the row.
     */
    private static final String CREATE_DEPT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.DEPARTMENT +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "deptid INTEGER NOT NULL," +//部门ID
                    "deptname VARCHAR(100) NOT NULL," +//部门名称
                    "enterpriseid INTEGER NOT NULL," +//公司ID
                    "parentid INTEGER NOT NULL," +//部门上级ID
                    "deptusers INTEGER NOT NULL DEFAULT 0," +//用户总数
                    "sequence INTEGER NOT NULL," +//同级rank
                    "tel VARCHAR(20)," +//电话
                    "is_show INTEGER NOT NULL DEFAULT 0," +
                    "hide_type INTEGER NOT NULL DEFAULT 2," +
                    "deptname_en VARCHAR(100) NOT NULL" +
                    ")";

    /**
     * rank_id, work_id and region_id refer to user_rank, user_work and user_region by value only,
     * since no foreign keys are declared. Each defaults to 0.
     */
    private static final String CREATE_DEPT_USER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.DEPT_USER +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "deptid INTEGER NOT NULL," +//部门id
                    "user_id INTEGER NOT NULL," +//用户id
                    "rank_id INTEGER NOT NULL DEFAULT 0," +
                    "work_id INTEGER NOT NULL DEFAULT 0," +
                    "region_id INTEGER NOT NULL DEFAULT 0," +
                    "usercode VARCHAR(10)," +//工号
                    "dimission INTEGER NOT NULL DEFAULT 0" +//是否离职
                    ")";

    /**
     * The composite primary key (chatid, userid) means that inserting the same pair twice fails
     * unless the insert is written as a replace. The delete trigger reads the deleted row's userid
     * as the message owner.
     */
    private static final String CREATE_CHAT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CHAT +
                    "(" +
                    "chatid VARCHAR(20)  NOT NULL," +
                    "userid INTEGER NOT NULL," +
                    "creatorid INTEGER," +
                    "content TEXT," +
                    "contenttype INTEGER," +
                    "chattime INTEGER," +
                    "subject TEXT," +
                    "chattype INTEGER NOT NULL DEFAULT 0," +//聊天类别
                    "newcount INTEGER NOT NULL DEFAULT 0," +
                    "group_type INTEGER," +
                    "isshow INTEGER NOT NULL DEFAULT 1," +
                    "deleted INTEGER NOT NULL DEFAULT 0," +//删除标示
                    "is_top INTEGER NOT NULL DEFAULT 0," +
                    "msg_type INTEGER NOT NULL DEFAULT 0," +//消息类型
                    "create_time INTEGER NOT NULL DEFAULT 0," +
                    "  primary key(chatid,userid)" +
                    ")";

    /**
     * content is NOT NULL with no default, so every insert must supply it, while msg_id defaults
     * to 0. The columns added by the version-3, 13, 15 and 16 upgrades appear here, so fresh files
     * start with them.
     */
    private static final String CREATE_CHATCONTENT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CHAT_CONTENT +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "msg_id INTEGER NOT NULL DEFAULT 0," +//消息id
                    "yhwy_src_msg_id INTEGER NOT NULL DEFAULT 0," +//源消息id
                    "chatid VARCHAR(20)  NOT NULL," + //会话id
                    "userid INTEGER NOT NULL," +//发送人
                    "ownerid INTEGER NOT NULL," +//所属人
                    "content TEXT NOT NULL," +//聊天内容
                    "message TEXT NOT NULL DEFAULT 0," +//消息内容
                    "contenttype INTEGER NOT NULL DEFAULT 0," +//聊天类型
                    "chattime INTEGER," +
                    "attachment TEXT," +//附件路径
                    "attachment_name VARCHAR(300),"+//附件名
                    "attachment_url VARCHAR(40),"+//附件url
                    "attachment_size INTEGER NOT NULL DEFAULT 0," +//附件大小
                    "readflag INTEGER NOT NULL DEFAULT 0," +//读取标识
                    "readtime INTEGER NOT NULL DEFAULT 0," +//读取时间
                    "sendflag INTEGER ," +//发送标识
                    "listenflag INTEGER NOT NULL DEFAULT 0 ," +//已听标识，只适用于语音

                    "receipt INTEGER  NOT NULL DEFAULT 0," +
                    "fromToFlag INTEGER  NOT NULL DEFAULT 0," +//发送接受标识
                    "isthumbnail INTEGER  NOT NULL DEFAULT 1," +
                    "msg_type INTEGER  NOT NULL DEFAULT 0 ," +//消息类型
                    "robot_flag VARCHAR(40)," +//机器人消息类型
                    "robot_agent VARCHAR(40)," +
                    "robot_file_size VARCHAR(40)," +//机器人存放文件（多媒体）大小
                    "yhby_read_tag INTEGER  NOT NULL DEFAULT 0," +//语音消息读取标识
                    "isaite INTEGER  NOT NULL DEFAULT 0" +
                    ")";

    /**
     * 会话成员聊天
     */
    private static final String CREATE_CHATMEMBER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CHAT_MEMBER +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "chatid VARCHAR(20) NOT NULL," +//会话id
                    "userid INTEGER NOT NULL," +//成员id
                    "username TEXT NOT NULL" +//成员名字
                    ")";

    /**
     * One row per account, keyed by userid. The columns after saveflag carry defaults because the
     * version-8 upgrade appends them to existing tables. Keep this list and loginColumns in
     * onUpgrade in step.
     */
    private static final String CREATE_ACCOUNT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.LOGIN_INFO +
                    "(" +
                    "userid INTEGER PRIMARY KEY," +
                    "usercode TEXT," +
                    "companyid TEXT," +
                    "loginuser TEXT," +
                    "password TEXT," +
                    "logintime INTEGER," +
                    "saveflag INTEGER," +
                    "autoflag INTEGER DEFAULT 0," +//自动登录
                    "serverip TEXT DEFAULT \"\"," +
                    "serverport INTEGER DEFAULT 0," +
                    "albumtime_self INTEGER DEFAULT 0," +
                    "infotime_self INTEGER DEFAULT 0," +
                    "is_info_submit INTEGER DEFAULT 0," +
                    "info_submit_time INTEGER DEFAULT 0," +
                    "vgrouptime INTEGER DEFAULT 0," +
                    "blacktime INTEGER DEFAULT 0," +
                    "defaultfreqcontacttime INTEGER DEFAULT 0," +
                    "freqdepttime INTEGER DEFAULT 0," +
                    "freqcontacttime INTEGER DEFAULT 0," +
                    "grouptime INTEGER DEFAULT 0" +
                    ")";

    /**
     * 通用配置表
     */
    private static final String CREATE_PREFERENCES_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.PREFERENCES +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "chatid INTEGER NOT NULL," +
                    "hide_status INTEGER NOT NULL" +
                    ")";

    /**
     * Each row pairs an owner with a favorite user. No unique index is built on the pair, so the
     * same favorite can be stored twice.
     */
    private static final String CREATE_USER_FAVORITE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.FAVORITE +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ownerid INTEGER NOT NULL," +
                    "user_id INTEGER NOT NULL" +//收藏人id
                    ")";

    /**
     * 我关注的部门列表
     */
    private static final String CREATE_USER_FAVORITE_DEPT_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.FAVORITE_DEPT +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ownerid INTEGER NOT NULL," +
                    "dept_id INTEGER NOT NULL" +
                    ")";

    private static final String CREATE_BROADCAST_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_BROADCAST +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "sender TEXT," +//发送人名称
                    "sendtime INTEGER," +
                    "title TEXT," +
                    "content TEXT," +//消息内容
                    "read_flag INTEGER NOT NULL DEFAULT " + 0 + "," +
                    "recverid INTEGER" +//接收人id
                    ")";

    /**
     * groupid, groupname and userid are required, while isdeleted and grouptag default to 0.
     */
    private static final String CREATE_CGROUP_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_CGROUP +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "groupid VARCHAR(20)  NOT NULL," +
                    "groupname VARCHAR(50)  NOT NULL," +
                    "userid INTEGER NOT NULL," +
                    "isdeleted INTEGER NOT NULL DEFAULT 0," +
                    "grouptag INTEGER NOT NULL DEFAULT 0" +
                    ")";

    private static final String CREATE_CGROUP_MEMBER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_CGROUP_MEMBER +
                    "( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "groupid VARCHAR(20)  NOT NULL," +
                    "userid INTEGER NOT NULL" +
                    ")";

    /**
     * usertype is NOT NULL with no default, so every member insert must give it.
     */
    private static final String CREATE_FGROUP_MEMBER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_FGROUP_MEMBER +
                    "( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "groupid VARCHAR(20)  NOT NULL," +
                    "userid INTEGER NOT NULL," +
                    "usertype INTEGER NOT NULL" +
                    ")";

    /**
     * groupname, groupnotice and namechangeid are NOT NULL with no default, so an insert must
     * supply all three.
     */
    private static final String CREATE_FGROUP_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_FGROUP +
                    " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "createrid INTEGER NOT NULL," +
                    "groupid VARCHAR(20)  NOT NULL," +
                    "groupname VARCHAR(50)  NOT NULL," +
                    "namechangeid INTEGER NOT NULL," +
                    "namechangetime INTEGER NOT NULL DEFAULT 0," +
                    "groupnotice VARCHAR(50)  NOT NULL," +
                    "noticechangeid INTEGER NOT NULL DEFAULT 0," +
                    "noticechangetime INTEGER NOT NULL DEFAULT 0," +
                    "grouptime INTEGER NOT NULL DEFAULT 0," +
                    "groupusernumber INTEGER NOT NULL DEFAULT 0" +
                    ")";

    /**
     * A plain, non-unique index that speeds lookups on its column. Like every index here, it has
     * no IF NOT EXISTS, so it can be created only once per file.
     */
    private static final String CREATE_DEPT_INDEX =
            "CREATE INDEX " + "dept_idx" + " ON " + TABLE.DEPARTMENT + "(deptid)";

    private static final String CREATE_USER_INDEX =
            "CREATE INDEX " + "user_idx" + " ON " + TABLE.CONTACT + "(user_id)";

    private static final String CREATE_USER_INDEX1 =
            "CREATE INDEX " + "user_em" + " ON " + TABLE.CONTACT + "(username)";

    private static final String CREATE_USER_INDEX2 =
            "CREATE INDEX " + "user_uc" + " ON " + TABLE.CONTACT + "(usercode)";

    private static final String CREATE_USER_INDEX3 =
            "CREATE INDEX " + "user_py" + " ON " + TABLE.CONTACT + "(pinyin)";

    private static final String CREATE_USERDEPT_INDEX1 =
            "CREATE INDEX " + "deptuser_idx1" + " ON " + TABLE.DEPT_USER + "(deptid)";

    private static final String CREATE_USERDEPT_INDEX2 =
            "CREATE INDEX " + "deptuser_idx2" + " ON " + TABLE.DEPT_USER + "(user_id)";

    private static final String CREATE_CHAT_MEMBER_INDEX =
            "CREATE INDEX chat_member_idex ON " + TABLE.CHAT_MEMBER + "(chatid)";

    private static final String CREATE_CHAT_CONTENT_INDEX =
            "CREATE INDEX chat_content_idex ON " + TABLE.CHAT_CONTENT + "(chatid)";

    /**
     * 删除trigger
     */
    private final static String CHAT_DELETE_ON_DELETE_TRIGGER =
            "CREATE TRIGGER chat_delete_on_delete_trigger " +
                    " AFTER DELETE ON im_chat BEGIN " +
                    "  DELETE FROM im_chat_content " +
                    " WHERE chatid=old.chatid and ownerid=old.userid; " +
                    " DELETE FROM im_chat_member " +
                    " WHERE chatid=old.chatid; END";

    private final static String CREATE_USER_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "user_unique" + " ON " + TABLE.CONTACT + "(user_id)";

    private final static String CREATE_DEPT_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "dept_unique" + " ON " + TABLE.DEPARTMENT + "(deptid)";

    /**
     * The column order (user_id, deptid) also lets SQLite use this index for lookups by user_id
     * alone.
     */
    private final static String CREATE_USERDEPT_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "user_dept_unique" + " ON " + TABLE.DEPT_USER + "(user_id,deptid)";


    private final static String CREATE_LOGIN_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "login_unique" + " ON " + TABLE.LOGIN_INFO + "(userid)";

    /**
     * 创建内容表msgid+ownerid索引
     */
    private final static String CREATE_MSGID_INDEX =
            "CREATE UNIQUE INDEX msgid_index ON " + TABLE.CHAT_CONTENT + "(msg_id,ownerid)";

    /**
     * chatid, starttime and endtime are TEXT. self_id records whose copy of the schedule a row is.
     */
    private static final String CREAT_SCHEDULE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.SCHEDULE +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "schedule_id TEXT," +
                    "creator_id INTEGER," +
                    "title TEXT," +
                    "content TEXT," +
                    "chatid TEXT," +
                    "starttime TEXT," +
                    "endtime TEXT," +
                    "creator_name TEXT," +
                    "readflag INTEGER NOT NULL DEFAULT 0," +
                    "self_id INTEGER," +
                    "type INTEGER NOT NULL DEFAULT 0" +
                    ")";

    /**
     * 日程成员
     */
    private final static String CREATE_SCHEDULE_MEMBER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.SCHEDULE_MEMBER +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "schedule_id VARCHAR(20) NOT NULL," +
                    "userid INTEGER NOT NULL," +//成员id
                    "username TEXT NOT NULL" +//成员名字
                    ")";

    /**
     * 状态时间戳
     */
    private final static String CREATE_STATUS_TIMESTAMP_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.STATUS_TIMESTAMP +
                    "(" +
                    "chat_id INTEGER PRIMARY KEY," + //联系人ID
                    "time_stamp INTEGER DEFAULT 0" + //时间戳
                    ")";

    /**
     * appstatus defaults to 1 here, matching the column the version-2 upgrade adds, and (userid,
     * code) is unique through ecloud_platform_unique.
     */
    private final static String CREATE_PLATFORM_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.PLATFORM +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//自增ID
                    "pid INTEGER NOT NULL," +//应用ID
                    "userid INTEGER NOT NULL," +//所有者ID
                    "code VARCHAR(32) NOT NULL," +//编号
                    "name VARCHAR(100) NOT NULL," +//应用名
                    "description VARCHAR(200)," +//应用描述
                    "iconurl VARCHAR(50)," +//应用图标路径
                    "iconpath VARCHAR(50)," +//应用图标本地图片路径
                    "attention INTEGER NOT NULL DEFAULT 1," +//关注状态
                    "screen INTEGER NOT NULL DEFAULT 0," +//是否为取消屏蔽
                    "appstatus INTEGER NOT NULL DEFAULT 1" +//应用状态
                    ")";

    /**
     * platform_group stores groupid as VARCHAR(32). newflag, adminmsg and screen default to 0.
     */
    private final static String CREATE_PLATFORM_GROUP_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.PLATFORM_GROUP +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//自增ID
                    "userid INTEGER NOT NULL," +//所有者ID
                    "createid INTEGER NOT NULL," +//群创建者
                    "code VARCHAR(32) NOT NULL," +//编号
                    "groupid VARCHAR(32) NOT NULL," +
                    "name VARCHAR(100)," +//群名字
                    "newflag INTEGER NOT NULL DEFAULT 0," +
                    "adminmsg INTEGER NOT NULL DEFAULT 0," +//管理员消息
                    "screen INTEGER NOT NULL DEFAULT 0" +//是否为取消屏蔽
                    ")";

    private final static String CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.PLATFORM_GROUP_MEMBER +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//自增ID
                    "memberid INTEGER NOT NULL," +
                    "groupid INTEGER NOT NULL" +
                    ")";


    /**
     * pid, the newflag default and the status default mirror the way platform rows link to
     * applications. content is optional.
     */
    private final static String CREATE_PLATFORM_CHAT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.PLATFORM_CHAT +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//自增ID
                    "userid INTEGER NOT NULL," +//用户id
                    "pid INTEGER NOT NULL," +
                    "newflag INTEGER NOT NULL DEFAULT 0," +//新消息标识
                    "msgtype VARCHAR(10)," +//消息类型
                    "chattime INTEGER," +//消息时间
                    "fromtoflag INTEGER," +
                    "status INTEGER NOT NULL DEFAULT 0," +//状态
                    "attachsize INTEGER NOT NULL DEFAULT 0," +//文件的数
                    "content TEXT" +
                    ")";

    private final static String CREATE_PLATFORM_CHATATTACH_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.PLATFORM_CHAT_ATTACH +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//自增ID
                    "msgid INTEGER NOT NULL," +
                    "attachname VARCHAR(32) NOT NULL," +//附件标题
                    "attachdesc TEXT," + //附件描述
                    "attachurl VARCHAR(100),"+//附件url
                    "attachpath VARCHAR(100)," +//附件本地路径
                    "attachlink VARCHAR(100)" +//附件链接
                    ")";

    private final static String CREATE_PLATFORM_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "ecloud_platform_unique" + " ON " + TABLE.PLATFORM + "(userid,code)";


    /**
     * rank_id is unique across the whole table through user_rank_unique, not per company, even
     * though each row records companyid.
     */
    private final static String CREATE_USER_RANK_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.USER_RANK +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//自增ID
                    "rank_id INTEGER NOT NULL," +
                    "rank_name TEXT NOT NULL," +
                    "companyid INTEGER NOT NULL" +//enterpriseId
                    ")";

    private final static String CREATE_USER_WORK_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.USER_WORK +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//自增ID
                    "work_id INTEGER NOT NULL," +
                    "work_name TEXT NOT NULL," +
                    "companyid INTEGER NOT NULL" +//enterpriseId

                    ")";

    /**
     * region rows carry parentid with default 0, so regions can form a tree the same way
     * departments do.
     */
    private final static String CREATE_USER_REGION_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.USER_REGION +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +//自增ID
                    "region_id INTEGER NOT NULL," +
                    "region_name TEXT NOT NULL," +
                    "parentid INTEGER NOT NULL DEFAULT 0," +//上级
                    "companyid INTEGER NOT NULL" +//enterpriseId
                    ")";

    private final static String CREATE_USER_RANK_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "user_rank_unique" + " ON " + TABLE.USER_RANK + "(rank_id)";

    private final static String CREATE_USER_WORK_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "user_work_unique" + " ON " + TABLE.USER_WORK + "(work_id)";

    private final static String CREATE_USER_REGION_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "user_region_unique" + " ON " + TABLE.USER_REGION + "(region_id)";

    /**
     * read_flag is NOT NULL with no default, so each insert must give it, while read_time may be
     * left NULL.
     */
    private final static String CREATE_CHAT_READER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CHAT_READER +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "msg_id VARCHAR(20) NOT NULL," + //消息id
                    "userid INTEGER NOT NULL," +
                    "username TEXT NOT NULL," +//成员名字
                    "read_time INTEGER ," +
                    "read_flag INTEGER NOT NULL " +
                    ")";

    /**
     * Filled by the version-3 migration from preferences. group_id is TEXT and is unique through
     * group_timespan_unique, which makes replace into overwrite a group's existing row.
     */
    private final static String CREATE_GROUP_TIMESPAN_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.GROUP_TIMESPAN +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "group_id TEXT NOT NULL," +
                    "timespan INTEGER  " +
                    ")";

    private final static String CREATE_GROUP_TIMESPAN_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "group_timespan_unique" + " ON " + TABLE.GROUP_TIMESPAN + "(group_id)";

    /**
     * 发起信息群发列表
     */
    private final static String CREATE_BROADCAST_CHAT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_BROADCAST_CHAT +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "chatid TEXT NOT NULL," + //会话id
                    "content TEXT," +
                    "contenttype INTEGER NOT NULL," +
                    "subject TEXT NOT NULL," + //消息内容，聊天时的显示
                    "sendtime TEXT," +
                    "reciver TEXT," + //接收用户
                    "self_id INTEGER NOT NULL" + // userID
                    ")";

    /**
     * 信息群发
     */
    private final static String CREATE_BROADCAST_CONTENT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_BROADCAST_CONTENT +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "chatid TEXT NOT NULL," + //会话id
                    "broadcast_id TEXT NOT NULL," +
                    "content TEXT," +
                    "contenttype INTEGER NOT NULL," +
                    "attachment TEXT," +
                    "attachment_name TEXT," +
                    "attachment_size INTEGER," +
                    "attachment_url TEXT," +
                    "sendtime TEXT," +
                    "reciver_count INTEGER NOT NULL DEFAULT 0," +
                    "sendflag INTEGER NOT NULL," +
                    "self_id INTEGER NOT NULL" + // userID
                    ")";

    /**
     * Columns other than broadcast_id carry defaults, and new_count is part of this statement as
     * well as of the version-5 upgrade.
     */
    private final static String CREATE_BROADCAST_MEMBER_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.BROADCAST_REPLY +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "broadcast_id TEXT NOT NULL," +
                    "recive_count INTEGER  DEFAULT 0," +
                    "new_count INTEGER  DEFAULT 0," +
                    "recive_time INTEGER DEFAULT 0 ," +
                    "userid INTEGER NOT NULL DEFAULT 0"
                    + ")";

    /**
     * An _id INTEGER PRIMARY KEY without AUTOINCREMENT is an alias for the rowid. When _id is left
     * unset, SQLite normally picks one more than the largest current value, so the id of a deleted
     * top row can be handed out again.
     */
    private final static String CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.BROADCAST_SEND_QUEUE +
                    "(" +
                    "_id INTEGER PRIMARY KEY,"
                    + "broadcast_id INTEGER NOT NULL," +
                    "self_id INTEGER NOT NULL," +
                    "content TEXT NOT NULL" + ")";

    /**
     * id_type defaults to -1 and hide_type to 0. special_list_index makes special_id unique, so
     * replacing a special id's entry overwrites its earlier row.
     */
    private final static String CREATE_SPECIAL_LIST_HIDETYPE =
            "CREATE TABLE IF NOT EXISTS " + TABLE.SPECIAL_LIST_HIDETYPE +
                    "(" +
                    "_id INTEGER PRIMARY KEY," +
                    "special_id INTEGER NOT NULL," +
                    "hide_type INTEGER NOT NULL DEFAULT 0," +
                    "id_type INTEGER NOT NULL DEFAULT -1" +
                    ")";

    private static final String CREATE_SPECIAL_LIST_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "special_list_index" + " ON " + TABLE.SPECIAL_LIST_HIDETYPE + "(special_id)";


    /**
     * Has no unique index, so duplicate (special_id, white_id) pairs are kept as separate rows.
     */
    private final static String CREATE_SPECIAL_WHITE_LIST =
            "CREATE TABLE IF NOT EXISTS " + TABLE.SPECIAL_WHTE_LIST +
                    "(" +
                    "_id INTEGER PRIMARY KEY," +
                    "special_id INTEGER NOT NULL," +
                    "white_id INTEGER NOT NULL" +
                    ")";

    /**
     * status and userid default to 0, and every other column is free text.
     */
    private final static String CREATE_MMTF_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_MMTF +
                    "(" +
                    "_id INTEGER PRIMARY KEY," +
                    "date TEXT," +
                    "uploadtime TEXT," +
                    "airport TEXT," +
                    "fly_num TEXT," +
                    "login_num TEXT," +
                    "status INTEGER NOT NULL DEFAULT 0," +
                    "images TEXT," +
                    "userid INTEGER NOT NULL DEFAULT 0," +
                    "errcode TEXT," +
                    "usercode TEXT" +
                    ")";

    //存放消息免打扰，屏蔽群免审
    private final static String CREATE_CONFIG_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_CONFIG +
                    "(" +
                    "user_id INTEGER PRIMARY KEY," +//用户ID
                    "startup_run INTEGER," +//启用
                    "show_noti_icon INTEGER," +//消息通知图标
                    "sych_msg INTEGER," +//消息同步
                    "micro_mode INTEGER," +//麦克模式
                    "msg_noti_type INTEGER," +//消息通知
                    "language INTEGER," +//语言
                    "font INTEGER," +//字体
                    "font_size INTEGER," +// 字号大小
                    "background TEXT," +//背景
                    "file_size_max INTEGER," +//文件最大值
                    "status_pull_timeout INTEGER," +//状态时间阈值
                    "subscrib_max INTEGER," +//联系人最大阈值
                    "heartbeat_interval INTEGER," +//心跳
                    "service_valid_span INTEGER," +//推送服务有效时间间隔
                    "status_pull_max INTEGER," +//状态轮询最大数目
                    "status_pull_max_recent_contact INTEGER," +//状态轮询最大数目（常用联系人）
                    "self_info_submit_span INTEGER," +//用户信息提交间隔
                    "is_voice_permit INTEGER" +//是否允许语音
                    ")";

    /**
     * Table names used to build the SQL in this class. Interface fields are implicitly public
     * static final. Several raw statements in onUpgrade and the trigger spell names such as
     * im_chat, im_chat_content and ecloud_login literally, so changing a value here means changing
     * those literals too. Existing files also keep their old table names, because no step renames
     * tables.
     */
    public interface TABLE {
        String LOGIN_INFO = "ecloud_login";//用户登录信息
        String SCHEDULE = "schedule";//日程安排
        String SCHEDULE_MEMBER = "schedule_member";
        String STATUS_TIMESTAMP = "status_timestamp";//状态时间戳
        String PLATFORM = "ecloud_platform";//应用号
        String COMPANY = "ecloud_company";//公司
        String CONTACT = "im_user";//联系人
        String DEPARTMENT = "im_dept";//部门
        String DEPT_USER = "im_dept_user";//部门联系人
        String USER_RANK = "user_rank";
        String USER_WORK = "user_work";
        String USER_REGION = "user_region";
        String CHAT = "im_chat";//聊天内容
        String CHAT_MEMBER = "im_chat_member";//聊天成员
        String CHAT_CONTENT = "im_chat_content";//聊天内容
        /**
         * Name of the collection table created by CREATE_COLLECTION_TABLE_SQL. The version-14 step
         * alters it by the literal name.
         */
        String CHAT_COLLECTION = "im_chat_collection";//聊天消息收藏
        String CHAT_READER = "chat_reader";
        String PREFERENCES = "ecloud_preferences";//配置表
        String FAVORITE = "im_favorite";//人员收藏
        String FAVORITE_DEPT = "im_favorite_dept";//部门收藏
        String IM_CGROUP = "im_cgroup"; //常用联系人群组
        String IM_CGROUP_MEMBER = "im_cgroup_member";//常用联系人群组成员
        String IM_FGROUP_MEMBER = "im_fgroup_member";//固定群组成员
        String IM_FGROUP = "im_fgroup";//固定群组

        //platform
        String PLATFORM_GROUP = "platform_group";//应用群
        String PLATFORM_GROUP_MEMBER = "platform_group_member";//应用群成员
        String PLATFORM_CHAT = "platform_chat";//会话
        String PLATFORM_CHAT_ATTACH = "platform_chat_attach";//会话附件
        String GROUP_TIMESPAN = "group_timespan";

        String IM_BROADCAST_CHAT = "im_broadcast_chat"; //信息群发
        String IM_BROADCAST_CONTENT = "im_broadcast_content";
        String BROADCAST_REPLY = "im_broadcast_reply";
        String BROADCAST_SEND_QUEUE = "im_broadcast_send_queue";

        String SPECIAL_LIST_HIDETYPE = "im_special_list_hidetype"; //不可见人的黑名单
        String SPECIAL_WHTE_LIST = "im_special_white_list"; //可见人的白名单
        String IM_MMTF = "im_mmtf"; //飞机大联动
        String IM_CONFIG = "im_config"; //存放屏蔽群免审，消息免打扰
        String IM_BROADCAST = "im_broadcast"; //广播唤醒消息

        /**
         * Names for the file, robot, voice-to-text and virtual group tables, each created by
         * onCreate and by an upgrade step.
         */
        String IM_FILE = "im_file";
        String ROBOT = "robot";
        String VOICE_TO_TEXT = "voice_to_text";
        String VIRTUAL_GROUP = "virtual_group_text";
        String VIRTUAL_MEMBER_LIST = "virtual_member_list";

        /**
         * Names of the conference tables created by onCreate and by the version-18 step.
         * conference_baseinfo also receives the version-19 columns.
         */
        String CONFERENCE_BASEINFO = "conference_baseinfo";
        String CONFERENCE_MEMBER_INFO = "conference_member_info";
        String CONFER_USER_INFO = "confer_user_info";
        String CONFERENCE_FILE_INFO = "conference_file_info";
        String FILE_INFO = "file_info";
        String MEMBER_INFO = "member_info";


    }

    /**
     * ownerid, chatid, msg_id and senderid are required. file_size, file_load_size, download_flag
     * and expire_flag default to 0, so a new row starts with nothing downloaded.
     */
    private final static String CREATE_FILE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.IM_FILE +
                    "(" +
                    "_id INTEGER PRIMARY KEY," +
                    "ownerid INTEGER NOT NULL," +//所有者
                    "chatid VARCHAR(20)  NOT NULL," + //会话id
                    "msg_id INTEGER NOT NULL," +//消息id
                    "senderid INTEGER NOT NULL," +//发送人,接收文件=发件人id,发送文件=自己id
                    "sendtime INTEGER," +//操作时间
                    "file_path TEXT," +//文件路径
                    "file_name TEXT," +//文件名称
                    "file_url TEXT," +//文件url
                    "file_size INTEGER NOT NULL DEFAULT 0," +//文件大小
                    "file_load_size INTEGER NOT NULL DEFAULT 0," +//已下载的文件
                    "download_flag INTEGER NOT NULL DEFAULT 0," +//下载标识
                    "expire_flag INTEGER NOT NULL DEFAULT 0" + //过期标识
                    ")";




    /**
     * robot_id is the INTEGER PRIMARY KEY, so a second row with the same robot_id fails unless the
     * insert replaces.
     */
    private final static String CREATE_ROBOT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.ROBOT +
                    "(" +
                    "robot_id INTEGER PRIMARY KEY," + //robot id
                    "robot_type INTEGER," + //机器人类型
                    "robot_attr INTEGER," + //机器人属性
                    "robot_greetings TEXT," +
                    "robot_menu TEXT" + //菜单
                    ")";

    /**
     * AUTOINCREMENT keeps audio_txt_id from reusing the ids of deleted rows, unlike a plain
     * INTEGER PRIMARY KEY.
     */
    private final static String CREATE_VOICE_TO_TEXT_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.VOICE_TO_TEXT +
                    "(" +
                    "audio_txt_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "conv_id INTEGER," +
                    "msg_id INTEGER," +
                    "user_id INTEGER," +
                    "msg_time TEXT," +
                    "message TEXT" +
                    ")";

    /**
     * updatetype defaults to the text 1. msg_id, isgroup, msgtype, msgsize, sendtime, message and
     * updatetime are NOT NULL with no default, so each insert must supply them.
     */
    private final static String CREATE_COLLECTION_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CHAT_COLLECTION +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "userid INTEGER NOT NULL," + //所有者id
                    "serder INTEGER NOT NULL," + //发送者id
                    "msg_id VARCHAR(20) NOT NULL," + //消息id
                    "isgroup VARCHAR(1) NOT NULL," + //是否是群聊
                    "groupid VARCHAR(20) DEFAULT NULL," + //群聊id
                    "msgtype INTEGER NOT NULL," + //消息类型
                    "msgsize INTEGER NOT NULL," + //消息大小
                    "sendtime INTEGER NOT NULL," + //发送时间
                    "content TEXT NOT NULL DEFAULT 0," +//聊天内容
                    "message VARCHAR(3000) NOT NULL," + //消息内容
                    "isthumbnail INTEGER  NOT NULL DEFAULT 1," +
                    "fileName VARCHAR(300)," + //文件名
                    "filelen INTEGER DEFAULT NULL," + //文件大小
                    "filepath VARCHAR(40) DEFAULT NULL," + //本地路径
                    "fileurl VARCHAR(40) DEFAULT NULL," + //网络路径
                    "updatetype VARCHAR(1) NOT NULL DEFAULT '1'," + //类型：0删除，1新建，2更新
                    "updatetime INTEGER NOT NULL" + //收藏时间
                    ")";

    /**
     * Has no primary key or unique index, so nothing stops two rows for the same groupid.
     */
    private final static String CREATE_VIRTUAL_GROUP_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.VIRTUAL_GROUP +
                    "(" +
                    "main_userid INTEGER NOT NULL DEFAULT 0," +   //主人帐号id
                    "groupid INTEGER NOT NULL DEFAULT 0," +   //群组帐号id
                    "member_num INTEGER NOT NULL DEFAULT 0," +   //群组上限成员数
                    "single_svc_num INTEGER NOT NULL DEFAULT 0," +   //每人限制服务数
                    "timeout_minute TEXT," +     //自动断开时长提示
                    "waiting_prompt TEXT," +     //等待提示语
                    "hangup_prompt TEXT," +    //挂机提示语
                    "oncall_prompt TEXT," +    //接待完成提示语
                    "real_code INTEGER NOT NULL DEFAULT 0," +    //虚拟群号
                    "update_time INTEGER NOT NULL DEFAULT 0" +    //更新时间
                    ")";

    /**
     * userid is the INTEGER PRIMARY KEY, so a user id appears in at most one row across all
     * virtual groups.
     */
    private final static String CREATE_VIRTUAL_GROUP_MEMBERLIST_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.VIRTUAL_MEMBER_LIST +
                    "(" +
                    "groupid INTEGER NOT NULL DEFAULT 0," +    //当前虚拟群组ID
                    "userid INTEGER PRIMARY KEY DEFAULT 0," +   //群内分机成员ID
                    "svc_status INTEGER NOT NULL DEFAULT 0," +   //服务代表状态
                    "update_type INTEGER NOT NULL DEFAULT 0," +     //类型：0删除，1新建，2更新
                    "update_time INTEGER NOT NULL DEFAULT 0" +     //更新时间
                    ")";

    /**
     * The conference id and user id column names come from Conference constants, so this table's
     * column names follow whatever those constants hold.
     */
    public final static String CREATE_FILE_INFO_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.FILE_INFO +
                    "(" +
                    Conference.CONFERENCE_ID + " TEXT," +
                    Conference.USER_ID + " INTEGER NOT NULL DEFAULT 0," +
                    "file_token INTEGER NOT NULL DEFAULT 0," +
                    "file_name INTEGER NOT NULL DEFAULT 0," +
                    "file_size INTEGER NOT NULL DEFAULT 0," +
                    "updatetime INTEGER NOT NULL DEFAULT 0," +
                    "file_path INTEGER NOT NULL DEFAULT 0" +
                    ")";

    /**
     * Has no key, so repeated file requests for one conference are stored as separate rows.
     */
    public final static String CREATE_CONFERENCE_FILE_INFO_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CONFERENCE_FILE_INFO +
                    "(" +
                    "c_user_id INTEGER NOT NULL DEFAULT 0," +
                    "c_terminal INTEGER NOT NULL DEFAULT 0," +
                    "c_opertype INTEGER NOT NULL DEFAULT 0," +
                    "data_type INTEGER NOT NULL DEFAULT 0," +
                    "file_num INTEGER NOT NULL DEFAULT 0," +
                    "level INTEGER NOT NULL DEFAULT 0," +
                    Conference.CONFERENCE_ID + " TEXT" +
                    ")";

    /**
     * The Conference.USER_ID column is the INTEGER PRIMARY KEY, so each user has at most one
     * conference account row.
     */
    public final static String CREATE_CONFER_USER_INFO_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CONFER_USER_INFO +
                    "(" +
                    Conference.USER_ID + " INTEGER PRIMARY KEY DEFAULT 0," + //用户id
                    "c_user_id INTEGER NOT NULL DEFAULT 0," + //c_user_id
                    "confuser_usercode TEXT," +// 工号
                    "conf_userId TEXT," +// 会议用户id
                    "conf_pwd TEXT," + // 会议密码
                    "acct_type INTEGER NOT NULL DEFAULT 0," + // 账户类型
                    "conf_lang TEXT," +  //会议语言
                    "update_type INTEGER NOT NULL DEFAULT 0" + // 0删除，1新建，2更新

                    ")";

    /**
     * member_info_unique makes the pair of the conference id column and dw_mbrid unique in this
     * table.
     */
    public final static String CREATE_MEMBER_INFO_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.MEMBER_INFO +
                    "(" +
                    Conference.CONFERENCE_ID + " TEXT," + // 会议id
                    "cis_accept INTEGER NOT NULL DEFAULT 0," + //是否接收
                    "is_read INTEGER NOT NULL DEFAULT 0," + // 是否已读
                    "dw_mbrid INTEGER NOT NULL DEFAULT 0," + //分机成员id
                    "dw_updatetime INTEGER NOT NULL DEFAULT 0," + //更新时间
                    "level INTEGER NOT NULL DEFAULT 0," + //member_level
                    "dw_operaid INTEGER NOT NULL DEFAULT 0" + // dw_operaid
                    ")";
    /**
     * Names the column conference_id literally, so it matches the table only if
     * Conference.CONFERENCE_ID resolves to that same name.
     */
    public final static String CREATE_MEMBERINFO_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX " + "member_info_unique" + " ON " + TABLE.MEMBER_INFO + "(conference_id,dw_mbrid)";

    /**
     * Its unique index covers conference_id only, so this table keeps one row per conference.
     */
    public final static String CREATE_CONFERENCE_EMBER_INFO_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CONFERENCE_MEMBER_INFO +
                    "(" +
                    "c_user_id INTEGER NOT NULL DEFAULT 0," +
                    "c_terminal INTEGER NOT NULL DEFAULT 0," +
                    "c_opertype INTEGER NOT NULL DEFAULT 0," +
                    "data_type INTEGER NOT NULL DEFAULT 0," +
                    "mdr_num INTEGER NOT NULL DEFAULT 0," +
                    Conference.CONFERENCE_ID + " TEXT" +
                    ")";

    /**
     * One row per conference through conference_baseinfo_unique. The many integer columns default
     * to 0, so a row can be inserted with just the conference id and fields filled in later.
     */
    public final static String CREATE_CONFERENCE_BASEINFO_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE.CONFERENCE_BASEINFO +
                    "(" +
                    Conference.CONFERENCE_ID + " TEXT," + //会议id
                    Conference.USER_ID + " INTEGER NOT NULL DEFAULT 0," + //用户id
                    "host_code TEXT,"+ //主持人
                    "mdr_code TEXT," +
                    "conference_title TEXT," + //会议主题
                    "start_time INTEGER NOT NULL DEFAULT 0," + //开始时间
                    "end_time INTEGER NOT NULL DEFAULT 0," + //结束时间
                    "conference_length INTEGER NOT NULL DEFAULT 0," + //会议时长
                    "conference_status INTEGER NOT NULL DEFAULT 0," + //会议状态
                    "creator_acct TEXT," + //创建者账号
                    "creator_id INTEGER NOT NULL DEFAULT 0," + //创建者id
                    "conf_type INTEGER NOT NULL DEFAULT 0," + //会议类型
                    "is_repeat INTEGER NOT NULL DEFAULT 0," + //是否重复会议
                    "repeat_type INTEGER NOT NULL DEFAULT 0," + //重复会议类型
                    "repeat_key TEXT," + //重复会议次数关键字
                    "conf_mode INTEGER NOT NULL DEFAULT 0," + //会议模式
                    "conf_msgid INTEGER NOT NULL DEFAULT 0," + //消息id
                    "real_length INTEGER NOT NULL DEFAULT 0," + //实际会议时长
                    "mbrmaxnum INTEGER NOT NULL DEFAULT 0," + //会议人数上限
                    "mbr_url TEXT," + //分机入会URL
                    "host_url TEXT," + //主持人URL
                    "location TEXT," + //会议地点
                    "update_type INTEGER NOT NULL DEFAULT 0," + // 0删除，1新建，2更新
                    "update_time INTEGER NOT NULL DEFAULT 0," + //会议修改时间
                    "message_notice INTEGER NOT NULL DEFAULT 0," + //会议消息通知
                    "remarks TEXT," + //备注
                    "conference_file INTEGER NOT NULL DEFAULT 0," + //是否有会议文件
                    "is_read INTEGER NOT NULL DEFAULT 0," + //是否已读
                    "file_num INTEGER NOT NULL DEFAULT 0," + //文件个数
                    "member_num INTEGER NOT NULL DEFAULT 0," + //成员数量
                    "calendar_id TEXT," + //日历信息
                    "bakup TEXT"+// 备用信息
                    ")";

    /**
     * Like member_info_unique, it names conference_id literally and depends on
     * Conference.CONFERENCE_ID having that value.
     */
    public final static String CREATE_CONFERENCE_BASEINFO_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX "+"conference_baseinfo_unique"+" ON "+TABLE.CONFERENCE_BASEINFO + "(conference_id)";

    /**
     * Unique on conference_id alone, so storing a second member-info row for the same conference
     * fails unless the insert replaces.
     */
    public final static String CREATE_CONFERENCE_MEMBERINFO_UNIQUE_INDEX =
            "CREATE UNIQUE INDEX "+"conference_member_info_unique"+" ON "+TABLE.CONFERENCE_MEMBER_INFO+ "(conference_id)";
}
