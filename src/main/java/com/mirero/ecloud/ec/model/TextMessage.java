/*
 * Holds one plain text message and builds it from either a JSON string or an XML string. Both
 * parsers copy the recipient, sender, creation time and body into inherited and local fields. Each
 * then derives the title from the body's first 20 characters. parseJson also marks the message as
 * sent by someone else (fromOrTo 1), while parse leaves fromOrTo at its default 0. A JSONException
 * in parseJson, and any exception inside the XML loop, is printed rather than rethrown, and the
 * title step still runs afterwards.
 */
package com.mirero.ecloud.ec.model;

import android.text.TextUtils;
import android.util.Xml;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 简单文本消息内容实体
 *
 */
public class TextMessage extends PlatformMessage{
	/**
	 * xml解析节点
	 */
	private static final String ToUserElement="ToUserName";
	private static final String FromUserElement="FromUserName";
	private static final String CreateTimeElement="CreateTime";
	private static final String ContentElement="content";

	/**
	 * 消息内容
	 */
	private String content;
	
	/**
	 * 0:本人发   1:别人发
	 */
	private int fromOrTo;
	
	public TextMessage() {
		super();
		
		// contenttype is inherited from PlatformMessage, so every TextMessage starts out tagged as
		// text before any parsing.
		contenttype="text";
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromOrTo() {
		return fromOrTo;
	}

	public void setFromOrTo(int fromOrTo) {
		this.fromOrTo = fromOrTo;
	}

	public static TextMessage parseJson(String jsonStr) {
		TextMessage textmessage = new TextMessage();
		
		try {
			// All four keys are read before any setter runs, and getString throws JSONException
			// for a missing key. So one absent key leaves every field unset and content null.
			JSONObject json = NBSJSONObjectInstrumentation.init(jsonStr);
			String tousername  = json.getString(ToUserElement);
			String fromusername = json.getString(FromUserElement);
			String createtime = json.getString(CreateTimeElement);
			String content = json.getString(ContentElement);
			
			textmessage.setTouser(tousername);
			textmessage.setFromuser(fromusername);
			// CreateTime is read as text and converted with Integer.valueOf, so it must be a
			// decimal int.
			textmessage.setCreatetime(Integer.valueOf(createtime));
			textmessage.setContent(content);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//截取文字内容的前面段作为消息摘要
		if (!TextUtils.isEmpty(textmessage.getContent())) {
			// Example: a 25-character body gives a title of its first 20 characters, while a body
			// of 20 or fewer characters is used whole.
			if (textmessage.getContent().length()>20) {
				textmessage.setTitle(textmessage.getContent().substring(0,20));
			}else {
				textmessage.setTitle(textmessage.getContent());
			}
		}else{
			// Null or empty content is copied as is, so the title is null or empty too.
			textmessage.setTitle(textmessage.getContent());
		}
		
		// Per the field's 0/1 convention, a message built from JSON is always marked as sent by
		// another user.
		textmessage.setFromOrTo(1);
		
		return textmessage;
	}

	/**
	 * 将xml方式的字符串信息转换成text信息对象
	 */
	public static TextMessage parse(String xml){
		// Stays null until the parser reports START_DOCUMENT, which is where the object is
		// created.
		TextMessage textmessage = null;
		
		try {
			StringReader sr=new StringReader(xml);
			XmlPullParser xmlPullParser=Xml.newPullParser();
			xmlPullParser.setInput(sr);
			
			int event=xmlPullParser.getEventType();
			
			while (event!=XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						textmessage = new TextMessage();
						break;
					case XmlPullParser.START_TAG:
						String element = xmlPullParser.getName();
						
						// Tag names are matched ignoring case, so <Content> and <content> both
						// fill the body. Unknown tags are skipped.
						if (element.equalsIgnoreCase(ToUserElement)) {
							// nextText returns the element's text and leaves the parser on its end
							// tag, so the next() call at the bottom of the loop continues after
							// the element.
							String tousername=xmlPullParser.nextText();
							textmessage.setTouser(tousername);
						}else if(element.equalsIgnoreCase(FromUserElement)){
							String fromusername=xmlPullParser.nextText();
							textmessage.setFromuser(fromusername);
						}else if(element.equalsIgnoreCase(CreateTimeElement)){
							String createtime=xmlPullParser.nextText();
							textmessage.setCreatetime(Integer.valueOf(createtime));
						}else if(element.equalsIgnoreCase(ContentElement)){
							String content=xmlPullParser.nextText();
							textmessage.setContent(content);
						}
						break;
					default:
						break;
				}
			
				event=xmlPullParser.next();
			}
		} catch (Exception e) {
			// Parsing stops at the first failure. Fields set before it are kept, and the title
			// step below still runs.
			e.printStackTrace();
		}
		//截取文字内容的前面段作为消息摘要
		if (!TextUtils.isEmpty(textmessage.getContent())) {
			if (textmessage.getContent().length()>20) {
				textmessage.setTitle(textmessage.getContent().substring(0,20));
			}else {
				textmessage.setTitle(textmessage.getContent());
			}
		}else{
			textmessage.setTitle(textmessage.getContent());
		}
		
		return textmessage;
	}
}
