// Stand-in for com.sarah.core.file.JsonUtils (no registry serves it): reads the values under
// top-level keys of a JSON object, handed on to gson. A missing or null value reads as "".
package com.sarah.core.file;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {

	private final Gson gson = new Gson();

	/** The array under key as a list of maps of string values; empty if there is no array. */
	public List<Map<String, String>> getListByKey(JSONObject json, String key) {
		JsonElement value = parse(json).get(key);
		if (value == null || !value.isJsonArray()) {
			return new ArrayList<Map<String, String>>();
		}
		return gson.fromJson(value, new TypeToken<List<Map<String, String>>>() {
		}.getType());
	}

	public String getValueByKey(JSONObject json, String key) {
		return asString(parse(json).get(key));
	}

	/** The values of the keys, in the order of the keys. */
	public List<String> getValuesByKeys(JSONObject json, String... keys) {
		JsonObject object = parse(json);
		List<String> values = new ArrayList<String>();
		for (String key : keys) {
			values.add(asString(object.get(key)));
		}
		return values;
	}

	private JsonObject parse(JSONObject json) {
		return gson.fromJson(json.toString(), JsonObject.class);
	}

	private static String asString(JsonElement value) {
		if (value == null || value.isJsonNull()) {
			return "";
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}
}
