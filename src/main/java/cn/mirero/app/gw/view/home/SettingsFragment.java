/*
 * Settings screen of the home section: a list whose taps open the feedback view, start an update
 * check, set a cache-clearing flag, or open the home style picker. The fragment is both the Volley
 * listener for the update check and the click listener for the update dialog. Control goes from
 * onItemClick to onResponse or onErrorResponse, then to onClick. onResponse stores the dialog it
 * shows in dialogUtilsT, with the download URL inside it. onClick reads both back, so it relies on
 * onResponse having built a dialog first, and apkUtils, created in initialized, performs the
 * download.
 */
package cn.mirero.app.gw.view.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.util.DialogUtilsT;
import cn.mirero.app.gw.common.util.UpdateAPKUtils;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.group.CheckUpdateBean;
import cn.mirero.app.gw.view.framework.home.HomeBaseFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.home.adapter.SettingsListAdapter;
import cn.mirero.app.gw.view.util.DeviceUtil;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SettingsFragment extends HomeBaseFragment
        implements AdapterView.OnItemClickListener, Response.Listener<CheckUpdateBean>, Response.ErrorListener,
        View.OnClickListener {

    /**
     * List positions handled in onItemClick; positions not named by these constants, such as 3 and
     * 4, reach the default branch and do nothing.
     */
    private final int FEEDBACK = 0;

    private final int CHECK_UPDATE_POSITION = 1;

    private final int CLEAR_CACHER = 2;

    /**
     * Value of getIfupdate that means a newer package is available; compared in onResponse.
     */
    private final int FLAG_NEED_UPDATE = 1;
    private final int SETTINGS_HOME_STYLE = 5;

    private UpdateAPKUtils apkUtils;

    private ListView listView;

    private DialogUtilsT DownloadDialog;

    private ProgressBar download_progress;

    private TextView download_text, setting_versionCode;

    /**
     * Dialog last shown by onResponse; onClick dismisses it and reads its URL, so it must be set
     * before either dialog button can be clicked.
     */
    private DialogUtilsT dialogUtilsT;

    private boolean clearPattern = false;

    @Override
    protected void setTitleFragment(HeadFragment head_fragment, View.OnClickListener clickListener) {
        head_fragment.setTitle(head_fragment.default_left_icon, // left icon
                R.string.titles_settings, // title
                8, // right icon
                clickListener);
    }

    @Override
    protected int layoutId() {
        return R.layout.group_settings;
    }

    @Override
    protected void findViews(View view) {
        listView = (ListView) view.findViewById(R.id.settings_listview);
        setting_versionCode = (TextView) view.findViewById(R.id.setting_versionCode);

        // 获取包管理器
        PackageManager pm = getActivity().getPackageManager();
        // 获取包信息
        PackageInfo packInfo;
        // Looks up this app's own package to show its versionName; if the lookup fails, only the
        // stack trace is printed and the version text keeps whatever the layout gave it.
        try {
            packInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String version = packInfo.versionName;
            setting_versionCode.setText(getString(R.string.setup_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initialized() {
        OaApplication oaApplication = (OaApplication) getActivity().getApplication();
        listView.setAdapter(new SettingsListAdapter(oaApplication, getActivity(),
                getResources().getStringArray(R.array.settings_home_arrays)));
        listView.setOnItemClickListener(this);
        // Kept for onClick, which passes it the URL from the confirmed dialog.
        apkUtils = new UpdateAPKUtils(getActivity(), oaApplication, false);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The trace enter and exit calls bracket the whole switch, so every tap is recorded,
        // whether handled or not.
        NBSEventTraceEngine.onItemClickEnter(arg1, position, this);// 埋点代码
        switch (position) {
            case FEEDBACK: // 意见反馈
                replaceViewToStack(new FeedbackView());
                SystemLog.addLog().setModel("意见反馈").setAppCode("YOUR_APP_CODE")
                        .setActionUrl("wdappoa://feedback").commit(getActivity());
                break;

            case CHECK_UPDATE_POSITION: // 客户端自动更新
                // The loading indicator stays up until onResponse or onErrorResponse dismisses it;
                // the fragment itself is passed as both the success and error listener of the POST
                // request.
                loading.show();
                OaRequestParams params = new OaRequestParams(getActivity());
                params.addParam("appversion", DeviceUtil.getInstance(getActivity()).getVersionName());
                params.addParam("devtype", 1);
                params.addParam("release", 2);
                params.addParam("appname", "ctx");
                OaRequest<CheckUpdateBean> request =
                        new OaRequest<>(Request.Method.POST, params, OARequestConst.Update.CHECK_UPDATE_URL,
                                this, this, CheckUpdateBean.class, getActivity());
                operator.request(request);
                break;

            case CLEAR_CACHER: // 清空缓存
                SharedPreferences sp = getActivity().getSharedPreferences("browser", Context.MODE_PRIVATE);
                // Only stores a clear_cache flag in the browser preferences and shows the toast at
                // once; the flag is left for whatever reads those preferences to act on.
                sp.edit().putBoolean("clear_cache", true).commit();
                NotifyUtil.getInstance(getActivity()).showToast("已经清空缓存");
                break;
            case SETTINGS_HOME_STYLE: //设置首页样式
                replaceViewToStack(new SettingsHomeStyle());
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onItemClickExit();// 埋点代码
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley failure is reported with the same timeout message.
        loading.dismiss();
        NotifyUtil.getInstance(getActivity()).showToast(R.string.tips_load_time_out);
    }

    @Override
    public void onResponse(CheckUpdateBean response) {

        // Guarded so an indicator that is no longer showing is not dismissed again.
        if (loading.isShowing()) {
            loading.dismiss();
        }

        // Checks run in order: null gives the timeout toast, a nonzero status shows the server
        // message, and ifforce "1" wins over ifupdate. Example: status 0, ifforce "0", ifupdate 1
        // and a URL ending ".APK" lowercase to ".apk", so the cancellable dialog appears; ifupdate
        // 0 gives the newest-version toast.
        if (response != null) {
            // 判断status是否为"0",0表示成功; 非零表示失败
            if (response.getStatus() == 0) {
                // 判断是否需要更新,0表示不更新; 1表示更新
                if (response.getIfforce().equals("1")) {
                    // Forced update: the cancel label is empty, and the URL is not checked for
                    // .apk on this path.
                    dialogUtilsT = alertDialog(getString(R.string.version_update_new_package),
                            getString(R.string.version_update), "", this);
                    dialogUtilsT.setUrl(response.getUrl());
                    dialogUtilsT.showDiaLog();
                } else if (response.getIfupdate() == FLAG_NEED_UPDATE) {

                    //判断客户端下载的升级包是否为.apk文件
                    if (response.getUrl().toLowerCase().contains(".apk")) {
                        // Optional update: same dialog, but with a cancel button labelled
                        // version_cancel.
                        dialogUtilsT = alertDialog(getString(R.string.version_update_new_package),
                                getString(R.string.version_update), getString(R.string.version_cancel),
                                this);
                        dialogUtilsT.setUrl(response.getUrl());
                        dialogUtilsT.showDiaLog();
                    } else {
                        //非法的升级包,请稍后重试
                        NotifyUtil.getInstance(getActivity())
                                .showToast(getString(R.string.version_error_url_try_again));
                    }
                } else {
                    NotifyUtil.getInstance(getActivity()).showToast(R.string.version_is_newest);
                }
            } else {
                // 返回响应数据失败时提示信息
                NotifyUtil.getInstance(getActivity()).showToast(response.getMsg());
            }
        } else {
            NotifyUtil.getInstance(getActivity()).showToast(R.string.tips_load_time_out);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);// 埋点代码
        switch (view.getId()) {
            case R.id.cancel:
                // Cancel only closes the dialog; no download is started.
                if (dialogUtilsT.isShowDialog()) {
                    dialogUtilsT.dismissDialog();
                }
                break;
            case R.id.sure:
                // Dismisses first, then downloads from the URL that onResponse stored in the
                // dialog.
                dialogUtilsT.dismissDialog();
                apkUtils.downLoad(dialogUtilsT.getUrl());
                break;
        }
        NBSEventTraceEngine.onClickEventExit();// 埋点代码
    }

}
