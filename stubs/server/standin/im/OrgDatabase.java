package standin.im;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.zip.CRC32;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import org.sqlite.SQLiteDataSource;

import standin.Backend;
import standin.Backend.Response;

/**
 * Stand-in for the IM server's organisation database, the file that the first IM login downloads
 * (R.string.dbfile_url + R.string.dbfile_name on im.corp.example, utils.DatabaseDownload). Each
 * request builds it anew from the IM server's data as it is then: an SQLite database (through the
 * served sqlite-jdbc) holding the tables that store.EncryptMigrate copies, with the app's columns in
 * the app's order (it copies with select *); the company, its departments, its users, each with the
 * pinyin of the name as the served jpinyin gives it, and their department links; the company row
 * carries the server's org time stamps, so that the syncs after the download bring only what changed
 * later. The database goes out as the zip that utils.FileHelper.DecrypttWithPsw unpacks: one deflated
 * entry, csair_ecloud_enc.db, encrypted (ZipCrypto, through the served zip4j) with the password DatabaseDownload gives.
 */
final class OrgDatabase {

	/** the password DatabaseDownload hands to FileHelper.DecrypttWithPsw, as its code writes it */
	static final String PASSWORD = "<db_password>";
	static final String ENTRY = "csair_ecloud_enc.db";

	/** the tables EncryptMigrate copies, columns as the app's DatabaseHelper creates them */
	private static final String[] TABLES = {
			"create table ecloud_company(companyid integer primary key default 0, name text,"
					+ " eupdatetime integer not null default 0, dupdatetime integer not null default 0,"
					+ " uupdatetime integer not null default 0, duupdatetime integer not null default 0,"
					+ " contacttime integer not null default 0, albumtime integer not null default 0,"
					+ " infotime integer not null default 0, companytime integer not null default 0,"
					+ " eranktime integer not null default 0, positiontime integer not null default 0,"
					+ " regiontime integer not null default 0, name_en integer not null default 0)",
			"create table im_user(_id integer primary key autoincrement, user_id integer not null,"
					+ " username text not null, usercode varchar(10), sex integer not null default 1, position varchar(50),"
					+ " tel varchar(20), phone varchar(20), email varchar(32), enterpriseid integer not null,"
					+ " album varchar(20), albumupdatetime integer not null default 0,"
					+ " seralbumupdatetime integer not null default 0, localalbum varchar(20),"
					+ " thumbnail integer not null default 0, pinyin varchar(50), initialize integer not null default 0,"
					+ " sign varchar(100), housetel varchar(20), emergencytel varchar(20),"
					+ " hide_type integer not null default 0, online_status integer not null default 0,"
					+ " username_en text, fax varchar(15), address varchar(60), dimission integer not null default 0)",
			"create table im_dept(_id integer primary key autoincrement, deptid integer not null,"
					+ " deptname varchar(100) not null, enterpriseid integer not null, parentid integer not null,"
					+ " deptusers integer not null default 0, sequence integer not null, tel varchar(20),"
					+ " is_show integer not null default 0, hide_type integer not null default 2,"
					+ " deptname_en varchar(100) not null)",
			"create table im_dept_user(_id integer primary key autoincrement, deptid integer not null,"
					+ " user_id integer not null, rank_id integer not null default 0, work_id integer not null default 0,"
					+ " region_id integer not null default 0, usercode varchar(10), dimission integer not null default 0)",
			"create table im_chat(chatid varchar(20) not null, userid integer not null, creatorid integer,"
					+ " content text, contenttype integer, chattime integer, subject text,"
					+ " chattype integer not null default 0, newcount integer not null default 0, group_type integer,"
					+ " isshow integer not null default 1, deleted integer not null default 0,"
					+ " is_top integer not null default 0, msg_type integer not null default 0,"
					+ " create_time integer not null default 0, primary key(chatid, userid))",
			"create table im_chat_content(_id integer primary key autoincrement, msg_id integer not null default 0,"
					+ " yhwy_src_msg_id integer not null default 0, chatid varchar(20) not null, userid integer not null,"
					+ " ownerid integer not null, content text not null, message text not null default 0,"
					+ " contenttype integer not null default 0, chattime integer, attachment text,"
					+ " attachment_name varchar(300), attachment_url varchar(40),"
					+ " attachment_size integer not null default 0, readflag integer not null default 0,"
					+ " readtime integer not null default 0, sendflag integer, listenflag integer not null default 0,"
					+ " receipt integer not null default 0, fromToFlag integer not null default 0,"
					+ " isthumbnail integer not null default 1, msg_type integer not null default 0,"
					+ " robot_flag varchar(40), robot_agent varchar(40), robot_file_size varchar(40),"
					+ " yhby_read_tag integer not null default 0, isaite integer not null default 0)",
			"create table im_chat_member(_id integer primary key autoincrement, chatid varchar(20) not null,"
					+ " userid integer not null, username text not null)",
			"create table im_cgroup(_id integer primary key autoincrement, groupid varchar(20) not null,"
					+ " groupname varchar(50) not null, userid integer not null, isdeleted integer not null default 0,"
					+ " grouptag integer not null default 0)",
			"create table im_cgroup_member(_id integer primary key autoincrement, groupid varchar(20) not null,"
					+ " userid integer not null)",
			"create table im_fgroup(_id integer primary key autoincrement, createrid integer not null,"
					+ " groupid varchar(20) not null, groupname varchar(50) not null, namechangeid integer not null,"
					+ " namechangetime integer not null default 0, groupnotice varchar(50) not null,"
					+ " noticechangeid integer not null default 0, noticechangetime integer not null default 0,"
					+ " grouptime integer not null default 0, groupusernumber integer not null default 0)",
			"create table im_fgroup_member(_id integer primary key autoincrement, groupid varchar(20) not null,"
					+ " userid integer not null, usertype integer not null)",
			"create table chat_reader(_id integer primary key autoincrement, msg_id varchar(20) not null,"
					+ " userid integer not null, username text not null, read_time integer, read_flag integer not null)",
			"create table im_file(_id integer primary key, ownerid integer not null, chatid varchar(20) not null,"
					+ " msg_id integer not null, senderid integer not null, sendtime integer, file_path text,"
					+ " file_name text, file_url text, file_size integer not null default 0,"
					+ " file_load_size integer not null default 0, download_flag integer not null default 0,"
					+ " expire_flag integer not null default 0)" };

