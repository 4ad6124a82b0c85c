package com.mirero.ecloud.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells whether a message text is a JSON object or array (the conference notices are).
 */
public final class JsonValidator {

	private JsonValidator() {
	}

	public static boolean validate(String text) {
		if (text == null) {
			return false;
		}
		String trimmed = text.trim();
		try {
			if (trimmed.startsWith("{")) {
				new JSONObject(trimmed);
				return true;
			} else if (trimmed.startsWith("[")) {
				new JSONArray(trimmed);
				return true;
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}
}
