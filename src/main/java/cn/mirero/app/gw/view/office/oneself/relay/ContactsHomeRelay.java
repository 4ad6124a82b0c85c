/*
 * Runs a person picker over the organization tree. A breadcrumb list of visited organizations sits
 * above a list of the current organization's employees and child organizations. Picked people
 * collect in the static userChannelList, which starts from the incoming json and is also edited by
 * the search view's callbacks. The confirm button sends the picks to WDForwardPlugin's callback as
 * ChannelItemListBean JSON and closes the page. Each organization load clears the list and numbers
 * the request, so only the latest response fills it.
 */
package cn.mirero.app.gw.view.office.oneself.relay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.plugins.WDForwardPlugin;
import cn.mirero.app.gw.net.JsonObjectStringRequest;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.view.office.oneself.relay.adapter.ContactsGroupListAdapterRelay;
import cn.mirero.app.gw.view.office.oneself.relay.adapter.ContactsHomeTabAdapterRelay;
import cn.mirero.app.gw.view.office.oneself.relay.view.ChannelItem;
import cn.mirero.app.gw.view.office.oneself.relay.view.ChannelItemListBean;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sarah.core.file.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选人页面（网页插件 WDForwardPlugin 打开）：按组织结构逐级浏览或搜索，勾选人员；
 * 点击确定后把所选人员（ChannelItemListBean 的 JSON）回传给网页。
 * 传入的 "json" 为网页的参数数组，其首项为已选人员（同样是 ChannelItemListBean 的 JSON）。
 */
