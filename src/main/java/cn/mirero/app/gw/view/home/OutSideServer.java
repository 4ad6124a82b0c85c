/*
 * Shows the group_outside_server layout under a title with the logo; view setup, initialization
 * and both Volley callbacks have empty bodies.
 */
package cn.mirero.app.gw.view.home;

import android.view.View;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.home.HomeBaseFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class OutSideServer extends HomeBaseFragment implements Response.Listener<JSONObject>,
		Response.ErrorListener {

	@Override
	protected void setTitleFragment(HeadFragment headFragment,
			View.OnClickListener clickListener) {
		// Shows the default left icon, hides the right one with View.GONE, and routes title clicks
		// to the supplied clickListener.
		headFragment.setTitle(headFragment.default_left_icon, R.drawable.title_logo, View.GONE, clickListener);
	}
	
	@Override
	protected int layoutId() {
		return R.layout.group_outside_server;
	}

	@Override
	protected void findViews(View contentView) {
		
	}

	@Override
	protected void initialized() {

	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(JSONObject response) {
	}
}
