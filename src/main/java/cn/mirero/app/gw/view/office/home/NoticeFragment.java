/*
 * Shows a paged list of notices under three category tabs (all, trace, culture), with pull-down
 * refresh, pull-up paging and a retry view. State is shared between the listeners, the request
 * callbacks and NoticeAdapter: start is the page number, type the category, and currentDataList
 * the rows the adapter draws. initialized first handles a launch from a push notification, then
 * reads the user id and requests page 1. requestNoticeList sends a GET; a successful response
 * replaces the list on page 1 or appends to it on later pages, status -99 opens LogoutActivity,
 * and errors roll back the page. findViews must run before any request, since the callbacks use
 * the views it looks up and the stored root view.
 */
package cn.mirero.app.gw.view.office.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.login.LogoutActivity;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.office.home.NoticeBean;
import cn.mirero.app.gw.net.bean.office.home.NoticeResultBean;
import cn.mirero.app.gw.push.PushEvent;
import cn.mirero.app.gw.push.PushManager;
import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshBase;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import cn.mirero.app.gw.view.office.home.adapter.IndexHomeComparator;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

/**
 * @ClassName: NoticeFragment
 * @Description:OA展厅 --- 公告
 */
public class NoticeFragment extends BaseNoBottomFragment implements KeyDownListener {

    private static final String TAG = "NoticeFragment";
    TextView allTv;
    View allUnderline;
    TextView traceTv;
    View traceUnderline;
    LinearLayout tabAll;
    LinearLayout tabTrace;
    TextView cultureTv;
    LinearLayout tabCulture;
    View cultureUnderline;
    ListView noticeShowcaseLv;
    private View contentContainer;
    private View resetIconContainner;
    private PullToRefreshListView mPullRefreshListView;
    private View view;
    /**
     * Read directly by NoticeAdapter. Cleared on tab switches, replaced by the response list when
     * start is 1, and appended to on later pages.
     */
    private ArrayList<NoticeBean> currentDataList = new ArrayList<NoticeBean>();
    /**
     * Id returned by the last operator_INFO.request call; each tab click cancels it before sending
     * a new request.
     */
    private int rerequestId = 0;
    /**
     * Page number sent as "start", beginning at 1. Pull-down resets it to 1, pull-up adds one, and
     * an error takes one back off while it is above 1.
     */
    private int start = 1;
    /**
     * Notice category sent as "type" (OfficeHome.VALUE_NOTICE_TYPE_*): 0 for the all tab, 2 for
     * the trace tab, 3 for the culture tab.
     */
    private int type = 0;
    /**
     * Set in initialized from the spLogin "userId" entry (null if absent) and sent as
     * "employeeid".
     */
    private String userIdStr;
    /**
     * Static, so one formatter is shared by all instances; it turns each notice's datetime millis
     * into a yyyy-MM-dd date.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * The adapter reads currentDataList on each call, so assigning that field a new list is picked
     * up on the next notify.
     */
    private NoticeAdapter adapter = new NoticeAdapter();
    /**
     * Passed to the click log; every successful response overwrites it with the server's appcode.
     */
    private String appcode = "LIGHTAPP_1fe8eebdbe094ab2be9060dcbc408923";

    @Override
    protected int layoutId() {
        // The shared head fragment is hidden before the layout is returned; findViews then builds
        // its own head from the root view.
        hiddenHeadFragment();
        return R.layout.fragment_notice;
    }

