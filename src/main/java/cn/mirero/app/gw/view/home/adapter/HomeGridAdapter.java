/*
 * Builds grid cells that pair names[i] with icons[i]. The names array alone sets how many cells
 * there are. Recycled cells reuse the two child views cached in a Holder kept in the view's tag.
 */
package cn.mirero.app.gw.view.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.R;

/**
 * 集团首页九宫格：每项为一个图标和名称，名称与图标按下标一一对应
 */
public class HomeGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] names;
	private int[] icons;

	public HomeGridAdapter(Context context, String[] names, int[] icons) {
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// The count follows names only, so a null names array gives an empty grid, while icons may
		// be shorter than names or null.
		return names == null ? 0 : names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new cell is inflated once and its icon and name views are stored in the tag, so
		// recycled cells skip the findViewById lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.group_home_grid_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.grouphome_grid_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.grouphome_grid_item_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(names[position]);
		// 图标少于名称时，多出的项只显示名称
		if (icons != null && position < icons.length) {
			holder.icon.setImageResource(icons[position]);
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space so names line up with cells that do have icons. A
			// recycled cell also needs this step to hide an icon left over from an earlier
			// position.
			holder.icon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class Holder {
		ImageView icon;
		TextView name;
	}
}
