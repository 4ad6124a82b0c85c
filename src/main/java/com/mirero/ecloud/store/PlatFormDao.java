package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ec.model.ChatAttachment;
import com.mirero.ecloud.ec.model.MusicMessage;
import com.mirero.ecloud.ec.model.NewsMessage;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.ec.model.PlatformChat;
import com.mirero.ecloud.ec.model.PlatformChatList;
import com.mirero.ecloud.ec.model.PlatformMessage;
import com.mirero.ecloud.ec.model.TextMessage;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.model.ChatModel;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class PlatFormDao
{
    private DatabaseHelper helper;

    private Context context;

    private PlatFormDao()
    {
        this.context = ECloudApp.getAppInstance();
        helper = DatabaseHelper.getInstance(this.context);
    }

    public static PlatFormDao getInstance()
    {
        return PlatFormDaoHolder.INSTANCE;
    }

    /**
     * The instance is built once, on the first getInstance call, by class initialization.
     */
    private static class PlatFormDaoHolder
    {
        private static final PlatFormDao INSTANCE = new PlatFormDao();
    }

    /**根据pid 获取服名称
     */
    public String getTitleByID(int id)
    {
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery("select name from ecloud_platform where pid=? ",
                new String[]{String.valueOf(id)});
        // Returns "" when the pid is unknown, not null.
        String telephone = "";
        if (cursor.moveToNext())
        {
            telephone = cursor.getString(0);
        }
        cursor.close();
        return telephone;
    }

    /**
     * 获取对象
     * @param pid
     * @return
     */
    public Platform getServivce(int pid)
    {
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        String sql = "select * from ecloud_platform where pid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(pid)});
        Platform platform = null;
        // If several rows share the pid, the last one read wins. With no row the result is null.
        while (cursor.moveToNext())
        {
            platform = new Platform();
            platform.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            platform.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
            platform.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
            platform.setCode(cursor.getString(cursor.getColumnIndex("code")));
            platform.setTitle(cursor.getString(cursor.getColumnIndex("name")));
            platform.setDesc(cursor.getString(cursor.getColumnIndex("description")));
            platform.setImgurl(cursor.getString(cursor.getColumnIndex("iconurl")));
            platform.setImgpath(cursor.getString(cursor.getColumnIndex("iconpath")));
            platform.setAttention(cursor.getInt(cursor.getColumnIndex("attention")));
            platform.setPresent(cursor.getInt(cursor.getColumnIndex("screen")));
        }
        cursor.close();
        return platform;
    }

    /** 根据code返回pid
     */
    public int getPidByCode(String code)
    {
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery("select pid from ecloud_platform where code=? ",
                new String[]{code});
        // Returns 0 when no row has this code.
        int pid = 0;
        if (cursor.moveToNext())
        {
            pid = cursor.getInt(0);
        }
        cursor.close();
        return pid;
    }

    /** 根据pid返回code
     */
    public String getCodeByID(int id)
    {
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery("select code from ecloud_platform where pid=? ",
                new String[]{String.valueOf(id)});
        String telephone = "";
        if (cursor.moveToNext())
        {
            telephone = cursor.getString(0);
        }
        cursor.close();
        return telephone;
    }

    /**获取用户服务号列表
     */
    public List<Platform> getServivceCode(int userid)
    {
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        // Only services with appstatus 1 are returned.
        String sql = "select * from ecloud_platform where userid=? and appstatus=1";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        List<Platform> data = new ArrayList<Platform>();
        while (cursor.moveToNext())
        {
            Platform platform = new Platform();
            platform.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            platform.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
            platform.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
            platform.setCode(cursor.getString(cursor.getColumnIndex("code")));
            platform.setTitle(cursor.getString(cursor.getColumnIndex("name")));
            platform.setDesc(cursor.getString(cursor.getColumnIndex("description")));
            platform.setImgurl(cursor.getString(cursor.getColumnIndex("iconurl")));
            platform.setImgpath(cursor.getString(cursor.getColumnIndex("iconpath")));
            platform.setAttention(cursor.getInt(cursor.getColumnIndex("attention")));
            platform.setPresent(cursor.getInt(cursor.getColumnIndex("screen")));
            // Pid 1387201386 is never listed here, even when it has appstatus 1.
            if(platform.getPid() != Integer.valueOf("1387201386")){
                data.add(platform);
            }
        }
        cursor.close();
        return data;
    }

    public int getPlatGroupUnReadCount(int userid){
        SQLiteDatabase db = helper
                .getReadableDatabase("YOUR_DATABASE_KEY");
        // sum() always yields one row. With no matching group chats it is NULL rather than a
        // number.
        String sql = "select sum(newcount) from im_chat where userid=? and chattype != -1 and group_type == 4 order by chattime desc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        int count=0;
        if (cursor.moveToNext())
        {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    public int getPlatGroupUnReadTotalCount(int userid){
        SQLiteDatabase db = helper
                .getReadableDatabase("YOUR_DATABASE_KEY");
        // Counts unread rows across all services, including 1387201386, unlike
        // getNewPlatformNews(userid).
        String sql = "select count(newflag) from platform_chat where userid=? and newflag=0";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid)});
        int count=0;
        if (cursor.moveToNext())
        {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**更新本地图片
     * @param logoPath
     * @param id
     */
    public void updateServiceLogo(String logoPath, int id)
    {
        SQLiteDatabase db = helper
                .getWritableDatabase("YOUR_DATABASE_KEY");
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};
        ContentValues cv = new ContentValues();
        cv.put("iconpath", logoPath);
        db.update("ecloud_platform",cv,where,whereArgs);
    }

    /**更新消息附件路径
     * @param attachPath
     * @param id
     */
    public void updatePlatformChatAttach(String attachPath, int id)
    {
        SQLiteDatabase db = helper
                .getWritableDatabase("YOUR_DATABASE_KEY");
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};
        ContentValues cv = new ContentValues();
        cv.put("attachpath", attachPath);
        db.update("platform_chat_attach",cv,where,whereArgs);
    }

    /**通过服务号获取详细项目
     */
    public List<PlatformChat> getPlatformChat(int pid,int userid){
        // Loads a service's messages oldest first, marks them read, refreshes the matching im_chat
        // unread count and notifies observers. The write handle is needed because the method also
        // updates.
        SQLiteDatabase db = helper
                .getWritableDatabase("YOUR_DATABASE_KEY");
        String sql = "select * from platform_chat where pid=? and userid=? order by chattime asc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(pid),String.valueOf(userid)});
        List<PlatformChat> listData = new ArrayList<PlatformChat>();
        while (cursor.moveToNext())
        {
            PlatformChat pc = new PlatformChat();
            pc.setId(getInt(cursor, "_id"));
            pc.setUserid(getInt(cursor,"userid"));
            pc.setPid(getInt(cursor,"pid"));
            pc.setMsgType(getString(cursor, "msgtype"));
            pc.setChattime(getInt(cursor, "chattime"));
            pc.setFromToflag(getInt(cursor, "fromtoflag"));
            pc.setContent(getString(cursor, "content"));
            pc.setAttachSize(getInt(cursor, "attachsize"));
            listData.add(pc);
        }
        cursor.close();
        // All of this service's messages become read as soon as they are loaded. This must stay
        // after the cursor is closed, and before the unread count is recomputed below.
        String sql1 = "update platform_chat set newflag=1 where pid=? and userid=?";
        db.execSQL(sql1, new String[]{String.valueOf(pid),String.valueOf(userid)});
        String chatid;
        // Pid 1387201386 has its own im_chat row, keyed by that number, and it is reset to 0.
        // Every other pid shares the single row "0000000000000000000", so its count is recomputed
        // instead of cleared.
        if(pid == Integer.valueOf("1387201386")){
            chatid = "1387201386";
            String sql2 = "update im_chat set newcount=0 where chatid=?";
            db.execSQL(sql2, new String[]{chatid});
        }else{
            chatid = "0000000000000000000";
            // This must run after the newflag update above. The aggregate row then holds only what
            // is still unread in the other services. Example: pid A has 3 unread and pid B has 2;
            // opening A leaves 2 here.
            int newcount = getNewPlatformNews(userid);
            String sql2 = "update im_chat set newcount=? where chatid=?";
            db.execSQL(sql2, new String[]{String.valueOf(newcount),chatid});
        }
        // Below Jelly Bean the app's own message resolver is also told. The plain notifyChange
        // calls below run on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ECloudApp.getAppInstance().getMessageContentResolver().notifyMessageChange(
                    Uri.withAppendedPath(Chat.CONTENT_URI,
                            "read/" + chatid));
        }
        // 通知界面刷新
        this.context.getContentResolver().notifyChange(
                Uri.withAppendedPath(Chat.CONTENT_URI,
                        "read/" + chatid), null);
        this.context.getContentResolver().notifyChange(
                com.mirero.ecloud.ec.data.PlatformChat.CONTENT_URI, null);

        return listData;
    }

    /**更新消息是否未读 单个服务号信息
     * @param pid
     * @param userid
     */
    public void updateUnReadCount(int pid,int userid)
    {
        String sql = "update platform_chat set newflag=1 where pid=? and userid=?";
        SQLiteDatabase db = helper
                .getWritableDatabase("YOUR_DATABASE_KEY");
        db.execSQL(sql, new String[]{String.valueOf(pid),String.valueOf(userid)});
        // Only pid 1387201386 triggers observers. For other pids the flags change without any
        // notification.
        if(pid == Integer.valueOf("1387201386")){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ECloudApp.getAppInstance().getMessageContentResolver().notifyMessageChange(
                        Uri.withAppendedPath(Chat.CONTENT_URI,
                                "read/1387201386"));
            }
            // 通知界面刷新
            this.context.getContentResolver().notifyChange(
                    Uri.withAppendedPath(Chat.CONTENT_URI,
                            "read/1387201386"), null);
            this.context.getContentResolver().notifyChange(
                    com.mirero.ecloud.ec.data.PlatformChat.CONTENT_URI, null);
        }
    }

    /**更新消息是否未读
     * @param userid
     */
    public void updateUnReadCount(int userid)
    {
        // Every service except 1387201386 is marked read. im_chat newcount is left as it is and
        // only observers of the shared row are notified.
        String sql = "update platform_chat set newflag=1 where userid=? and pid !=1387201386";
        SQLiteDatabase db = helper
                .getWritableDatabase("YOUR_DATABASE_KEY");
        db.execSQL(sql, new String[]{String.valueOf(userid)});
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ECloudApp.getAppInstance().getMessageContentResolver().notifyMessageChange(
                    Uri.withAppendedPath(Chat.CONTENT_URI,
                            "read/0000000000000000000"));
        }
        // 通知界面刷新
        this.context.getContentResolver().notifyChange(
                Uri.withAppendedPath(Chat.CONTENT_URI,
                        "read/0000000000000000000"), null);
        this.context.getContentResolver().notifyChange(
                com.mirero.ecloud.ec.data.PlatformChat.CONTENT_URI, null);
    }

    /**获取聊天附件
     * @param msgid
     * @param chatAttachs
     */
    public void loadPlatformChatAttach(int msgid,ArrayList<ChatAttachment> chatAttachs){
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        String sql = "select * from platform_chat_attach where msgid=? order by _id";
        Cursor cursor=db.rawQuery(sql,new String[]{String.valueOf(msgid)});
        // Rows are appended to the caller's list, which is not cleared first.
        while(cursor.moveToNext()){
            ChatAttachment chatAttach=new ChatAttachment();
            chatAttach.setId(getInt(cursor, "_id"));
            chatAttach.setMsgid(getInt(cursor,"msgid"));
            chatAttach.setAttachname(getString(cursor, "attachname")); //文件名称
            chatAttach.setAttachdesc(getString(cursor, "attachdesc")); //文件说明
            chatAttach.setAttachurl(getString(cursor, "attachurl"));
            chatAttach.setAttachlink(getString(cursor, "attachlink"));
            chatAttach.setAttachpath(getString(cursor, "attachpath"));
            chatAttachs.add(chatAttach);
        }
        cursor.close();
    }

    /**
     * 通过服务号获取群聊
     * @param userid 用户id
     * @param pid 服务号id
     * @return 聊天对象
     */
    public List<ChatModel> getPlatformGroup(int userid, String pid){
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        // pid is compared as a string against creatorid. Only group_type 4 chats with chattype
        // other than -1 are returned.
        String sql = "select * from im_chat where userid=? and creatorid =? and chattype != -1 and group_type = 4 order by chattime desc";
        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(userid),pid});
        List<ChatModel> listData = new ArrayList<ChatModel>();
        while (cursor.moveToNext())
        {
            ChatModel chatModel = new ChatModel();
            System.out.println(getString(cursor,"creatorid"));
            chatModel.setChatid(getString(cursor,"chatid"));
            chatModel.setContent(getString(cursor,"content"));
            chatModel.setContenttype(getInt(cursor,"contenttype"));
            chatModel.setChattime(getInt(cursor, "chattime"));
            chatModel.setSubject(getString(cursor,"subject"));
            chatModel.setChattype(getInt(cursor,"chattype"));
            chatModel.setUnReadCount(getInt(cursor,"newcount"));
            listData.add(chatModel);
        }
        cursor.close();
        return listData;
    }

    public String getServiceCodeDesc(int userid, int pid){
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        String sql="select description from ecloud_platform where userid=? and pid=?";
        Cursor cursor=db.rawQuery(sql,new String[]{String.valueOf(userid),String.valueOf(pid)});
        // Unlike the lookups above, a missing row gives null here.
        String description=null;
        if(cursor.moveToNext()){
            description=cursor.getString(0);
        }
        cursor.close();
        return description;
    }

    public PlatformChat getLatestPlatformChatContent(long id,int userid){
        SQLiteDatabase db = helper
                .getWritableDatabase("YOUR_DATABASE_KEY");
        String sql = "select * from platform_chat where _id=? and userid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id),String.valueOf(userid)});
        // When no row matches, an empty PlatformChat is returned rather than null.
        PlatformChat pc = new PlatformChat();
        if (cursor.moveToNext())
        {
            pc.setId(getInt(cursor, "_id"));
            pc.setUserid(getInt(cursor,"userid"));
            pc.setPid(getInt(cursor,"pid"));
            pc.setMsgType(getString(cursor, "msgtype"));
            pc.setChattime(getInt(cursor, "chattime"));
            pc.setFromToflag(getInt(cursor, "fromtoflag"));
            pc.setContent(getString(cursor, "content"));
            pc.setAttachSize(getInt(cursor, "attachsize"));
        }
        cursor.close();
        return pc;
    }

    /**获取服务号信息数据
     * @param userid
     * @return
     */
    public ArrayList<PlatformChatList> getPlatformChatList(int userid)
    {
        // Gives one row per pid, newest service first. Pid 1387201386 is kept out by the query and
        // again in Java below. Each row costs one extra count query for its unread total.
        String sql = "select * from (select a.pid, name,iconpath,chattime,content from platform_chat a,ecloud_platform b where a.pid=b.pid and a.userid=? and a.pid !=?  order by chattime asc) aa group by pid order by chattime desc";
        SQLiteDatabase db = helper
                .getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid),"1387201386"});
        ArrayList<PlatformChatList> platformChatLists = new ArrayList<PlatformChatList>();
        while (cursor.moveToNext())
        {
            PlatformChatList platformChatList = new PlatformChatList();
            platformChatList.setPid(getInt(cursor, "pid"));
            platformChatList.setName(getString(cursor, "name"));
            platformChatList.setIconPath(getString(cursor, "iconpath"));
            platformChatList.setChattime(getInt(cursor, "chattime"));
            platformChatList.setContent(getString(cursor, "content"));
            int newsCount = getNewPlatformNews(platformChatList.getPid(),userid);
            platformChatList.setNewscount(newsCount);
            if(platformChatList.getPid() != Integer.valueOf("1387201386")){
                platformChatLists.add(platformChatList);
            }
        }
        cursor.close();
        return platformChatLists;
    }

    /**单个服务号状态
     * @param pid 服务号码
     * @param userid 用户id
     */
    public int getNewPlatformNews(int pid,int userid){
        String sql = "select count(*) total from platform_chat a where userid=? and newflag=0 and pid =?";
        SQLiteDatabase db = helper.getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid),String.valueOf(pid)});
        int count=0;
        if (cursor.moveToNext())
        {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**服务号状态
     * @param userid
     * @return
     */
    public int getNewPlatformNews(int userid)
    {
        // This total feeds the shared im_chat row, so it must use the same exclusion as
        // updateUnReadCount(userid).
        String sql = "select count(*) total from platform_chat a where userid=? and newflag=0 and pid != ?";
        SQLiteDatabase db = helper
                .getReadableDatabase("YOUR_DATABASE_KEY");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid),"1387201386"});
        int count=0;
        if (cursor.moveToNext())
        {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 复制数据到sqlite
     * @param userid
     */
    public void savePlatform(int userid,ArrayList<Platform> platforms){
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        for(Platform platform:platforms){
            Object[] parameters = {userid,platform.getPid(),platform.getCode(),platform.getTitle(),
                    platform.getDesc(),platform.getImgurl(),platform.getAttention(),platform
                    .getPresent(),platform.getAppstatus()};
            // If a row conflicts with an existing one, REPLACE deletes it and inserts a new row.
            // Then iconpath, which is not in the column list, goes back to its default and _id
            // changes, so updateServiceLogo has to store the local path again.
            db.execSQL("replace into ecloud_platform(" +
                    "userid,pid,code,name,description,iconurl,attention," +
                    "screen,appstatus) values(?,?,?,?,?,?,?,?,?)", parameters);
        }
    }

    /**
     * 删除消息
     * @param id
     */
    public void deleteMessage(int id){
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        // Attachments are keyed by msgid, which is the chat row's _id, so both deletes use the
        // same id.
        db.execSQL("delete from platform_chat where _id=?",
                new String[]{String.valueOf(id)});
        db.execSQL("delete from platform_chat_attach where msgid=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * 建立群
     * @param userid
     * @param createUserid
     * @param groupid
     * @param groupname
     * @param createtime
     * @param users
     * @return
     */
    public long createPlatformGroup(int userid,int createUserid,String groupid,
                                        String groupname,int createtime,int[] users){
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        ContentValues values = new ContentValues();
        // Characters at index 1 to 8 are read as a pid. Example: "G12345678abc" gives "12345678".
        // A groupid shorter than 9 characters, or one with non-digits there, throws before
        // anything is inserted.
        String gid = groupid.substring(1, 9);
        String code = getCodeByID(Integer.valueOf(gid));
        values.put("userid", userid);
        values.put("createid",createUserid);
        values.put("code", createUserid);
        // The later put replaces the earlier one under the same key, so the stored code is the one
        // looked up from the pid. It is "" when no service has that pid.
        values.put("code", code);
        values.put("groupid", groupid);
        values.put("name", groupname);
        long id=db.insert("platform_group",null,values);
        // Insert returns -1 on failure, so members are only added when the group row exists. Their
        // groupid is this row id, not the groupid string.
        if(id>0){
            for(int memberid:users){
                values = new ContentValues();
                values.put("memberid", memberid);
                values.put("groupid", id);
                db.insert("platform_group_member",null,values);
            }
        }
        return id;
    }

    public long savePlatformChat(PlatformMessage msg,int userid){
        long id;
        // Dispatch is by the content-type string, and the cast assumes the object's class matches
        // it. A null type throws, and any other type stores nothing and returns 0.
        if(msg.getContenttype().equals("text")){
            TextMessage tm = (TextMessage)msg;
            id=saveTextMessage(tm,userid);
        }else if(msg.getContenttype().equals("music")){
            MusicMessage mm = (MusicMessage)msg;
            id=saveMusicMessage(mm,userid);
        }else if(msg.getContenttype().equals("news")){
            NewsMessage nm = (NewsMessage)msg;
            id=saveNewsMessage(nm,userid);
        }else{
            id=0;
        }
        return id;
    }

    private long saveTextMessage(TextMessage message,int userid){
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("pid", message.getFromuser());
        values.put("chattime", message.getCreatetime());
        values.put("msgtype", message.getContenttype());
        values.put("content", message.getContent());
        values.put("newflag", 0);
        values.put("fromtoflag", message.getFromOrTo());
        long id=db.insert("platform_chat",null,values);
        return id;
    }

    private long saveMusicMessage(MusicMessage message,int userid) {
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("pid", message.getFromuser());
        values.put("chattime", message.getCreatetime());
        values.put("msgtype", message.getContenttype());
        values.put("newflag", 0);
        // Messages saved here carry fromtoflag 1, while the insert*PlatformChat methods store
        // locally sent ones with 2.
        values.put("fromtoflag", 1);
        values.put("content", message.getTitle());
        long id=db.insert("platform_chat",null,values);
        // Exactly one attachment row per music message, linked by msgid to the chat row's _id.
        values=new ContentValues();
        values.put("msgid",id);
        values.put("attachname","");
        values.put("attachdesc",message.getDescription());
        values.put("attachurl",message.getMusicurl());
        values.put("attachlink", message.getHqmusicurl());
        db.insert("platform_chat_attach",null,values);
        return id;
    }

    private long saveNewsMessage(NewsMessage message,int userid){
        ArrayList<NewsMessage.NewsItem> newsItems = message.getImageItems();
        SQLiteDatabase db = helper.getWritableDatabase("YOUR_DATABASE_KEY");
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("pid", message.getFromuser());
        values.put("chattime", message.getCreatetime());
        values.put("msgtype", message.getContenttype());
        values.put("newflag", 0);
        values.put("fromtoflag", 1);
        // A news message with no items still stores the chat row, with attachsize 0.
        values.put("attachsize",newsItems.size());
        values.put("content", message.getTitle());
        long id=db.insert("platform_chat",null,values);
        // Items are inserted in list order, so loadPlatformChatAttach, which sorts by _id, returns
        // them in the same order. attachsize above equals the number of attachment rows.
        for(NewsMessage.NewsItem newsItem:newsItems){
            values=new ContentValues();
            values.put("msgid",id);
            values.put("attachname",newsItem.getTitle());
            values.put("attachdesc",newsItem.getDescription());
            values.put("attachurl",newsItem.getImageurl());
            values.put("attachlink",newsItem.getImagelink());
            db.insert("platform_chat_attach",null,values);
        }
        return id;
    }


    /**
     * 插入文本聊天内容
     * @param ToUser
     * @param fromUser
     * @param chattime
     * @param content
     * @return
     */
    public long insertTextPlatformChat(String ToUser, String fromUser,
                                       int chattime, String content) {
        SQLiteDatabase db=helper.getWritableDatabase("YOUR_DATABASE_KEY");
        ContentValues values=new ContentValues();
        values.put("userid", fromUser);
        values.put("pid", ToUser);
        values.put("chattime", chattime);
        values.put("msgtype", "text");
        // Own messages go in with newflag 1, so the unread counts never include them.
        values.put("newflag", 1);
        values.put("fromtoflag",2);
        values.put("attachsize",0);
        values.put("content", content);
        long id=db.insert("platform_chat",null,values);
        return id;
    }

    /**
     * 插入图片
     * @param ToUser
     * @param fromUser
     * @param chattime
     * @param imagePath
     * @param imageUrl
     * @return
     */
    public long insertImagePlatformChat(String ToUser, String fromUser,
                                        int chattime, String imagePath, String imageUrl) {
        SQLiteDatabase db=helper.getWritableDatabase("YOUR_DATABASE_KEY");
        ContentValues values=new ContentValues();
        values.put("userid", fromUser);
        values.put("pid", ToUser);
        values.put("chattime", chattime);
        values.put("msgtype", "image");
        values.put("newflag", 1);
        values.put("fromtoflag",2);
        // One image means one attachment row, matching attachsize 1.
        values.put("attachsize",1);
        long id=db.insert("platform_chat",null,values);
        values=new ContentValues();
        values.put("msgid",id);
        values.put("attachname","");
        values.put("attachdesc","");
        values.put("attachpath",imagePath);
        values.put("attachurl",imageUrl);
        db.insert("platform_chat_attach",null,values);
        return id;
    }

    /**
     * 删除聊天记录
     * @param userid
     * @param pid
     */
    public long deleteChatRecord(int userid,int pid) {
        String whereClause = "userid=? and pid=?";
        SQLiteDatabase db=helper.getWritableDatabase("YOUR_DATABASE_KEY");
        String[] whereArgs={String.valueOf(userid),String.valueOf(pid)};
        // The returned number is the count of platform_chat rows deleted. The im_chat row whose
        // chatid equals the pid is removed as well.
        long id=db.delete("platform_chat",whereClause,whereArgs);

        db.execSQL("delete from im_chat where userid=? and chatid=?",new String[]{String.valueOf(userid),String.valueOf(pid)});
        return id;
    }

    /**
     * getColumnIndex gives -1 for a column absent from the result, and the read then throws.
     */
    private String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    private int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    private long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }
}
