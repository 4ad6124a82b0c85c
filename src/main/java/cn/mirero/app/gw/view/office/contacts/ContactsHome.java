/*
 * Browses an organization tree of contacts one level at a time. tabData is the breadcrumb stack of
 * visited organizations, seeded with a root entry. contactsdata holds the current level's
 * employees followed by its sub-organizations. Drilling into a row, tapping a breadcrumb or going
 * back clears contactsdata and posts the chosen orgCode to the contacts organization URL, and
 * onResponse refills the list. While the view is deeper than the root, the fragment hides the
 * bottom bar, shows the head back icon and registers itself with the activity for key events, so
 * the back key steps up one level; returning to the root by breadcrumb or back undoes all three.
 */
package cn.mirero.app.gw.view.office.contacts;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.net.JsonObjectStringRequest;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.view.framework.office.BaseTabBottomFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.office.contacts.adapter.ContactsGroupListAdapter;
import cn.mirero.app.gw.view.office.contacts.adapter.ContactsHomeTabAdapter;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.sarah.core.file.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactsHome extends BaseTabBottomFragment implements
		AdapterView.OnItemClickListener, Response.Listener<JSONObject>,
		Response.ErrorListener ,KeyDownListener{

	private ListView tabListView,contactsListView;
	private ContactsGroupListAdapter contactsGroupListAdapter;
	private ContactsHomeTabAdapter tabAdapter;
	/**
	 * Shared with contactsGroupListAdapter, so it is changed in place and never reassigned.
	 */
	private List<Map<String, String>> contactsdata = new ArrayList<Map<String, String>>();
	// 顶部组织结构的click,区分上级按钮click 与下 级按钮click
	private List<Map<String, String>> tabData = new ArrayList<Map<String, String>>();
	private EditText searchEditText;
	private SearchView searchView;
	private OfficeFragmentActivity fragmentActivity;

	@Override
	protected int layoutId() {
		return R.layout.contacts_home;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Size 1 means the root is shown. This restores root or child mode when the fragment
		// resumes, since onStop always unregisters the key listener.
		if (tabData.size()==1) {
			showBottom();
			fragmentActivity.unRegistKeyListener();
		}else{
			fragmentActivity.registKeyListener(this);
			headFragment.leftIv.setVisibility(View.VISIBLE);
			headFragment.leftIv.setOnClickListener(new backClickListener());
			hideBottom();
		}
	}

	@Override
	protected void findViews(View rootView) {
		System.out.println("findViews");
		tabListView = (ListView) rootView
				.findViewById(R.id.contacts_home_tabLinear);
		contactsListView = (ListView) rootView
				.findViewById(R.id.contacts_home_grouplist);
		searchEditText = (EditText) rootView
				.findViewById(R.id.contacts_home_search);
		// fragmentActivity comes from a cast, so the host activity must be an
		// OfficeFragmentActivity; later handlers rely on it.
		searchView = new SearchView(getActivity());
		fragmentActivity = (OfficeFragmentActivity)getActivity();
	}

	@Override
	protected void initialized() {
		System.out.println("initialized");
		tabListView.setAdapter(tabAdapter);
		contactsListView.setAdapter(contactsGroupListAdapter);
		searchView.setOnItemClickListener(new searchViewOnItemClick());
		contactsListView.setOnItemClickListener(this);
		tabListView.setOnItemClickListener(this);
		searchEditText.setOnClickListener(new searchViewShow());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		// The adapters are built here so they exist for the list views. The root request (orgCode
		// 100000) starts at once, and its result lands in contactsdata.
		contactsGroupListAdapter = new ContactsGroupListAdapter(getActivity(),
				contactsdata);
		tabAdapter = new ContactsHomeTabAdapter(getActivity(), tabData);
		loading.show();
		JsonObjectStringRequest jsonObjectStringRequest = new JsonObjectStringRequest(
				Request.Method.POST, OARequestConst.OfficeContacts.CONTACTS_ORG_URL,
				new OaRequestParams("orgCode=" + "100000" + "&" + OARequestConst.Common.KEY_DEVICE_TYPE
						+ "=" + OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID), this, this);
		operator.request(jsonObjectStringRequest, true, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		System.out.println("onViewCreated");
		Map<String, String> map = new HashMap<String, String>();
		map.put("shortName", "通讯录");
		map.put("orgCode", "100000");
		// The root is seeded only when tabData is empty, so a recreated view keeps the breadcrumb
		// the user had reached.
		if(tabData.size()==0){
			tabData.add(map);
			tabAdapter.notifyDataSetChanged();	
		}
	}

	@Override
	protected void setTitleFragment(HeadFragment headFragment,
			View.OnClickListener clickListener) {
		headFragment.setTitle(View.GONE, R.string.titles_contacts,
				View.GONE, new backClickListener());
		if (getActivity() != null
				&& getActivity() instanceof OfficeFragmentActivity) {
			OfficeFragmentActivity containner = (OfficeFragmentActivity) getActivity();
			containner.displayHeadView();
		}
		
	}
	
	private void back(){
		if(tabData.size()>1){
			// The parent is read before the top entry is popped. Example: [root, A, B] fetches A
			// and leaves [root, A], still in child mode; from [root, A] it fetches the root and
			// switches back to root mode.
			Map<String, String> map = tabData.get(tabData.size() - 2);
			tabData.remove(tabData.size()-1);
			contactsdata.clear();
			contactsGroupListAdapter.notifyDataSetChanged();
			loading.show();
			JsonObjectStringRequest jsonObjectStringRequest = new JsonObjectStringRequest(
					Request.Method.POST, OARequestConst.OfficeContacts.CONTACTS_ORG_URL,
					new OaRequestParams("orgCode=" + map.get("orgCode") + "&" + OARequestConst.Common.KEY_DEVICE_TYPE
							+ "=" + OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID), this, this);
			operator.request(jsonObjectStringRequest, true, false);
			tabAdapter.notifyDataSetChanged();
			if(tabData.size()<=1){
				showBottom();
				fragmentActivity.unRegistKeyListener();
				headFragment.leftIv.setVisibility(View.GONE);
			}
		}else{
			// At the root there is nothing to pop, so only the bottom bar is shown.
			showBottom();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		// Both lists share this listener, so the parent's id picks the handler; rows from a list
		// with id search_list are handled like group rows.
		switch (parent.getId()) {
		case R.id.contacts_home_tabLinear:
			tabItemClick(parent, view, position);
			break;
		case R.id.contacts_home_grouplist:
		case R.id.search_list:
			contactsItemClick(parent, position);
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onItemClickExit();
	}

	private void tabItemClick(AdapterView<?> adapterView, View view, int position) {
		// The orgCode is read from the tag of the tapped breadcrumb's title view, not from
		// tabData.
		ContactsHomeTabAdapter.Holder holder = (ContactsHomeTabAdapter.Holder) view.getTag();
		if (position == 0) {
			headFragment.leftIv.setVisibility(View.GONE);
			fragmentActivity.unRegistKeyListener();
			showBottom();
		}
		contactsdata.clear();
		loading.show();
		JsonObjectStringRequest jsonObjectStringRequest = new JsonObjectStringRequest(
				Request.Method.POST, OARequestConst.OfficeContacts.CONTACTS_ORG_URL,
				new OaRequestParams("orgCode=" + holder.contacts_home_tab_tv.getTag() + "&" + OARequestConst.Common.KEY_DEVICE_TYPE
						+ "=" + OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID), this, this);
		operator.request(jsonObjectStringRequest, true, false);
		// Pops every entry above the tapped one: with four entries and position 1, removeTimes is
		// 2, leaving [root, level 1]. The size check keeps the root entry.
		int removeTimes = tabData.size() - (position + 1);
		for (int i = 0; i < removeTimes; i++) {
			if(tabData.size()>1){
				tabData.remove(tabData.size() - 1);
			}
		}
		tabAdapter.notifyDataSetChanged();
	}

	private void contactsItemClick(AdapterView<?> adapterView, int position) {
		// Child mode is entered before the row type is known, so opening an employee also hides
		// the bottom bar and takes key events.
		hideBottom();
		fragmentActivity.registKeyListener(this);
		Map<String, String> map = (HashMap<String, String>) adapterView
				.getItemAtPosition(position);
		// A shortName marks an organization row, which is pushed onto the breadcrumb and fetched.
		// Other rows are employees, whose employeeID opens ContactsUserDetail.
		if (map.get("shortName") != null) {
			headFragment.leftIv.setVisibility(View.VISIBLE);
			tabData.add(map);
			tabAdapter.notifyDataSetChanged();
			contactsdata.clear();
			contactsGroupListAdapter.notifyDataSetChanged();
			loading.show();
			JsonObjectStringRequest jsonObjectStringRequest = new JsonObjectStringRequest(
					Request.Method.POST, OARequestConst.OfficeContacts.CONTACTS_ORG_URL,
					new OaRequestParams("orgCode=" + map.get("orgCode") + "&" + OARequestConst.Common.KEY_DEVICE_TYPE
							+ "=" + OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID), this, this);
			operator.request(jsonObjectStringRequest, true, false);
		} else {
			ContactsUserDetail contactsUserDetail = new ContactsUserDetail();
			Bundle bundle = new Bundle();
			bundle.putString("employeeID", map.get("employeeID"));
			contactsUserDetail.setArguments(bundle);
			replaceViewToStack(contactsUserDetail);
		}
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		System.out.println("onResponse");
		if (jsonObject != null) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			// Employees are added before organizations, so they appear first. Rows are appended,
			// which is why each navigation clears contactsdata before requesting.
			List<Map<String, String>> data = new JsonUtils().getListByKey(
					jsonObject, "employees");
			if (data.size() > 0) {
				contactsdata.addAll(data);
			}
			contactsdata.addAll(new JsonUtils().getListByKey(jsonObject,
					"organizations"));
			contactsGroupListAdapter.notifyDataSetChanged();
		} else {
			// A null body is reported with the same timeout message as a request error.
			NotifyUtil.getInstance(getActivity()).showToast(
					R.string.tips_load_time_out);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On any request failure the loading dialog is closed and the timeout message is shown;
		// contactsdata stays as it was.
		loading.dismiss();
		NotifyUtil.getInstance(getActivity()).showToast(
				R.string.tips_load_time_out);
	}

	class searchViewShow implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			searchView.show();
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	class searchViewOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			searchView.dismiss();
			// Search results go straight to the employee detail; these rows are not checked for
			// shortName, so every pick is treated as an employee.
			Map<String, String> map = (HashMap<String, String>) parent
					.getItemAtPosition(position);
			ContactsUserDetail contactsUserDetail = new ContactsUserDetail();
			Bundle bundle = new Bundle();
			bundle.putString("employeeID", map.get("employeeID"));
			contactsUserDetail.setArguments(bundle);
			replaceViewToStack(contactsUserDetail);
			NBSEventTraceEngine.onItemClickExit();
		}
	}
	
	private class backClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			back();
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		// Returning true consumes every key while the listener is registered, not only back.
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Because the listener is unregistered here, onResume must register it again when the
		// breadcrumb is deeper than the root.
		fragmentActivity.unRegistKeyListener();
	}
	
	
}
