/*
 * Reads and writes SharedPreferences through the context given at construction. save stores
 * account, password and two flags in a named private file, updateisOverdue changes one flag there,
 * and getPreferences reads two values from a fixed file.
 */
package cn.mirero.app.gw.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.mirero.app.gw.Const;

import java.util.HashMap;
import java.util.Map;

public class PreferenceServiceUtil {
	private Context context;

	public PreferenceServiceUtil(Context context) {
		this.context = context;
	}

	public void save(String SPName, String name, String password,
			boolean isSetting, boolean isOverdue) throws Exception {
		SharedPreferences preference = context.getSharedPreferences(SPName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(Const.ACCOUNT, name);
		editor.putString(Const.PASSWORD, password);
		editor.putBoolean(Const.IS_SETTING, isSetting);
		editor.putBoolean(Const.IS_OVERDUE, isOverdue);
		// commit writes synchronously, and its boolean result is ignored here.
		editor.commit();
	}
	
	public void updateisOverdue(String SPName,boolean boo){
		SharedPreferences preference = context.getSharedPreferences(SPName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(Const.IS_OVERDUE, boo);
		editor.commit();
	}

	public Map<String, String> getPreferences() {
		Map<String, String> params = new HashMap<String, String>();
		// Reads the fixed "sclead" file, not the SPName used by save; missing keys come back as ""
		// and "0".
		SharedPreferences preferences = context.getSharedPreferences("sclead",
				Context.MODE_PRIVATE);
		params.put("name", preferences.getString("name", ""));
		params.put("age", String.valueOf(preferences.getInt("age", 0)));
		return params;
	}
}
