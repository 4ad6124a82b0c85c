// Stand-in for the Umeng push service's message entity (a host service no registry serves). It
// reads the parts of Umeng's message JSON that the app uses: {"body":{"title":..,"text":..,
// "ticker":..,"play_vibrate":"true","play_lights":..,"play_sound":..},"extra":{"key":"value",..}}.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UMessage {

	public String title;
	public String text;
	public String ticker;
	public boolean play_vibrate;
	public boolean play_lights;
	public boolean play_sound;
	public Map<String, String> extra;

	public UMessage(JSONObject json) {
		JSONObject body = json.optJSONObject("body");
		if (body == null) {
			body = new JSONObject();
		}
		title = body.optString("title");
		text = body.optString("text");
		ticker = body.optString("ticker");
		play_vibrate = body.optBoolean("play_vibrate", true);
		play_lights = body.optBoolean("play_lights", true);
		play_sound = body.optBoolean("play_sound", true);
		JSONObject extraJson = json.optJSONObject("extra");
		if (extraJson != null) {
			extra = new HashMap<String, String>();
			Iterator<String> keys = extraJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, extraJson.optString(key));
			}
		}
	}
}