    @Override
    protected void findViews(View rootView) {
        // The root view is kept so listeners and the adapter can reach a Context from it.
        view = rootView;
        setHeadView(rootView, R.string.titles_notice);
        contentContainer = rootView.findViewById(R.id.contant_plane);
        resetIconContainner = rootView.findViewById(R.id.reset_info);
        tabAll = (LinearLayout) rootView.findViewById(R.id.tab_all);
        tabTrace = (LinearLayout) rootView.findViewById(R.id.tab_trace);
        tabCulture = (LinearLayout) rootView.findViewById(R.id.tab_culture);
        allTv = (TextView) rootView.findViewById(R.id.tab_all_tv);
        traceTv = (TextView) rootView.findViewById(R.id.tab_trace_tv);
        cultureTv = (TextView) rootView.findViewById(R.id.tab_culture_tv);
        allUnderline = rootView.findViewById(R.id.tab_all_underline);
        traceUnderline = rootView.findViewById(R.id.tab_trace_underline);
        cultureUnderline = rootView.findViewById(R.id.tab_culture_underline);
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.oa_list_info);
        //获取listview
        noticeShowcaseLv = mPullRefreshListView.getRefreshableView();
        /**
         * 为listView设置适配器
         * */
        noticeShowcaseLv.setAdapter(adapter);
        //默认显示全部公告
        allUnderline.setVisibility(View.VISIBLE);
        traceUnderline.setVisibility(View.INVISIBLE);
        cultureUnderline.setVisibility(View.INVISIBLE);
        //应用场景： 上拉 或者  下拉刷新 的时候 的一些设置。
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉刷新时的操作
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label shows when this pull happened, taken from the device clock.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                start = 1;
                // start is reset to 1 first, so onResponse replaces the list rather than
                // appending. No dialog is shown, since the pull header already shows progress.
                requestNoticeList(start, type, false, false);
            }

            // 上拉加载时的操作
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加页码
                start++;
                // The response for this page is appended. If the request fails, onErrorResponse
                // takes start back down, so the next pull asks for the same page again.
                requestNoticeList(start, type, false, false);
            }
        });
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allUnderline.setVisibility(View.VISIBLE);
                traceUnderline.setVisibility(View.INVISIBLE);
                cultureUnderline.setVisibility(View.INVISIBLE);
                allTv.setTextColor(view.getContext().getResources().getColor(R.color.text_click));
                traceTv.setTextColor(view.getContext().getResources().getColor(R.color.text_color));
                cultureTv.setTextColor(view.getContext().getResources().getColor(R.color.text_color));
                // Category 0. The list is cleared and the adapter notified at once, so rows from
                // the previous tab vanish before the new data arrives. The last request is
                // cancelled through operator_INFO, and page 1 is then requested with useCache
                // true.
                type = 0;
                currentDataList.clear();//清空数据
                adapter.notifyDataSetChanged();
                loading.show();
                operator_INFO.cancelRequest(rerequestId);
                start = 1;
                // Tab switches show the dialog themselves and pass useCache true, unlike pull
                // refresh and the retry view, which pass false.
                requestNoticeList(start, type, false, true);
            }
        });
        tabTrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allUnderline.setVisibility(View.INVISIBLE);
                cultureUnderline.setVisibility(View.INVISIBLE);
                traceUnderline.setVisibility(View.VISIBLE);
                traceTv.setTextColor(view.getContext().getResources().getColor(R.color.text_click));
                allTv.setTextColor(view.getContext().getResources().getColor(R.color.text_color));
                cultureTv.setTextColor(view.getContext().getResources().getColor(R.color.text_color));
                // Category 2; the same clear, cancel and request-page-1 sequence as the all tab.
                type = 2;
                currentDataList.clear();//清空数据
                adapter.notifyDataSetChanged();
                loading.show();
                operator_INFO.cancelRequest(rerequestId);
                start = 1;
                requestNoticeList(start, type, false, true);
            }
        });
        tabCulture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allUnderline.setVisibility(View.INVISIBLE);
                traceUnderline.setVisibility(View.INVISIBLE);
                cultureUnderline.setVisibility(View.VISIBLE);
                cultureTv.setTextColor(view.getContext().getResources().getColor(R.color.text_click));
                traceTv.setTextColor(view.getContext().getResources().getColor(R.color.text_color));
                allTv.setTextColor(view.getContext().getResources().getColor(R.color.text_color));
                // Category 3; the same clear, cancel and request-page-1 sequence as the other
                // tabs.
                type = 3;
                currentDataList.clear();//清空数据
                adapter.notifyDataSetChanged();
                loading.show();
                operator_INFO.cancelRequest(rerequestId);
                start = 1;
                requestNoticeList(start, type, false, true);
            }
        });
        noticeShowcaseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Clicks at positions past the loaded rows are ignored. The notice is marked read
                // only in the local list, and the refresh hides its new badge.
                if (position < currentDataList.size()) {
                    currentDataList.get(position).setIsread(1);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(view.getContext(), BrowserActivity.class);

                    String url = currentDataList.get(position).getUrl();

                    // The notice's url goes to BrowserActivity under the "url" extra.
                    intent.putExtra("url", url);
                    startActivity(intent);

                    // 日志统计
                    SystemLog.addLog()
                            .setModel("公告")
                            .setActionUrl("wdappoa://oaannouncement")
                            .setAppCode(appcode)
                            .commit(getActivity());
                }
            }
        });
        resetIconContainner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry keeps the current page and category, shows the loading dialog and skips
                // the cache.
                requestNoticeList(start, type, true, false);
            }
        });
    }

    @Override
    protected void initialized() {
        // When the activity was started from a notification, one event is taken from PushManager's
        // queue for that dispatch id and routed by its type. A missing id (-1) logs an error and
        // returns early, so userIdStr stays unset and no initial request is sent.
        final Activity activity = getActivity();
        Intent it = activity.getIntent();
        if (it != null && it.getBooleanExtra("isLauchedByNotification", false)) {
            int dispatId = it.getIntExtra("dispatch_id", -1);
            if (dispatId == -1) {
                LogUtil.e(TAG, "dispatchId is error");
                return;
            } else {
                PushManager dispatMgr = PushManager.getInstance();
                LinkedList<PushEvent> arrEvent = dispatMgr.getDispatchQueue(dispatId);
                if (arrEvent != null) {
                    // poll removes the head event, so it is handled only once; an Activity target
                    // gets the same notification flag and dispatch id passed on.
                    PushEvent event = arrEvent.poll();
                    if (event != null) {
                        // 1: Activity, 2: Fragment, 0: 网页
                        if (event.getType() == 1) {
                            Intent target = new Intent(activity, event.getTarget());
                            target.putExtra("isLauchedByNotification", true);
                            target.putExtra("dispatch_id", dispatId);
                            startActivity(target);
                        } else if (event.getType() == 2) {
                            Class<?> fragmentClz = event.getTarget();
                            Fragment fragment = null;
                            try {
                                // newInstance needs a public no-arg constructor. Any failure is
                                // only printed and leaves fragment null, so nothing is replaced.
                                fragment = (Fragment)fragmentClz.newInstance();
                            } catch (Fragment.InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (java.lang.InstantiationException e) {
                                e.printStackTrace();
                            }
                            if (fragment != null) {
                                replaceView(fragment);
                            }
                        } else if (event.getType() == 0) {
                            String url = event.getUrl();
                            Intent oaBrowserIntent = new Intent(activity, BrowserActivity.class);
                            oaBrowserIntent.putExtra("url", url);
                            startActivity(oaBrowserIntent);
                        }
                    }
                }
            }
        }
        //获取用户ID
        userIdStr = ((OaApplication) activity.getApplication()).spLogin.getString("userId", null);

        //发送请求获取数据
        requestNoticeList(start, type, true, false);
    }

    /**
     * 网络请求 获取公告列表
     *
     * @param startNum
     * @param infoType
     * @param showLoadingDialog
     * @param useCache
     */
    private void requestNoticeList(int startNum, int infoType, boolean showLoadingDialog, boolean useCache) {

        // The operator is fetched from the application on every call and stored in operator_INFO,
        // which the tab clicks later use to cancel.
        OaApplication app = (OaApplication) view.getContext().getApplicationContext();
        operator_INFO = app.getRequestOperator();

        OaRequestParams params = new OaRequestParams(getActivity());
        params.addParam("employeeid", userIdStr);
        // Ten rows per page. start goes up by one per pull-up while num stays 10, so it acts as a
        // page index, not an item offset.
        params.addParam("num", 10);
        params.addParam("start", startNum);
        params.addParam("type", infoType);
        params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
        // The same params are used twice: encoded into the query string here and also passed to
        // OaRequest.
        String url_OA = OARequestConst.OfficeHome.NOTICE_URL + "?" + params.getStringParams();

        OaRequest<NoticeResultBean> request = new OaRequest<NoticeResultBean>(Request.Method.GET, params, url_OA,
                                                                              new Response.Listener<NoticeResultBean>() {
                                                                                  @Override
                                                                                  public void onResponse(
                                                                                          NoticeResultBean response) {
                                                                                      // Any response ends both the dialog and the pull
                                                                                      // animation, whatever its status.
                                                                                      loading.dismiss();
                                                                                      mPullRefreshListView.onRefreshComplete();
                                                                                      if (response != null && response.getStatus() == 0) {
                                                                                          // Status 0 means success; the appcode it carries is
                                                                                          // kept for click logging.
                                                                                          appcode = response.getAppcode();
                                                                                          ArrayList<NoticeBean> respDataList = response
                                                                                                  .getData();
                                                                                          if (respDataList != null && respDataList
                                                                                                  .size() > 0) {
                                                                                              resetIconContainner.setVisibility(View.GONE);
                                                                                              contentContainer.setVisibility(View.VISIBLE);
                                                                                              // Each page is sorted with the notice comparator on
                                                                                              // its own, so appended pages are not re-sorted
                                                                                              // together with earlier rows.
                                                                                              Collections.sort(respDataList,
                                                                                                               IndexHomeComparator.getNoticeComparator());
                                                                                              // This checks the field start at response time, not
                                                                                              // the startNum sent. E.g. after two pull-ups start
                                                                                              // is 3 and the page is appended; after pull-down or
                                                                                              // a tab switch it is 1 and the response list itself
                                                                                              // becomes currentDataList.
                                                                                              if (start > 1) {
                                                                                                  currentDataList.addAll(respDataList);
                                                                                              } else {
                                                                                                  currentDataList = respDataList;
                                                                                              }
                                                                                              adapter.notifyDataSetInvalidated();
                                                                                          } else if (respDataList == null || respDataList.size() == 0) {
                                                                                              adapter.notifyDataSetInvalidated();
                                                                                          }
                                                                                      } else if (response != null && response.getStatus() == -99) {

                                                                                          // Status -99 clears the "autoLogout" flag and opens
                                                                                          // LogoutActivity with flag 5 in a new task.
                                                                                          SharedPreferences.Editor editor = OaApplication.getInstance().spAotuLogout.edit();
                                                                                          editor.putBoolean("autoLogout", false);
                                                                                          editor.commit();

                                                                                          Intent it = new Intent(getActivity(), LogoutActivity.class);
                                                                                          it.putExtra("flag", 5);
                                                                                          it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                          startActivity(it);

                                                                                      } else {
                                                                                          // Any other status shows the retry view only when
                                                                                          // nothing is loaded; rows already shown are kept.
                                                                                          if (currentDataList.size() == 0) {
                                                                                              resetIconContainner.setVisibility(View.VISIBLE);
                                                                                              contentContainer.setVisibility(View.GONE);
                                                                                          }
                                                                                      }
                                                                                  }
                                                                              }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the pull animation and dialog end, the page is rolled back, the retry
                // view shows if the list is empty, and a timeout toast is shown.
                mPullRefreshListView.onRefreshComplete();
                loading.dismiss();
                if (start > 1) {
                    start--;
                }
                if (currentDataList.size() == 0) {
                    resetIconContainner.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                }

                NotifyUtil.getInstance(getActivity()).showToast(R.string.tips_load_time_out);
            }
        },
                                                                              NoticeResultBean.class, getActivity());

        // The dialog is shown here only on request; tab clicks pass false because they have
        // already called loading.show().
        if (showLoadingDialog) {
            loading.show();
        }

        // The returned id is stored so the next tab switch can cancel this request.
        rerequestId = operator_INFO.request(request, useCache);
    }

    /**
     * Draws currentDataList without a view holder, so the child views are looked up again each
     * time a row is bound.
     */
    private class NoticeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return currentDataList == null ? 0 : currentDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(view.getContext())
                        .inflate(R.layout.layout_oa_home_notice_body_item, null);
            }
            TextView body = (TextView) convertView.findViewById(R.id.title_panel);
            TextView time = (TextView) convertView.findViewById(R.id.main_item_time);
            TextView from = (TextView) convertView.findViewById(R.id.main_item_form);
            ImageView infoNew = (ImageView) convertView.findViewById(R.id.info_new);
            // isread 0 shows the new badge; any other value hides it.
            if (currentDataList.get(position).getIsread() != 0) {
                infoNew.setVisibility(View.INVISIBLE);
            } else {
                infoNew.setVisibility(View.VISIBLE);
            }
            body.setText(currentDataList.get(position).getDocsubject());
            from.setText(currentDataList.get(position).getSource());
            long lTime = currentDataList.get(position).getDatetime();
            // datetime is taken as epoch millis and shown as a yyyy-MM-dd date using the shared
            // static formatter.
            time.setText(formatter.format(lTime));
            return convertView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event, whatever its code, sends the view back and returns true, so the event
        // is consumed.
        super.viewToBack();
        return true;
    }

    @Override
    public void onDestroyView() {
        // The host activity is cast to OfficeFragmentActivity to unregister the key listener; the
        // cast is skipped only when the fragment is already detached.
        if (getActivity() != null) {
            ((OfficeFragmentActivity) getActivity()).unRegistKeyListener();
        }
        super.onDestroyView();
    }

}
