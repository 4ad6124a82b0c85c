/*
 * Holds string constants: XML name elements, the closing text of an embedded article list,
 * bracketed markers, an href fragment, a Chinese prompt prefix, and a JSON prefix with a regular
 * expression for conference messages.
 */
package com.mirero.ecloud.utils;

public class Const {
	public static final String WIKIXML = "<name>wiki</name>";
	public static final String MUSICXML = "<name>musicmsg</name>";
	public static final String IMAGEXML = "<name>imgmsg</name>";
	public static final String VIDEOXML = "<name>videomsg</name>";
	public static final String IMAGETXTXML = "<name>imgtxtmsg</name>";
	public static final String IMAGETXTXML_CONTENT = "</Articles>]]>";
	public static final String LINKSUBMIT = "link submit";
	public static final String LINK = "[link]";
	public static final String AGENT = "[AGENT]";
	public static final String AGENTEND= "[/AGENT]";
	public static final String WX_CONTENT = "[/wx]";
	public static final String VOICE_ROBOT = "您问小万：";
	public static final String HREF_CONTENT = "href=";
	public static final String RELATEDQUESTIONS = "<relatedQuestions>";
	// 视频 会议
	public static final String CONFERENCE_JSON_STR = "{\"msgtype";
	/**
	 * Describes text starting with {"msgtype and running to a } at the end of the input. Because .
	 * does not match line breaks, an object that spans several lines does not match.
	 */
	public static final String CONFERENCE_JSON_REG = "\\{\"msgtype.*}$";

}
