/*
 * Shared constants for chat-message markers and voice-conference booking choices, plus two helpers
 * that build lowercase MD5 signatures from user identity and a fixed salt literal.
 */
package com.mirero.ecloud;

import com.mirero.ecloud.utils.Encript;

public class Const {
	/**
	 * Plain marker strings; the XML ones are fragments of a name element.
	 */
	public static final String LINK = "[link]";
	public static final String LINKSUBMIT = "link submit";
	public static final String RELATEDQUESTIONS ="<relatedQuestions>";
	public static final String WIKIXML = "<name>wiki</name>";
	public static final String AGENT = "[AGENT]";
	public static final String AGENTEND = "[/AGENT]";
	public static final String IMAGEXML = "<name>imgmsg</name>";
	public static final String MUSICXML = "<name>musicmsg</name>";
	public static final String VIDEOXML = "<name>videomsg</name>";
	public static final String IMAGETXTXML="<name>imgtxtmsg</name>";
	public static final String VOICE_ROBOT = "您问小万:";
	
	
	
	/**
	 * Hashes the decimal userid followed by username and the salt literal, e.g. userid 42 and name
	 * "amy" give the input "42amy" plus the salt; the hex digest is lowercased before returning.
	 */
	public static String getWXmd5(int userid, String username) {
		String str = "";
		String waParam = String.valueOf(userid);
		waParam += username;
		waParam += "YOUR_MD5_SALT";
		String md5String = Encript.md5(waParam).toLowerCase();
		StringBuilder b = new StringBuilder();
		str += md5String;
		return str;
	}
	
	/**
	 * Same scheme, but the user code is appended twice: userid 7 and code "ab" hash "7abab" plus
	 * the salt.
	 */
	public static String getConfWXmd5(int userid, String usercode) {
		String str = "";
		String waParam = String.valueOf(userid);
		waParam += usercode;
		waParam += usercode;
		waParam += "YOUR_MD5_SALT";
		String md5String = Encript.md5(waParam).toLowerCase();
		StringBuilder b = new StringBuilder();
		str += md5String;
		return str;
	}
	
	//语音会议预约
	public static final String[] TIME_HOUR = { "0", "1", "2", "3", "4", "5", "6", "7", "8"};
	/**
	 * The hour picker offers 0 to 8 and the minutes only 0 or 30, so times move in half-hour
	 * steps.
	 */
	public static final String[] TIME_MINITU = { "0", "30"};
	/**
	 * The three duration arrays are index-aligned, with 16 entries each from 30 minutes to 8 hours
	 * in 30-minute steps; index 2 is "1 hours and 30 minutes" in English and "1:30" in
	 * mconferenceList.
	 */
	public static final String[] conferenceList = { "30分钟", "1小时", "1小时30分钟", "2小时","2小时30分钟","3小时","3小时30分钟",
		"4小时","4小时30分钟","5小时","5小时30分钟","6小时","6小时30分钟","7小时","7小时30分钟","8小时"};
	public static final String[] conferenceList_EN = { "30 minutes", "1 hours", "1 hours and 30 minutes", "2 hours","2 hours and 30 minutes","3 hours","3 hours and 30 minutes",
		"4 hours","4 hours and 30 minutes","5 hours","5 hours and 30 minutes","6 hours","6 hours and 30 minutes","7 hours","7 hours and 30 minutes","8 hours"};
	/**
	 * Not final, so its entries can be reassigned at runtime.
	 */
	public static String[] mconferenceList = { "0:30", "1:00","1:30","2:00","2:30","3:00","3:30","4:00","4:30","5:00","5:30","6:00","6:30","7:00","7:30","8:00"};
}
