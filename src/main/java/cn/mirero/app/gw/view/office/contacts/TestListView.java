/*
 * Shows an organization list in a pull-to-refresh list view, backed by a shared row list that the
 * adapter reads. Pulling down stamps the header with the current time and posts a request with a
 * fixed organization code. This fragment is both listener and error listener for that request. A
 * reply either fills the list or shows a timeout toast, and either way it closes the refresh
 * spinner. Pulling up only relabels the loading layout.
 */
package cn.mirero.app.gw.view.office.contacts;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.net.JsonObjectStringRequest;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshBase;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import cn.mirero.app.gw.view.office.contacts.adapter.ContactsGroupListAdapter;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sarah.core.file.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TestListView extends  BaseNoBottomFragment
    implements Response.Listener<JSONObject>,
    Response.ErrorListener {

  private PullToRefreshListView mPullRefreshListView;
  private ContactsGroupListAdapter   adapter;



  /**
   * The adapter is given this exact list instance in findViews, so rows must be changed in place
   * and the field never reassigned, or the adapter would keep showing the old list.
   */
  private List<Map<String,String>>  data=new ArrayList<Map<String,String>>();
  @Override
  protected void setTitleFragment(HeadFragment headFragment, View.OnClickListener onClickListener) {

  }

  @Override
  protected int layoutId() {
    return R.layout.test_listview;
  }

  @Override
  protected void findViews(View rootView) {

    mPullRefreshListView=(PullToRefreshListView)rootView.findViewById(R.id.pull_refresh_list);

    // The adapter is set on the inner ListView, not on the pull-to-refresh wrapper.
    ListView mlistview =mPullRefreshListView.getRefreshableView();
    adapter =new ContactsGroupListAdapter(getActivity(),data);
    mlistview.setAdapter(adapter);

    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Label from the current time with date and time both shown abbreviated, displayed as the
        // last-updated text while refreshing.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        // Passing the fragment twice routes the reply to onResponse and a failure to
        // onErrorResponse below.
        JsonObjectStringRequest orgRequest =
            new JsonObjectStringRequest(Request.Method.POST, OARequestConst.OfficeContacts.CONTACTS_ORG_URL, new OaRequestParams("orgCode=100000"),
                TestListView.this, TestListView.this);
        operator.request(orgRequest);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up only swaps the loading icon and the four label texts; no request is sent from
        // this branch.
        refreshView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_launcher));
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("update");
        refreshView.getLoadingLayoutProxy().setPullLabel("pull");
        refreshView.getLoadingLayoutProxy().setRefreshingLabel("refreshingLabel");
        refreshView.getLoadingLayoutProxy().setReleaseLabel("releaseLabel");
      }
    });


  }

  @Override
  protected void initialized() {

  }

  @Override
  public void onErrorResponse(VolleyError arg0) {

    // The spinner started by the pull is closed in both outcomes, so error and success each call
    // onRefreshComplete first.
    mPullRefreshListView.onRefreshComplete();
 ((NotifyUtil.getInstance(getActivity()))).showToast(R.string.tips_load_time_out);

  }


  /**
   * 处理组织列表请求的返回数据
   * @param jsonObject
   */
  @Override
  public void onResponse(JSONObject jsonObject) {
    mPullRefreshListView.onRefreshComplete();
    // Entries under "organizations" replace the rows the list already holds.
    data.clear();
    data.addAll(new JsonUtils().getListByKey(jsonObject, "organizations"));
    // Needed because the adapter shares this list; without it the view keeps drawing the old rows.
    adapter.notifyDataSetChanged();
  }
}
