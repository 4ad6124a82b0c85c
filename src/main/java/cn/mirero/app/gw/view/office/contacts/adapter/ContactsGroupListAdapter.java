/*
 * Renders a mixed list of organization rows and employee rows from string maps, and picks the row
 * kind by whether a shortName key is present. Every row uses one layout whose avatar and choose
 * areas are hidden once, when the row is inflated. A Holder stored in the view tag keeps the title
 * and detail text views for reuse.
 */
package cn.mirero.app.gw.view.office.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import cn.mirero.app.gw.R;

/**
 * 通讯录列表：组织行（shortName，orgCode 放在标题的 tag 上）和员工行
 * （employeeName(userName)，下方为 jobName）。与 ContactsGroupListAdapterRelay 同一布局，
 * 但不显示头像和选择框。
 */
public class ContactsGroupListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> data;

	public ContactsGroupListAdapter(Context context, List<Map<String, String>> data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.contacts_home_item_group, null);
			holder.contacts_home_itemgroup_title = (TextView) convertView
					.findViewById(R.id.contacts_home_itemgroup_title);
			holder.contacts_home_itemgroup_detail = (TextView) convertView
					.findViewById(R.id.contacts_home_itemgroup_detail);
			// These areas are hidden only when the row is created; recycled rows keep that state
			// because nothing here shows them again.
			convertView.findViewById(R.id.iv_header).setVisibility(View.GONE);
			convertView.findViewById(R.id.ll_choose).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Map<String, String> map = data.get(position);
		// For an organization row, the orgCode is stored on the title's tag so code that has the
		// view can read it back, and the detail line is hidden.
		if (map.get("shortName") != null) {
			holder.contacts_home_itemgroup_title.setText(map.get("shortName"));
			holder.contacts_home_itemgroup_title.setTag(map.get("orgCode"));
			holder.contacts_home_itemgroup_detail.setVisibility(View.GONE);
		} else {
			// For an employee row, an employeeName of X and a userName of x1 give "X(x1)". A
			// missing key appears as "null" in the text.
			holder.contacts_home_itemgroup_title.setText(map.get("employeeName") + "("
					+ map.get("userName") + ")");
			// The tag and the detail visibility are reset on every bind because a recycled view
			// may have shown an organization row before.
			holder.contacts_home_itemgroup_title.setTag(null);
			holder.contacts_home_itemgroup_detail.setText(map.get("jobName"));
			holder.contacts_home_itemgroup_detail.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class Holder {
		public TextView contacts_home_itemgroup_title;
		public TextView contacts_home_itemgroup_detail;
	}
}
