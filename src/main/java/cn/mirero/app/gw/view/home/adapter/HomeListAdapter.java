/*
 * Shows one line of text per list entry. A row layout is inflated only when no recycled view is
 * passed in, and the title is then set from the data at that position.
 */
package cn.mirero.app.gw.view.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import java.util.List;

/**
 * 集团首页九宫格下方的列表，每行一条文字；数据为 null 时列表为空
 */
public class HomeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> data;

	public HomeListAdapter(Context context, List<String> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list shows nothing and never indexes data.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_home_list_item, null);
		}
		// The title view is looked up on every call because no holder is kept, whether the row is
		// new or recycled.
		TextView title = (TextView) convertView.findViewById(R.id.grouphome_list_item_title);
		title.setText(data.get(position));
		return convertView;
	}
}
