/*
 * Copies an older app database into the current SQLCipher database and records login details.
 * migrate attaches the old file under the schema name OldDB. Then, for each table, it deletes
 * every current row and refills the table with an insert-select from the attached copy, all over
 * one writable handle taken from DatabaseHelper. updateLoginInfo appends one row to ecloud_login.
 * Every SQL call goes through the same branch: NBSSQLiteInstrumentation when the handle is an
 * android.database.sqlite.SQLiteDatabase, a direct execSQL otherwise.
 */
package com.mirero.ecloud.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.mirero.ecloud.utils.DBLog;

import net.sqlcipher.database.SQLiteDatabase;

public class EncryptMigrate {

    /**
     * Used only to read the package name and to reach the DatabaseHelper singleton, and held for
     * the life of this object.
     */
    private Context context;


    /**
     * The context is stored as given with no null check, so a null context fails only once a
     * method uses it.
     */
    public EncryptMigrate(Context context) {

        this.context = context;
    }

    /**
     * Copies each listed table from the file attached as OldDB into the open database, one table
     * at a time. Only im_chat_content is replaced inside a transaction; for the other tables an
     * exception part way leaves earlier tables copied and later ones untouched. The exception is
     * only logged, never rethrown.
     */
    public void migrate() {
        try {
            String oldDBpath = "";
            DBLog.write_V60_Mesage("download start migrate");
            try {
                // Flags 0 asks for the basic package record only; on NameNotFoundException the
                // trace is printed and the method still goes on to the attach below.
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String packageName = info.packageName;
                // The old file is looked for as csair_ecloud_enc.db in the app's databases folder,
                // built from the package name read back from PackageInfo.
                oldDBpath = "data/data/" + packageName + "/databases/csair_ecloud_enc.db";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            DBLog.write_V60_Mesage("download start migrate begin===>>1");
            //获取到指针
            SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
            //执行attach命令，为跨数据库访问做准备
            String attachSql = "attach '" + oldDBpath + "' as OldDB key '';";
            // The Object cast lets the instanceof test compile across the two unrelated
            // SQLiteDatabase types; the same test repeats before every statement below, so a
            // change to how SQL is run must be made in both branches each time.
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                // After this statement, tables in the old file are reachable as OldDB.<table> on
                // this connection; the attachment lasts as long as the connection, since nothing
                // here detaches it.
                db.execSQL(attachSql);
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,attachSql);
            }

            // Delete and insert for im_chat_content commit together: if the insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the delete back, so the
            // current chat content is kept.
            db.beginTransaction();
            try {
                //表已经存在，先删除数据
                if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                    // With no where clause, every row of im_chat_content is removed before the
                    // copy.
                    db.execSQL("delete from im_chat_content");
                }else{
                    NBSSQLiteInstrumentation.execSQL(
                            (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_chat_content");
                }


                //使用insert from select语法将旧数据库中的数据复制到当前数据库
                if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                    // select * maps columns by position, so the copy works only when
                    // OldDB.im_chat_content has the same number of columns as the current table; a
                    // mismatch throws and lands in the outer catch.
                    db.execSQL("insert into im_chat_content select * from OldDB.im_chat_content");
                }else{
                    NBSSQLiteInstrumentation.execSQL(
                            (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_chat_content select * from OldDB.im_chat_content");
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // From here each statement commits on its own: if an insert fails, its table stays
            // emptied by the delete before it, and every later table keeps its current rows.
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from ecloud_company");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from ecloud_company");
            }


            // For example, if OldDB.ecloud_company holds 3 rows, the table ends with exactly those
            // 3, whatever it held before, because the delete above cleared it first.
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into ecloud_company select * from OldDB.ecloud_company");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into ecloud_company select * from OldDB.ecloud_company");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_dept");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_dept");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_dept select * from OldDB.im_dept");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_dept select * from OldDB.im_dept");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_dept_user");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_dept_user");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_dept_user select * from OldDB.im_dept_user");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_dept_user select * from OldDB.im_dept_user");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_user");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_user");
            }


            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_user select * from OldDB.im_user");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_user select * from OldDB.im_user");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_chat");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_chat");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_chat select * from OldDB.im_chat");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_chat select * from OldDB.im_chat");
            }
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_chat_member");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_chat_member");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_chat_member select * from OldDB.im_chat_member");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_chat_member select * from OldDB.im_chat_member");
            }
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_cgroup");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_cgroup");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_cgroup select * from OldDB.im_cgroup");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_cgroup select * from OldDB.im_cgroup");
            }
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_cgroup_member");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_cgroup_member");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_cgroup_member select * from OldDB.im_cgroup_member");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_cgroup_member select * from OldDB.im_cgroup_member");
            }
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_fgroup");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_fgroup");
            }


            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_fgroup select * from OldDB.im_fgroup");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_fgroup select * from OldDB.im_fgroup");
            }
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_fgroup_member");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_fgroup_member");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_fgroup_member select * from OldDB.im_fgroup_member");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_fgroup_member select * from OldDB.im_fgroup_member");
            }
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from chat_reader");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from chat_reader");
            }

            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into chat_reader select * from OldDB.chat_reader");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into chat_reader select * from OldDB.chat_reader");
            }
            // im_file is the last table copied; another table joins the migration as one more
            // delete and insert pair of this form before the end log.
            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("delete from im_file");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"delete from im_file");
            }


            if(!((Object) db instanceof android.database.sqlite.SQLiteDatabase)){
                db.execSQL("insert into im_file select * from OldDB.im_file");
            }else{
                NBSSQLiteInstrumentation.execSQL(
                        (android.database.sqlite.SQLiteDatabase)(Object)db,"insert into im_file select * from OldDB.im_file");
            }

            // Reached only when every table above was copied without an exception, so this log
            // line marks that all of them finished.
            DBLog.write_V60_Mesage("download start migrate end===>>9");

        } catch (Exception e) {
            // e.getMessage() can be null, in which case the logged text ends in null;
            // printStackTrace then writes the trace to the standard error stream.
            DBLog.write_V60_Mesage("download start migrate Exception===>>"+e.getMessage());
            e.printStackTrace();
        }
    }


    /*
     * 将登录相关信息保存至ecloud_login表
     */
    public void updateLoginInfo(int userid, String usercode, int companyid, String loginuser, String loginpassword, boolean isSavePwd) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        // Every call appends a new row; nothing here looks for an earlier row for the same user,
        // so repeated calls add rows unless the table's own constraints reject them.
        final String sql = "insert into ecloud_login(userid,usercode,companyid,loginuser,password,logintime,saveflag) values(?,?,?,?,?,?,?)";
        // logintime is System.currentTimeMillis(), milliseconds since the epoch, and saveflag
        // stores the boolean as an integer, so isSavePwd true writes 1 and false writes 0.
        db.execSQL(sql,new Object[] {userid, usercode, companyid, loginuser,loginpassword,System.currentTimeMillis(), isSavePwd ? 1 : 0});
    }

}
