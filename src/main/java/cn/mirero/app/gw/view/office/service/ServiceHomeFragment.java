package cn.mirero.app.gw.view.office.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.containner.ContainnerActionManager;
import cn.mirero.app.gw.common.containner.ContainnerResultBean;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;
import cn.mirero.app.gw.common.util.AppUtil;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.push.PushEvent;
import cn.mirero.app.gw.push.PushManager;
import cn.mirero.app.gw.view.framework.office.BaseTabBottomFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.widget.BaseDialog;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshBase;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import cn.mirero.app.gw.view.office.service.adapter.ServiceAdapter;
import cn.mirero.app.gw.view.office.service.adapter.ServiceGrideAdapter;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class ServiceHomeFragment extends BaseTabBottomFragment implements ServiceGrideAdapter.MyOnClickCallBack, ServiceAdapter.MyAdapterCallBack {
    private final static String TAG = "ServiceHomeFragment";
    private OaApplication app;
    private Context context;
    private String userId;
    private String mLoginId;

    private final static int UI_HANDLER_REFRESH = 0;
    private final static int UI_HANDLER_ERROR = 1;
    private Handler uiHandler;
    private PullToRefreshListView lv;
    private ServiceAdapter adapter;
    private ServiceGrideAdapter grideAdapter;

    /**
     * 0 shows the list adapter and 1 the grid adapter. The header icon toggles it, and every
     * branch that reads it falls back to the list for any value other than 1.
     */
    private int headRightIconMark = 0;
    private ListView mListView;
    private LinearLayout refreshDataView;
    private ContainnerResultBean bean = null;
    /**
     * True only while the last response held at least one entry. All click callbacks are ignored
     * otherwise, so itemOnclickMethod never runs without data in bean.
     */
    private boolean showDateView = false;

    @Override
    protected int layoutId() {
        // The head fragment is hidden before the layout id is returned.
        hiddenHeadFragment();
        return R.layout.fragment_service_home;
    }

    @Override
    protected void findViews(View view) {
        super.findHeadViews(view);
        context = getActivity();
        lv = (PullToRefreshListView) view.findViewById(R.id.content_lv);
        // Only pull-down refresh is allowed. Its listener is set in onDataReady once data is
        // shown.
        lv.setOnPullEventListener(null);
        lv.setBackgroundColor(getResources().getColor(R.color.Gray));
        lv.setMode(cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListView = lv.getRefreshableView();
        refreshDataView = (LinearLayout) view.findViewById(R.id.reset_info);
        //默认隐藏错误显示视图
        refreshDataView.setVisibility(View.GONE);
        // Tapping the error view reloads without the cache and shows the loading dialog.
        refreshDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(false, true);
            }
        });
        view.findViewById(R.id.head_right_iv_home).setVisibility(View.VISIBLE);
        final ImageView headRightIcon = (ImageView) view.findViewById(R.id.head_right_iv_home_news);
        headRightIcon.setBackgroundResource(R.drawable.icon_nine_grid);
        // Each tap swaps mode and icon together, then reloads from the cache with the new adapter.
        headRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (headRightIconMark) {
                    case 0: {
                        headRightIconMark = 1;
                        headRightIcon.setBackgroundResource(R.drawable.icon_mobile_news);
                        requestData(true, false);
                        break;
                    }
                    case 1: {
                        headRightIconMark = 0;
                        headRightIcon.setBackgroundResource(R.drawable.icon_nine_grid);
                        requestData(true, false);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initialized() {
        mLoginId = OaApplication.getInstance().spLogin.getString("lastuser", "");
        // The handler is created before any request so that the response callbacks always have a
        // target.
        uiHandler = new UiHandler(this);
        app = OaApplication.getInstance();
        // Both adapters start without data and are filled in onDataReady.
        adapter = new ServiceAdapter(context, null, this);
        adapter.setClickListCallBack(this);
        grideAdapter = new ServiceGrideAdapter(context, null, this);
        grideAdapter.setClickCallBack(this);
        // The push jump is handled before the first data request.
        checkPushJumping();

        initArgs();
        requestData(true, false);
        requestFlag(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.setTilte(getString(R.string.service_title));
    }

    /**
     * 告知底层不设置标题，标题内容由每个Fragemnt提供
     */
    @Override
    protected void setTitleFragment(HeadFragment head, View.OnClickListener dedaultLeftListener) {

    }


    /**
     * The loading dialog is dismissed on stop so that it is not left on screen.
     */
    @Override
    public void onStop() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        super.onStop();
    }

    /**
     * Holds the fragment weakly so that queued messages don't keep it alive. Messages that arrive
     * after it is collected are dropped.
     */
    private static class UiHandler extends Handler {
        private WeakReference<ServiceHomeFragment> wf;

        public UiHandler(ServiceHomeFragment fragment) {
            wf = new WeakReference<ServiceHomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ServiceHomeFragment fragment = wf.get();
            if (fragment != null) {
                if (msg.what == UI_HANDLER_REFRESH) {
                    fragment.onDataReady(msg);
                } else if (msg.what == UI_HANDLER_ERROR) {
                    fragment.onDataError(msg);
                }
            }
        }
    }

    //处理推送跳转
    private void checkPushJumping() {
        // Any exception here, including a null activity, is caught and only printed, so startup
        // continues.
        try {
            Activity activity = getActivity();
            Intent it = activity.getIntent();
            if (it != null && it.getBooleanExtra("isLauchedByNotification", false)) {
                // -1 means the extra is missing, and no queue is looked up.
                int dispatId = it.getIntExtra("dispatch_id", -1);
                if (dispatId == -1) {
                    LogUtil.e(TAG, "dispatchId is error");
                    return;
                }

                PushManager pushMgr = PushManager.getInstance();
                LinkedList<PushEvent> eventQueue = pushMgr.getDispatchQueue(dispatId);
                if (eventQueue != null) {
                    // Only the head event is taken off the queue. Later events stay queued under
                    // the same dispatch id.
                    PushEvent event = eventQueue.poll();//只处理第一个
                    if (event != null) {
                        // 1: activity, 2: fragment, 0: web page
                        if (event.getType() == 1) {
                            Intent target = new Intent(activity, event.getTarget());
                            // The notification flag and the dispatch id are passed on to the
                            // started activity.
                            target.putExtra("isLauchedByNotification", true);
                            target.putExtra("dispatch_id", dispatId);
                            startActivity(target);
                        } else if (event.getType() == 2) {
                            Class<?> fragmentClz = event.getTarget();
                            Fragment fragment = null;
                            try {
                                // This needs a public no-argument constructor. On failure the
                                // fragment stays null and the view is not replaced.
                                fragment = (Fragment) fragmentClz.newInstance();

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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initArgs() {
        try {
            OaApplication app = (OaApplication) getActivity().getApplication();
            // userId stays null when no "userId" is stored, and it is sent as is in the request
            // params.
            userId = app.spLogin.getString("userId", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * useCache lets cached data answer. showLoadingView is true only for the reload from the error
     * view.
     */
    private void requestData(boolean useCache, boolean showLoadingView) {
        try {
            if (showLoadingView) {
                loading.show();
            }

            OaRequestParams params = new OaRequestParams(getActivity());
            params.addParam("employeeid", userId);
            params.addParam("containercode", "SERVICE");
            params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
                    OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
            String url = OARequestConst.OfficeService.SERVICE_LIST_URL;
            // The same params go into the query string and into the request object.
            url += "?" + params.getStringParams();
            System.out.println("-----------ServiceHomeFragment>>>>>>>>>>>" + url);
            OaRequest<ContainnerResultBean> request = new OaRequest<ContainnerResultBean>(
                    Request.Method.GET, params, url, new Response.Listener<ContainnerResultBean>() {
                @Override
                public void onResponse(ContainnerResultBean response) {
                    // Results are posted through uiHandler so that onDataReady and onDataError run
                    // on the thread whose looper uiHandler was created on.
                    Message msg = Message.obtain(uiHandler, UI_HANDLER_REFRESH);
                    msg.obj = response;
                    uiHandler.sendMessage(msg);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message msg = Message.obtain(uiHandler, UI_HANDLER_ERROR);
                    //显示错误显示视图
                    refreshDataView.setVisibility(View.VISIBLE);
                    msg.obj = error.getMessage();
                    uiHandler.sendMessage(msg);
                }
            }, ContainnerResultBean.class, getActivity());
            operator.request(request, useCache, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestFlag(boolean useCache) {
        try {
            OaRequestParams params = new OaRequestParams(getActivity());
            params.addParam("employeeid", userId);
            params.addParam("containercode", "SERVICE");
            String url = OARequestConst.OfficeHome.SYNCHRONIZE_COUNT;
            url += "?" + params.getStringParams();
            OaRequest<ContainnerResultBean> request = new OaRequest<ContainnerResultBean>(
                    Request.Method.GET, params, url, new Response.Listener<ContainnerResultBean>() {
                @Override
                public void onResponse(ContainnerResultBean response) {


                    // Counts go only to the adapter for the current mode. The other adapter keeps
                    // its old counts until it is shown and refreshed.
                    if (response != null) {
                        switch (headRightIconMark) {
                            case 0: {
                                if (adapter != null) {
                                    adapter.updateCount(response);
                                    LogUtil.i(TAG, "gengxin");
                                }
                                break;
                            }
                            case 1: {
                                if (grideAdapter != null) {
                                    grideAdapter.updateCount(response);
                                    LogUtil.i(TAG, "gengxin");
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // The bottom tab's red dot is shown only when the summed count is above
                        // zero, and hidden otherwise.
                        int count = calcServiceCount(response.getData());

                        if (count > 0) {
                            BottomFragment.service_rdb.showRedSign();
                        } else {
                            BottomFragment.service_rdb.hiddenRedSign();
                        }
                    }

                }

                // Adds up the unread counts of entries that have a non-empty app code and whose
                // spService flag is true. Codes with no stored flag count, because the default is
                // true. Empty or non-digit counts are skipped. For example, counts "3", "", "x"
                // and "2" on enabled codes give 5.
                private int calcServiceCount(ArrayList<ContainnerItemBean> resultList) {
                    int totalCount = 0;
                    if (resultList != null && resultList.size() != 0) {
                        for (ContainnerItemBean itemBean : resultList) {
                            String appCode = itemBean.getAppcode();
                            if (!TextUtils.isEmpty(appCode) && app.spService.getBoolean(appCode, true)) {
                                if (!TextUtils.isEmpty(itemBean.getCount())) {
                                    if (TextUtils.isDigitsOnly(itemBean.getCount())) {
                                        totalCount += Integer.parseInt(itemBean.getCount().trim());
                                    }
                                }
                            }
                        }
                    } else {
                        totalCount = 0;
                    }

                    return totalCount;
                }
            }, new Response.ErrorListener() {
                // Errors are ignored, so the counts and the red dot keep their last state.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, ContainnerResultBean.class, getActivity());
            operator.request(request, useCache, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDataError(Message msg) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // The timeout toast is skipped for user ids starting with "v_" in any case.
        if (userId == null || !userId.toLowerCase().startsWith("v_")) {
            NotifyUtil.getInstance(context).showToast(R.string.tips_time_out);
        }
        //刷新失败，不显示listView 视图
        lv.setVisibility(View.GONE);
        lv.onRefreshComplete();
    }

    @SuppressWarnings("unchecked")
    private void onDataReady(Message msg) {
        bean = (ContainnerResultBean) msg.obj;
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        lv.onRefreshComplete();
        // This is reset before the checks, so a null or empty response also turns off item clicks
        // and long presses.
        showDateView = false;
        if (bean != null) {
            if (bean.getData() != null && bean.getData().size() != 0) {
                refreshDataView.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                showDateView = true;
            } else {
                refreshDataView.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }
        } else {
            refreshDataView.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
        if (showDateView) {
            // The pull-down listener is attached only after data is shown. A pull refetches both
            // the list and the counts without the cache.
            lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    requestData(false, false);
                    requestFlag(false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

            });
            // Any mode other than 1 uses the list adapter.
            switch (headRightIconMark) {
                case 1: {
                    grideAdapter.update(bean);
                    lv.setAdapter(grideAdapter);
                    break;
                }
                default:
                    adapter.update(bean);
                    lv.setAdapter(adapter);
                    break;
            }
        }
    }

    private void dealServiceCode(final int position) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ContainnerResultBean resultBean = null;
            switch (headRightIconMark) {
                case 1: {
                    resultBean = grideAdapter.getBean();
                    break;
                }
                default:
                    resultBean = adapter.getBean();
                    break;
            }
            final ArrayList<ContainnerResultBean.ContainnerItemBean> containnerList = resultBean.getData();
            // Pinning is offered only when there are at least two entries. An empty or one-entry
            // list ignores the long press.
            if (containnerList != null && containnerList.size() != 0 && containnerList.size() != 1) {
                ContainnerItemBean itemBean = containnerList.get(position);
                // Pinned entries are kept per login as one comma-separated string of app codes
                // under "service_app_top" plus the login id. Whether the entry is already in it
                // decides between unpinning and pinning.
                String servieAppCode = OaApplication.getInstance().spOAService.getString("service_app_top" + mLoginId, "");
                if (("," + servieAppCode + ",").indexOf("," + itemBean.getAppcode() + ",") != -1) {
                    removetopServiceApp(position, containnerList);
                } else {
                    dealServiceAppToTop(position, containnerList);
                }
            }
        }
    }

    private void removetopServiceApp(final int position, final ArrayList<ContainnerItemBean> containnerList) {
        chooseDialog(String.format(
                getString(R.string.list_reset_order),
                getString(R.string.service_no_title)),
                new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                    @Override
                    public void onClick() {
                        boolean isFlag = true;
                        StringBuffer sbf = new StringBuffer();
                        ContainnerResultBean.ContainnerItemBean itemBean = containnerList.get(position);
                        String servieAppCode = OaApplication.getInstance().spOAService.getString("service_app_top" + mLoginId, "");
                        if (!TextUtils.isEmpty(servieAppCode)) {
                            String[] array = servieAppCode.split(",");
                            if (array != null && array.length > 0) {
                                for (int i = 0; i < array.length; i++) {
                                    if (array[i].equals(itemBean.getAppcode())) {
                                        isFlag = false;
                                    } else {
                                        sbf.append(array[i]);
                                        if (i != array.length - 1) {
                                            sbf.append(",");
                                        }
                                        isFlag = false;
                                    }
                                }
                            }
                        }
                        // isFlag stays true only when nothing is stored under the key, and then
                        // the entry is pinned instead of unpinned. Any non-empty stored string
                        // sets it to false, and the filtered list is saved.
                        if (isFlag) {
                            dealServiceAppToTop(position, containnerList);
                        } else {
                            OaApplication.getInstance().spOAService.edit().putString("service_app_top" + mLoginId, sbf.toString()).commit();
                            requestData(true, false);
                        }
                    }
                });
    }

    private void dealServiceAppToTop(final int position, final ArrayList<ContainnerResultBean.ContainnerItemBean> containnerList) {
        chooseDialog(String.format(
                getString(R.string.list_setup_to_top),
                getString(R.string.service_no_title)),
                new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                    @Override
                    public void onClick() {
                        if (adapter.getBean() != null) {
                            String servieAppCode = OaApplication.getInstance().spOAService.getString("service_app_top" + mLoginId, "");
                            StringBuffer sbf = new StringBuffer();
                            ContainnerResultBean.ContainnerItemBean itemBean = containnerList.get(position);
                            if (itemBean != null) {
                                // A newly pinned code goes in front of the earlier ones. For
                                // example, stored "b,c" with "a" pinned gives "a,b,c".
                                sbf.append(itemBean.getAppcode());
                                if (!TextUtils.isEmpty(servieAppCode)) {
                                    sbf.append(",").append(servieAppCode);
                                }
                                OaApplication.getInstance().spOAService.edit().putString("service_app_top" + mLoginId, sbf.toString()).commit();
                                requestData(true, false);
                            }
                        }
                        // The dialog is dismissed even when nothing was written.
                        NotifyUtil.getInstance(getActivity()).dismissDialog();
                    }
                });
    }

    @Override
    public void OnClickAdapterCallBack(int position) {
        if (showDateView) {
            itemOnclickMethod(position);
        }
    }

    @Override
    public void OnClickLongAdapterCallBack(int position) {
        if (showDateView) {
            dealServiceCode(position);
        }

    }

    @Override
    public void OnClickCallBack(int position) {
        if (showDateView) {
            itemOnclickMethod(position);
        }
    }

    @Override
    public void OnClickLongCallBack(int position) {
        if (showDateView) {
            dealServiceCode(position);
        }
    }

    private void itemOnclickMethod(int position) {
        // Positions at or beyond the current data size are ignored.
        if (position < bean.getData().size()) {
            ContainnerResultBean.ContainnerItemBean itemBean = bean.getData().get(position);
            int appType = itemBean.getAppType();
            String appUrl = itemBean.getAppUrl();
            System.out.println("------------ServiceHomeFragment>>>>>>>>>>>>appType>" + appType);
            System.out.println("------------ServiceHomeFragment>>>>>>>>>>>>appUrl>" + appUrl);
            ContainnerActionManager mgr = ContainnerActionManager.getInstance();

            // appType 1 opens an internal fragment or activity resolved from appUrl. Type 2 opens
            // a web page in BrowserActivity, except the meeting page. Type 3 starts another app.
            // Type 4 opens appUrl in the system viewer. Other types do nothing.
            switch (appType) {
                case ContainnerItemBean.APP_TYPE_NATIVE: {
                    int targetType = mgr.getActionTarget(appUrl);
                    // 0: fragment, 1: activity
                    if (targetType == ContainnerActionManager.ACTION_TARGET_FRAGMENT) {
                        Fragment fragment = mgr.getFragmentFromAction(appUrl, itemBean);
                        if (fragment != null) {
                            replaceViewToStack(fragment);
                        }

                    } else if (targetType == ContainnerActionManager.ACTION_TARGET_ACTIVITY) {

                        Intent it = mgr.getActivityIntentFromAction(context, appUrl, itemBean);
                        if (it != null) {
                            context.startActivity(it);
                        }

                    } else {
                        NotifyUtil.getInstance(context).showToast("未知的打开方式");
                    }
                    break;
                }
                case ContainnerItemBean.APP_TYPE_WAP: {

                    //wdoapage://MyMeetViewController 我的会议
                    if (appUrl != null && appUrl.equals("wdoapage://MyMeetViewController")) {
                        Intent it = mgr.getActivityIntentFromAction(context, appUrl, itemBean);
                        if (it != null) {
                            context.startActivity(it);
                        }
                    } else {
                        Intent intent = new Intent(context, BrowserActivity.class);
                        intent.putExtra("url", appUrl);
                        context.startActivity(intent);
                    }
                    break;
                }
                case ContainnerItemBean.APP_TYPE_APP: {

                    if (!TextUtils.isEmpty(appUrl)) {
                        String[] msgs = appUrl.split("&");
                        // appUrl must be "package&class", for example "a.b&a.b.Main", and both
                        // parts are trimmed. Any other number of parts is ignored.
                        if (msgs.length == 2) {
                            String pkg = msgs[0].trim();
                            String cls = msgs[1].trim();
                            AppUtil.startApp(context, itemBean.getServiceName(), itemBean.getDownloadUrl(), pkg, cls);
                        }
                    }

                    break;
                }
                case ContainnerItemBean.APP_TYPE_SYS_WAP: {
                    // The system viewer is used only when some app can handle ACTION_VIEW.
                    if (AppUtil.isActionCanBeDealed(context, Intent.ACTION_VIEW)) {
                        Uri uri = Uri.parse(appUrl);
                        Intent sysWap = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(sysWap);
                    }
                    break;
                }
                default:
                    break;
            }
            // The usage log is written for every in-range click, even when nothing was opened.
            SystemLog.addLog().setUserId(userId).setModel("服务").setService(itemBean.getServiceName()).setActionUrl(itemBean.getAppUrl()).setAppCode(itemBean.getAppcode()).commit(getActivity());
        }
    }
}
