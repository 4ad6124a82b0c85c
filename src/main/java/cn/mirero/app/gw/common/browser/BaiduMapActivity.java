/*
 * Reads the "json" extra into an array of place objects and labels the marker with the first
 * place's name, or its address when the name is missing. It lists every place in the info view.
 * Any path that calls finish replies to BaiDuMayPlugin.callbackContext with the same array, if
 * that context is still open. The places field is filled in onCreate and read by showPlaces and
 * finish, so that order matters.
 */
package cn.mirero.app.gw.common.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.plugins.BaiDuMayPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图：显示页面给出的位置（BaiDuMayPlugin 打开），关闭时把显示的位置告诉页面。
 * extra "json" 是插件参数的 JSON 数组文本，各项为 {name, address, longitude, latitude}
 * （或第一项就是这样的数组）。地图由宿主提供，这里的 map_view 是一块普通视图，标出第一个位置。
 */
public class BaiduMapActivity extends Activity {

	public static final String EXTRA_JSON = "json";

	/**
	 * Starts as an empty array, so a finish that comes before parsing, or after a parse failure,
	 * replies with an empty array rather than null.
	 */
	private JSONArray places = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baidu_map);

		findViewById(R.id.map_back).setOnClickListener(
				new BaiduMapFinishListener(this));

		places = parsePlaces(getIntent().getStringExtra(EXTRA_JSON));
		showPlaces();
	}

	/**
	 * Returns an empty array for null or malformed text. Items that are not JSON objects are
	 * dropped. Example: [[{"name":"A"},1]] is unwrapped to [{"name":"A"},1] and gives one place,
	 * A.
	 */
	static JSONArray parsePlaces(String json) {
		JSONArray result = new JSONArray();
		if (json == null) {
			return result;
		}
		try {
			JSONArray array = new JSONArray(json);
			// Only the first element is checked and used, so in [[...],[...]] the second inner
			// array is ignored.
			if (array.length() > 0 && array.get(0) instanceof JSONArray) {
				array = array.getJSONArray(0);
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject place = array.optJSONObject(i);
				if (place != null) {
					result.put(place);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void showPlaces() {
		TextView marker = (TextView) findViewById(R.id.map_marker);
		TextView info = (TextView) findViewById(R.id.map_place_info);
		if (places.length() == 0) {
			marker.setText(R.string.map_no_place);
			info.setText("");
			return;
		}
		JSONObject first = places.optJSONObject(0);
		marker.setText(first.optString("name", first.optString("address")));

		StringBuilder sb = new StringBuilder();
		// Each place becomes one formatted block, and a blank line separates one block from the
		// next.
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.optJSONObject(i);
			if (sb.length() > 0) {
				sb.append("\n\n");
			}
			sb.append(getString(R.string.map_place_format,
					place.optString("name"), place.optString("address"),
					place.optString("longitude"), place.optString("latitude")));
		}
		info.setText(sb.toString());
	}

	@Override
	public void finish() {
		// 告诉页面显示过的位置
		if (BaiDuMayPlugin.callbackContext != null
				&& !BaiDuMayPlugin.callbackContext.isFinished()) {
			// The isFinished check keeps a second finish call from replying to a context that has
			// already been answered.
			BaiDuMayPlugin.callbackContext.success(places);
		}
		super.finish();
	}
}
