/*
 * List adapter that draws each organization map as a vertical tab. The label comes from the map's
 * "shortName", cut to its first four characters and stacked one per line as HTML, and the map's
 * "orgCode" is stored as the label's tag. Rows are recycled through a Holder kept in each row
 * view's tag. Background and text color depend on where the row sits: a lone entry, the first of
 * several, the last of several, or one in between.
 */
package cn.mirero.app.gw.view.office.contacts.adapter;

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

public class ContactsHomeTabAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> data;

	public ContactsHomeTabAdapter(Context context,
			List<Map<String, String>> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		Map<String, String> map;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.contacts_home_tab_item,
					null);
			holder.contacts_home_tab_tv = (TextView) convertView
					.findViewById(R.id.contacts_home_tab_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A single entry always reads data.get(0) and gets the default background with white text,
		// whatever the position; with several entries the first is drawn as selected in white and
		// the rest use font_color.
		if (data.size() == 1) {
			map = data.get(0);
			convertView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.office_contacts_tab_default));
			holder.contacts_home_tab_tv.setTextColor(context.getResources().getColor(
					R.color.White));

		} else {
			map = data.get(position);
			if (position == 0) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.office_contacts_tab_selected));
				holder.contacts_home_tab_tv.setTextColor(context.getResources().getColor(
						R.color.White));
			}
			else 
			 if (data.size() - 1 == position) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.office_contacts_tab_last));
				holder.contacts_home_tab_tv.setTextColor(context.getResources().getColor(
						R.color.font_color));
			} else {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.office_contacts_tab_normal));
				
				holder.contacts_home_tab_tv.setTextColor(context.getResources().getColor(
						R.color.font_color));
			}

		}
		holder.contacts_home_tab_tv.setText(Html.fromHtml(holder
				.formatData(map.get("shortName"))));
		// The orgCode is kept on the label view itself, so it can be read back from that TextView
		// rather than from the list.
		holder.contacts_home_tab_tv.setTag(map.get("orgCode"));
		return convertView;
	}

	public class Holder {
		public TextView contacts_home_tab_tv;
		/**
		 * Builds "<span>" plus each of the first four chars followed by "<br/>", then strips the
		 * trailing break; e.g. "abcdef" gives "<span>a<br/>b<br/>c<br/>d</span>". The input must
		 * be non-null, or toCharArray throws NullPointerException.
		 */
		private String formatData(String data) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("<span>");
			
			char[] chars = data.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (i < 4) {
					buffer.append(chars[i]);
					buffer.append("<br/>");
				} 
			}
			// The last '<' and last '>' belong to the final "<br/>", so deleting that range
			// removes only the break after the last character.
			buffer.delete(buffer.lastIndexOf("<"), buffer.lastIndexOf(">")+1);
			buffer.append("</span>");
			return buffer.toString();


		}

	}

}
