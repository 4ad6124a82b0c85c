/*
 * Feeds a single-choice ListView from a list of SelectItemHolder rows that the caller owns and
 * changes in place. getCount and getItem read that same list on every call. getView inflates the
 * row layout only when no recycled view is offered, then writes the row's name and shows or hides
 * the selected mark.
 */
package com.mirero.ecloud.ec.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.List;

/**
 * 单选列表：每行显示名称，选中的一行显示选中标记。列表数据由调用方持有，
 * 改动后调用 notifyDataSetChanged。
 */
public class SelectListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SelectItemHolder> listData;

	public SelectListAdapter(Context context, List<SelectItemHolder> listData) {
		this.inflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so ids move whenever the caller inserts or removes rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ecloud_select_list_item, parent, false);
		}
		SelectItemHolder item = listData.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.select_item_name);
		ImageView flag = (ImageView) convertView.findViewById(R.id.select_item_flag);
		name.setText(item.getName());
		// INVISIBLE rather than GONE keeps the mark's space reserved in the row whether or not it
		// is shown.
		flag.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
