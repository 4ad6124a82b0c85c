/*
 * Adapts an array of setting titles to rows of a settings list. Row 3 carries a checkbox bound to
 * the stored push_service_switch preference, and every other row shows an arrow icon. Rows 3, 5
 * and 6 also show a divider line. Toggling the checkbox calls back into this adapter, which saves
 * the new value through one shared preferences editor and starts or stops PullService to match.
 */
package cn.mirero.app.gw.view.home.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.push.PullService;

public class SettingsListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{

	private Context context;
	private LayoutInflater inflater;
	private String[] data;
	private boolean defaultInit = true;
	private SharedPreferences.Editor edit;
	private OaApplication application;

	public SettingsListAdapter(OaApplication application,Context context, String[] data) {
		this.application = application;
		// The editor is created once here and reused by every toggle, and each change is written
		// with commit in onCheckedChanged.
		this.edit = application.spLogin.edit();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder  = null;
		// Views are looked up once per inflated row and kept in a Holder tag, so recycled rows
		// skip findViewById.
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.group_settings_item, null);
			holder.settings_listitem_title = (TextView) convertView.findViewById(R.id.settings_listitem_title);
			holder.settings_listitem_next = (ImageView) convertView.findViewById(R.id.settings_listitem_next);
			holder.settings_listitem_check = (CheckBox) convertView.findViewById(R.id.settings_listitem_check);
			holder.line = convertView.findViewById(R.id.group_settings_line);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		if(position == 3 || position == 5 || position == 6){
			holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.line.setVisibility(View.GONE);
		}
		
		if (position == 3) {
			holder.settings_listitem_next.setVisibility(View.GONE);
			holder.settings_listitem_check.setVisibility(View.VISIBLE);
			// A missing preference reads as true, so push shows as on until the user turns it off.
			// On a freshly inflated row the listener is attached after setChecked, so restoring
			// the stored value does not fire onCheckedChanged.
			holder.settings_listitem_check.setChecked(application.spLogin.getBoolean("push_service_switch", true));
			holder.settings_listitem_check.setOnCheckedChangeListener(this);
		}else{
			holder.settings_listitem_next.setVisibility(View.VISIBLE);
			holder.settings_listitem_check.setVisibility(View.GONE);
		}
		
		
		holder.settings_listitem_title.setText(data[position]);
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		System.out.println("onCheckedChanged");
		// Example: unchecking writes false, calls PullService.actionStop, commits, then shows the
		// toast; checking writes true and starts the service with 0 as its second argument.
		if (isChecked) {
			// enable
			edit.putBoolean("push_service_switch", true);
			PullService.actionStart(context,0);
		} else {
			// disable
			edit.putBoolean("push_service_switch", false);
			PullService.actionStop(context);
		}
		// commit writes synchronously, so the value is stored before the toast appears.
		edit.commit();
		Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
		
	}
	

	/**
	 * The fields are private, but the outer adapter reads and writes them directly, as Java allows
	 * for nested classes.
	 */
	public class Holder {
		private TextView settings_listitem_title;
		private ImageView settings_listitem_next;
		private CheckBox settings_listitem_check;
		private View line;
	}

}
