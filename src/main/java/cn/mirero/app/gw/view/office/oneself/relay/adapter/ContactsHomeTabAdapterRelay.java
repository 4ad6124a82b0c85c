/*
 * Shows one vertical tab per entry of a list of string maps, reading each map's "shortName" for
 * the label and "orgCode" for the view's tag. getView recycles row views through a Holder kept in
 * the view tag. It picks the background drawable and text colour by position: a single entry gets
 * the default look, the first of several the selected look, the last the "last" look, and any
 * other the normal look. Holder.formatData turns the name into HTML with a line break between
 * characters, so the label reads top to bottom.
 */
package cn.mirero.app.gw.view.office.oneself.relay.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import java.util.List;
import java.util.Map;

public class ContactsHomeTabAdapterRelay extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rows are read by position, and each map must hold a non-null "shortName", because formatData
	 * calls toCharArray on it.
	 */
	private List<Map<String, String>> data;

	public ContactsHomeTabAdapterRelay(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		Map<String, String> tempMap;
		// The layout is inflated and its TextView looked up only for a fresh row; recycled rows
		// get the cached TextView back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.contacts_home_tab_item, null);
			holder.contacts_home_tab_tv = (TextView) convertView.findViewById(R.id.contacts_home_tab_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// With exactly one entry, the entry at index 0 gets the default drawable and white text,
		// whatever the position.
		if(data.size() ==1 ){
			tempMap = data.get(0);
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.office_contacts_tab_default));
			holder.contacts_home_tab_tv.setTextColor(context.getResources().getColor(R.color.White));
		}else{
			tempMap = data.get(position);
			// The first of several tabs is drawn as selected in white; the others use font_color,
			// and the last tab has its own drawable.
			if (position == 0) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.office_contacts_tab_selected));
				holder.contacts_home_tab_tv.setTextColor(context.getResources().getColor(R.color.White));
			} else if (data.size() - 1 == position) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.office_contacts_tab_last));
				holder.contacts_home_tab_tv.setTextColor(context.getResources().getColor(R.color.font_color));
			} else {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.office_contacts_tab_normal));
				holder.contacts_home_tab_tv.setTextColor(context.getResources().getColor(R.color.font_color));
			}
		}
		holder.contacts_home_tab_tv.setText(Html.fromHtml(holder.formatData(tempMap.get("shortName"))));
		// The tab's "orgCode" rides on the TextView's tag, so code holding the view can read which
		// org it shows.
		holder.contacts_home_tab_tv.setTag(tempMap.get("orgCode"));
		return convertView;
	}

	public class Holder {
		public TextView contacts_home_tab_tv;

		// Puts at most the first four characters on separate lines
		private String formatData(String data) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("<span>");
			char[] chars = data.toCharArray();
			// Characters past the fourth are skipped, but the loop still walks the whole string.
			for (int i = 0; i < chars.length; i++) {
				if (i < 4) {
					buffer.append(chars[i]);
					buffer.append("<br/>");
				}
			}
			// Drops the last "<br/>" so no break follows the final character: "Sales" becomes
			// "<span>S<br/>a<br/>l<br/>e</span>".
			buffer.delete(buffer.lastIndexOf("<"), buffer.lastIndexOf(">") + 1);
			buffer.append("</span>");
			return buffer.toString();
		}
	}
}
