/*
 * Settings screen that lists items from a string array and shows the installed version name. A tap
 * is routed by list position to a feedback screen, an update check, a cache-clear flag or a
 * home-style screen. The update check posts the current version to the server, and this fragment
 * receives both the success and the error callback. A successful check may show a dialog whose
 * buttons call back into onClick here. onClick then reads the URL stored on that dialog and passes
 * it to the APK downloader created in initialized(), so it relies on onResponse having stored the
 * dialog first.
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

public class SettingsView extends HomeBaseFragment implements AdapterView.OnItemClickListener,Response.Listener<CheckUpdateBean>, Response.ErrorListener ,View.OnClickListener {


    private ListView listView;
    private TextView setting_versionCode;
    private DialogUtilsT DownloadDialog;
    private TextView download_text;
    private ProgressBar download_progress;
    /**
     * List positions matched in onItemClick; any other position, such as 3 or 4, falls to the
     * default branch and does nothing.
     */
    private final int FEEDBACK=0;
    private final int CHECK_UPDATE_POSITION=1;
    private final int CLEAR_CACHER=2;
    /**
     * Value of getIfupdate() that means a newer build is available.
     */
    private final int FLAG_NEED_UPDATE = 1;
    private final int SETTINGS_HOME_STYLE=5;
    private UpdateAPKUtils apkUtils;
    private DialogUtilsT dialogUtilsT;

    @Override
    protected void setTitleFragment(HeadFragment titleFragment, View.OnClickListener callback) {
        titleFragment.setTitle(titleFragment.default_left_icon, R.string.titles_settings,
                8, callback);
    }


    @Override
    protected int layoutId() {
        return R.layout.group_settings;
    }


    @Override
    protected void findViews(View view) {
        listView=(ListView)view.findViewById(R.id.settings_listview);
        setting_versionCode=(TextView)view.findViewById(R.id.setting_versionCode);
        // If the package lookup fails, only the stack trace is printed and the label keeps its
        // layout text.
        PackageManager packageManager = getActivity().getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),0);
            String version = packInfo.versionName;
            setting_versionCode.setText("当前版本号："+"示例企业V"+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initialized() {
        OaApplication application=(OaApplication)getActivity().getApplication();
        // Item labels come from the settings_home_arrays resource, so the position constants above
        // index into that array's order.
        SettingsListAdapter settingsListAdapter=new SettingsListAdapter(application,getActivity(),getResources().getStringArray(R.array.settings_home_arrays));
        listView.setAdapter(settingsListAdapter);
        listView.setOnItemClickListener(this);
        // The downloader is created here, before any click can reach onClick and start a download.
        apkUtils = new UpdateAPKUtils(getActivity(), application, false);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        switch (position) {
            case FEEDBACK:
                replaceViewToStack(new FeedbackView());
                break;
            case CHECK_UPDATE_POSITION:
                // Shown before the request is sent; both onResponse and onErrorResponse dismiss
                // it.
                loading.show();
                OaRequestParams param=new OaRequestParams();
                // Sends the version name with devtype 1 and release 2; the reply is parsed into
                // CheckUpdateBean.
                param.addParam("appversion", DeviceUtil.getInstance(getActivity()).getVersionName());
                param.addParam("devtype", 1);
                param.addParam("release", 2);
                OaRequest<CheckUpdateBean> params=new OaRequest<CheckUpdateBean>(Request.Method.POST,param,OARequestConst.Update.CHECK_UPDATE_URL,
                        this, this, CheckUpdateBean.class);
                operator.request(params);
                break;
            case CLEAR_CACHER:
                // Nothing is deleted here: only a clear_cache=true flag is written to the private
                // "browser" preferences, and commit() writes it synchronously before the toast
                // appears.
                SharedPreferences browserSharedPreferences = this.getActivity().getSharedPreferences("browser",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = browserSharedPreferences.edit();
                editor.putBoolean("clear_cache", true);
                editor.commit();
                NotifyUtil.getInstance(getActivity()).showToast("已经清空缓存");
                break;
            case SETTINGS_HOME_STYLE:
                replaceViewToStack(new SettingsHomeStyle());
                break;
            default:
                break;

        }
        
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        loading.dismiss();
        NotifyUtil.getInstance(getActivity()).showToast(R.string.tips_load_time_out);
    }
    @Override
    public void onResponse(CheckUpdateBean checkUpdateBean) {
        // Dismissed only if still showing.
        if (loading.isShowing()) {
            loading.dismiss();
        }
        if (checkUpdateBean!=null) {
            // Status 0 means the check succeeded; any other status shows the server's msg as a
            // toast.
            if (checkUpdateBean.getStatus()== 0) {
                //判断数据返回的标记 是否有更新
                int ifupdate=checkUpdateBean.getIfupdate();
                if (ifupdate==FLAG_NEED_UPDATE) {
                    // The URL is lowercased before the check, so ".../app.APK" is accepted, while
                    // a URL with no ".apk" only shows an error toast.
                    if (checkUpdateBean.getUrl().toLowerCase().contains(".apk")) {
                        // Passing this as the listener routes the dialog's sure and cancel buttons
                        // to onClick, and the URL is kept on the dialog for that call.
                        dialogUtilsT=alertDialog("有新版本更新", "更新", "取消", this);
                        dialogUtilsT.setUrl(checkUpdateBean.getUrl());
                        dialogUtilsT.showDiaLog();
                    }else {
                        NotifyUtil.getInstance(getActivity()).showToast("下载地址错误，请重试");
                    }
                }else {
                    NotifyUtil.getInstance(getActivity()).showToast(R.string.version_is_newest);
                }
            }else {
                //信息更新失败
                NotifyUtil.getInstance(getActivity()).showToast(checkUpdateBean.getMsg());
            }
        }else {
            NotifyUtil.getInstance(getActivity()).showToast(R.string.tips_load_time_out);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sure:
            //下载apk
            dialogUtilsT.dismissDialog();
            apkUtils.downLoad(dialogUtilsT.getUrl());
            break;
        case R.id.cancel:
            //如果dialog显示 消失
            if (dialogUtilsT.isShowDialog()) {
                dialogUtilsT.dismissDialog();
            }
            break;
        default:
                    break;
        }
    }


}