public class ContactsHomeRelay extends Activity implements AdapterView.OnItemClickListener,
		Response.Listener<JSONObject>, Response.ErrorListener,
		ContactsGroupListAdapterRelay.OnAddressCheckedListener, View.OnClickListener {

	/** 当前已选的人员 */
	public static List<ChannelItem> userChannelList;
	/** 被替换的人员：设置后勾选新人员会替换此人，且不能取消勾选 */
	public static ChannelItem channelItem;

	/**
	 * The root of the tree; it becomes the first breadcrumb and the first organization loaded.
	 */
	private static final String ROOT_ORG_CODE = "100000";

	private ListView tabListView, contactsListView;
	private ContactsHomeTabAdapterRelay tabAdapter;
	private ContactsGroupListAdapterRelay contactsAdapter;
	/**
	 * The breadcrumb path from the root to the current organization; loadOrg is always called with
	 * the code of its last entry.
	 */
	private List<Map<String, String>> tabData = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> contactsData = new ArrayList<Map<String, String>>();
	private TextView confirmView;
	private SearchViewRelay searchView;
	private OaRequestOperator operator;
	private Gson gson = new Gson();
	/** 最近一次组织请求的序号，只处理该请求的结果 */
	private int orgRequestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_home_relay);
		operator = OaApplication.getInstance().getRequestOperator();

		// The selection is read before the confirm button's text is first set, so the count starts
		// from the people passed in.
		initSelected(getIntent().getStringExtra("json"));

		((TextView) findViewById(R.id.head_title_tv)).setText(R.string.titles_contacts);
		findViewById(R.id.head_back_iv).setOnClickListener(this);
		confirmView = (TextView) findViewById(R.id.head_right_tv);
		confirmView.setVisibility(View.VISIBLE);
		confirmView.setOnClickListener(this);
		updateConfirmText();

		tabListView = (ListView) findViewById(R.id.contacts_home_tabLinear);
		contactsListView = (ListView) findViewById(R.id.contacts_home_grouplist);
		tabAdapter = new ContactsHomeTabAdapterRelay(this, tabData);
		contactsAdapter = new ContactsGroupListAdapterRelay(this, contactsData, true, false);
		contactsAdapter.setOnAddressCheckedListener(this);
		tabListView.setAdapter(tabAdapter);
		contactsListView.setAdapter(contactsAdapter);
		tabListView.setOnItemClickListener(this);
		contactsListView.setOnItemClickListener(this);

		searchView = new SearchViewRelay(this);
		// Search results report checks through the same setData as the main list, so both edit a
		// single selection.
		searchView.adapter.setOnAddressCheckedListener(this);
		findViewById(R.id.contacts_home_search).setOnClickListener(this);

		Map<String, String> root = new HashMap<String, String>();
		root.put("shortName", getString(R.string.titles_contacts));
		root.put("orgCode", ROOT_ORG_CODE);
		tabData.add(root);
		tabAdapter.notifyDataSetChanged();
		loadOrg(ROOT_ORG_CODE);
	}

	/**
	 * 读取网页传入的已选人员
	 */
	private void initSelected(String json) {
		userChannelList = new ArrayList<ChannelItem>();
		// Reset each time the page opens, so a previous picker's static selection and replaced
		// person do not carry over.
		channelItem = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				// The json is an array of web arguments whose first element is itself a JSON
				// string of the selected list. A parse error leaves the selection empty.
				ChannelItemListBean bean = gson.fromJson(new JSONArray(json).optString(0), ChannelItemListBean.class);
				if (bean != null && bean.data != null) {
					userChannelList.addAll(bean.data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadOrg(String orgCode) {
		// The list is cleared at once so the old organization's rows disappear while the new one
		// loads.
		contactsData.clear();
		contactsAdapter.notifyDataSetChanged();
		// Tapping two organizations quickly gives sequence numbers 1 and 2; a late reply for
		// request 1 fails the check and is dropped.
		final int seq = ++orgRequestSeq;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (seq == orgRequestSeq) {
					ContactsHomeRelay.this.onResponse(jsonObject);
				}
			}
		};
		JsonObjectStringRequest request = new JsonObjectStringRequest(Request.Method.POST,
				OARequestConst.OfficeContacts.CONTACTS_ORG_URL,
				new OaRequestParams(OARequestConst.OfficeContacts.CONTACTS_ORGCODE + "=" + orgCode + "&"
						+ OARequestConst.Common.KEY_DEVICE_TYPE + "="
						+ OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID), listener, this);
		operator.request(request, true, false);
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		if (jsonObject == null) {
			NotifyUtil.getInstance(this).showToast(R.string.tips_load_time_out);
			return;
		}
		List<Map<String, String>> employees = new JsonUtils().getListByKey(jsonObject, "employees");
		for (Map<String, String> employee : employees) {
			// Each employee row starts with choose set to "0" before the adapter receives the
			// data.
			employee.put("choose", "0");
		}
		// Employees are listed before child organizations.
		contactsData.addAll(employees);
		contactsData.addAll(new JsonUtils().getListByKey(jsonObject, "organizations"));
		contactsAdapter.getData(true, contactsData);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		NotifyUtil.getInstance(this).showToast(R.string.tips_load_time_out);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.contacts_home_tabLinear) {
			// 回到点击的那一级，去掉其后的层级
			while (tabData.size() > position + 1) {
				tabData.remove(tabData.size() - 1);
			}
			tabAdapter.notifyDataSetChanged();
			loadOrg(tabData.get(tabData.size() - 1).get("orgCode"));
		} else if (parent.getId() == R.id.contacts_home_grouplist) {
			Map<String, String> map = contactsData.get(position);
			// 人员行由选择框勾选，这里只进入下级组织
			if (map.get("shortName") != null) {
				tabData.add(map);
				tabAdapter.notifyDataSetChanged();
				loadOrg(map.get("orgCode"));
			}
		}
	}

	/**
	 * 列表（或搜索结果）中勾选、取消勾选一个人员
	 */
	@Override
	public void setData(Map<String, String> data) {
		String userName = data.get("userName");
		if ("1".equals(data.get("choose"))) {
			ChannelItem item = new ChannelItem(data.get("employeeID"), userName, data.get("imageurl"), 1,
					data.get("orgName"), data.get("jobName"), data.get("employeeName"), null);
			// In replace mode the old person is removed and the new pick becomes the person
			// replaced next time, so that slot keeps holding one person.
			if (channelItem != null && !TextUtils.isEmpty(channelItem.username)) {
				removeUser(channelItem.username);
				channelItem = item;
			}
			userChannelList.add(item);
		} else {
			// Unchecking removes every entry with that user name, duplicates included.
			removeUser(userName);
		}
		updateConfirmText();
		contactsAdapter.getNotifyDataSetChanged(true);
	}

	private void removeUser(String userName) {
		// The loop walks backwards so removing an entry does not skip the one after it.
		for (int i = userChannelList.size() - 1; i >= 0; i--) {
			if (userChannelList.get(i).username != null && userChannelList.get(i).username.equals(userName)) {
				userChannelList.remove(i);
			}
		}
	}

	private void updateConfirmText() {
		confirmView.setText(getString(R.string.relay_confirm, userChannelList.size()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_back_iv) {
			back();
		} else if (id == R.id.head_right_tv) {
			ChannelItemListBean bean = new ChannelItemListBean();
			// A copy of the list is serialized, so the JSON holds the selection as it stood at
			// confirm time.
			bean.data = new ArrayList<ChannelItem>(userChannelList);
			// If no plugin callback is waiting, the page still closes and the selection is not
			// sent anywhere.
			if (WDForwardPlugin.callbackContext != null) {
				WDForwardPlugin.callbackContext.success(gson.toJson(bean));
			}
			finish();
		} else if (id == R.id.contacts_home_search) {
			searchView.show();
		}
	}

	/**
	 * 返回上一级组织；已在顶级时关闭页面
	 */
	private void back() {
		// At least the root breadcrumb is always kept; at the root, back closes the page without
		// sending a selection.
		if (tabData.size() > 1) {
			tabData.remove(tabData.size() - 1);
			tabAdapter.notifyDataSetChanged();
			loadOrg(tabData.get(tabData.size() - 1).get("orgCode"));
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// The back key is consumed and routed through back(), so it climbs one level instead
			// of closing the page at once.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