	static void install(Backend b, ImServer im) {
		b.route("im.corp.example", "/ecloud/dbfile/ecloud_db.zip",
				r -> Response.bytes("application/zip", zip(ENTRY, database(im), PASSWORD)));
	}

	/** the organisation as the server holds it now, as an SQLite file's bytes */
	static byte[] database(ImServer im) throws Exception {
		File file = File.createTempFile("orgdb", ".db");
		try {
			SQLiteDataSource source = new SQLiteDataSource();
			source.setUrl("jdbc:sqlite:" + file.getAbsolutePath());
			try (Connection c = source.getConnection()) {
				c.setAutoCommit(false);
				try (Statement st = c.createStatement()) {
					for (String table : TABLES) {
						st.execute(table);
					}
				}
				synchronized (im) {
					fill(c, im.data());
				}
				c.commit();
			}
			return Files.readAllBytes(file.toPath());
		} finally {
			file.delete();
		}
	}

	private static void fill(Connection c, ImData data) throws Exception {
		// the time stamps the login reply gives (ImServer.login): departments, users, department users
		int userTime = data.userTime();
		try (PreparedStatement ps = c.prepareStatement("insert into ecloud_company(companyid,name,dupdatetime,"
				+ "uupdatetime,duupdatetime,albumtime) values(?,?,?,?,?,?)")) {
			ps.setInt(1, data.companyId);
			ps.setString(2, data.companyName);
			ps.setInt(3, data.orgTime);
			ps.setInt(4, userTime);
			ps.setInt(5, userTime);
			ps.setInt(6, data.albumTime());
			ps.executeUpdate();
		}
		try (PreparedStatement ps = c.prepareStatement("insert into im_dept(deptid,deptname,enterpriseid,parentid,"
				+ "sequence,tel,deptname_en) values(?,?,?,?,?,?,?)")) {
			for (ImData.Dept d : data.depts.values()) {
				ps.setInt(1, d.id);
				ps.setString(2, d.name);
				ps.setInt(3, data.companyId);
				ps.setInt(4, d.parent);
				ps.setInt(5, d.sequence);
				ps.setString(6, d.phone);
				ps.setString(7, d.nameEn);
				ps.executeUpdate();
			}
		}
		try (PreparedStatement user = c.prepareStatement("insert into im_user(user_id,username,usercode,sex,position,"
				+ "tel,phone,email,enterpriseid,album,pinyin,sign,housetel,emergencytel,username_en,fax,address) "
				+ "values(?,?,?,?,?,?,?,?,?,'',?,?,?,?,?,?,?)");
				PreparedStatement link = c.prepareStatement("insert into im_dept_user(deptid,user_id,rank_id,work_id,"
						+ "region_id,usercode,dimission) values(?,?,?,?,?,?,?)")) {
			for (ImData.User u : data.users.values()) {
				user.setInt(1, u.id);
				user.setString(2, u.name);
				user.setString(3, u.code);
				user.setInt(4, u.sex);
				user.setString(5, u.position);
				user.setString(6, u.tel);
				user.setString(7, u.phone);
				user.setString(8, u.email);
				user.setInt(9, data.companyId);
				user.setString(10, PinyinHelper.convertToPinyinString(u.name, "", PinyinFormat.WITHOUT_TONE)
						.toLowerCase());
				user.setString(11, u.sign);
				user.setString(12, u.hometel);
				user.setString(13, u.emergencytel);
				user.setString(14, u.nameEn);
				user.setString(15, u.fax);
				user.setString(16, u.address);
				user.executeUpdate();
				// one active department per user, the last listed (the app's schema 20 keeps one)
				for (int i = 0; i < u.depts.length; i++) {
					link.setInt(1, u.depts[i]);
					link.setInt(2, u.id);
					link.setInt(3, u.rank);
					link.setInt(4, u.work);
					link.setInt(5, u.region);
					link.setString(6, u.code);
					link.setInt(7, i < u.depts.length - 1 ? 1 : 0);
					link.executeUpdate();
				}
			}
		}
	}

	/** a zip of one deflated entry, encrypted with ZipCrypto (the traditional PKWARE encryption) through the served zip4j */
	static byte[] zip(String name, byte[] content, String password) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(content);
		ZipParameters p = new ZipParameters();
		p.setFileNameInZip(name);
		p.setEncryptFiles(true);
		p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
		// the header's check byte is then the CRC's high byte, as DecrypttWithPsw checks it
		p.setWriteExtendedLocalFileHeader(false);
		p.setEntryCRC(crc.getValue());
		p.setEntrySize(content.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out, password.toCharArray())) {
			zip.putNextEntry(p);
			zip.write(content);
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
