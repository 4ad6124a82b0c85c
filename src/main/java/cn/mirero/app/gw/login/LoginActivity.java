/*
 * Runs the login screen, where a user signs in either with an account name and password or with a
 * drawn pattern, and on success saves the returned session values in shared preferences. Both
 * paths first make sure a vid is known, asking RequestVid for one when it is empty, and then send
 * a POST to the login URL. A status "0" reply wipes the old session before the new values are
 * written. A status "1" reply that carries a URL opens an update dialog instead. The "type" intent
 * extra sets the entry mode, which decides where a successful login goes and what the back key and
 * close button do. onCreate must build the progress dialog first, then the views, then the
 * listeners (which read the extras and can change panel visibility), and only then initData, which
 * depends on the clear_psw flag read in initListener.
 */
package cn.mirero.app.gw.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.util.UpdateAPKUtils;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.home.LoginBean;
import cn.mirero.app.gw.net.util.NetworkUtil;
import cn.mirero.app.gw.push.PullService;
import cn.mirero.app.gw.view.framework.BaseActivity;
import cn.mirero.app.gw.view.framework.home.FriendActivity;
import cn.mirero.app.gw.view.framework.home.RequestVid;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.BaseDialog;
import cn.mirero.app.gw.view.framework.widget.ChooseDialog;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;
import cn.mirero.app.gw.view.framework.widget.TipDialog;
import cn.mirero.app.gw.view.util.BitmapUtil;
import cn.mirero.app.gw.view.util.DeviceUtil;
import cn.mirero.app.gw.view.util.NotifyUtil;
import cn.mirero.app.gw.view.util.ToastUtil;
import cn.mirero.app.gw.view.util.WebViewUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key that initListener reads by the same literal; when it is true, initData empties the
     * password field and unticks the save box.
     */
    public static final String CLEAR_PAW = "clear_psw";

    /**
     * Extra key with the same value as the literal initListener reads to pick the entry mode.
     */
    public static final String EXTRA_TYPE = "type";

    private static final String INTNET_EXTRA_FLAG = "flag";

    private static boolean LOGOUT = true;

    /**
     * Read once in initView from spLogin under "lastuser_password".
     */
    private String PWD;

    /**
     * Last user name from spLogin "lastuser"; it prefills the name label and field, and it is the
     * account passed to the pattern view when verifying or resetting a pattern.
     */
    private String SPName;

    /**
     * Request queue taken from the application object; every login request in this screen goes
     * through its request(...) call.
     */
    protected OaRequestOperator operator = null;

    private EditText username_et, password_et;

    private Button loginBtn;

    private TextView tvFinish, tvFriend, tvName;

    private ImageView mUserAvatarView;

    private TextView mCancel;

    private Context context;

    /**
     * The credentials sent in the latest login request. passWord is also what dealLoginSuccess
     * stores as "User_Pwd", so it must be set before a success callback runs.
     */
    private String userName, passWord;

    /**
     * vid sent with every login request. When it is empty, RequestVid must fetch one first, and
     * the value is then re-read from spLogin.
     */
    private String vId;

    private DeviceUtil deviceUtil;

    /**
     * Editor on spLogin that updateUserInfo, editUserInfo and onClick share; anything put on it is
     * kept only after a commit.
     */
    private SharedPreferences.Editor editor;

    /**
     * Entry mode from the "type" extra, "1" when that extra is absent. After a successful account
     * login, "2" clears the pattern and opens home with isUserForgottenPattern, "3" only finishes,
     * "4" opens home with the push dispatch id, and any other value opens home. The back key and
     * the close button finish just this screen for "1" or "2", and call finishAll otherwise.
     */
    private String type = "1";

    private Intent intent;

    private String intentUrl;

    /**
     * Builds an intent with no type extra, so the screen starts in mode "1". CLEAR_TOP removes any
     * activities above an existing LoginActivity in the task.
     */
    public static Intent buildIntent(final Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private OaApplication app;

    private CheckBox savePwd;

    private TextView rememberPwd;

    private Dialog mDialog;

    /**
     * Set from the clear_psw extra in initListener and read in initData, so initListener must run
     * first.
     */
    private boolean clearPsw = false;

    private LinearLayout rlAccount;

    private LocusPassWordView lpwv;

    private RelativeLayout shoushiLogin;

    /**
     * Counts failed pattern attempts starting at 1; the fifth failure resets it and falls back to
     * the account form.
     */
    private int lpwvNum = 1;

    private TextView tvClear;

    private TextView tvOuther;

    private TextView tvShoushiNum;

    private ProgressiveDialog mProgerssDialog;

    /**
     * The "dispatch_id" extra, or -1 when it is absent; for type "4" it is passed on to the home
     * screen.
     */
    private int pushEventId;

    /**
     * For the back key, finishes this screen in modes "1" and "2" and closes every activity
     * through the application in other modes. It returns false for every key, so no key event is
     * reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (type.equals("1") || type.equals("2")) {
                finish();
            } else {
                OaApplication appState = (OaApplication) getApplicationContext();
                appState.finishAll();
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app = OaApplication.getInstance();
        operator = app.getRequestOperator();
        vId = app.spLogin.getString("vid", "");
        editor = app.spLogin.edit();
        // The progress dialog must exist before anything can call show or dismiss on it, and
        // before onStop can run, since onStop reads it without a null check.
        initProgerssDialog();
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading dialog when the screen leaves the foreground while a request is still
        // running.
        if (mProgerssDialog.isShowing()) {
            mProgerssDialog.dismiss();
        }
    }

    /**
     * Binds the views, prefills the user name and decides which of the two panels is visible. The
     * visibility is written several times, and the last write wins: initGesturePwdView at the end
     * of this method replaces the choice made from "login_info", and initListener can change it
     * again for types "2" and "3".
     */
    private void initView() {
        context = this;

        SPName = app.spLogin.getString("lastuser", "");
        PWD = app.spLogin.getString("lastuser_password", "");

        app.addActivity(this);

        mUserAvatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
        mCancel = (TextView) findViewById(R.id.pwd_finish);
        tvName = (TextView) findViewById(R.id.tv_name);
        if (!TextUtils.isEmpty(SPName)) {
            tvName.setText(SPName);
        }
        tvClear = (TextView) findViewById(R.id.shoushi_clear);
        tvOuther = (TextView) findViewById(R.id.shoushi_outher);
        rlAccount = (LinearLayout) findViewById(R.id.account_login);
        loginBtn = (Button) findViewById(R.id.login_button);
        savePwd = (CheckBox) findViewById(R.id.login_check_savepwd);
        rememberPwd = (TextView) findViewById(R.id.login_remember_pwd);
        rememberPwd.setOnClickListener(this);

        shoushiLogin = (RelativeLayout) findViewById(R.id.shoushi_login);
        shoushiLogin.setVisibility(View.GONE);
        tvShoushiNum = (TextView) findViewById(R.id.shoushi_num);

        username_et = (EditText) findViewById(R.id.login_username_edit);
        if (!TextUtils.isEmpty(SPName)) {
            username_et.setText(SPName);
        }

        password_et = (EditText) findViewById(R.id.login_password_edit);
        // The save checkbox starts ticked only when spLogin holds a non-empty "User_Pwd".
        if (TextUtils.isEmpty(app.spLogin.getString("User_Pwd", ""))) {
            savePwd.setChecked(false);
        } else {
            savePwd.setChecked(true);
        }
        tvFinish = (TextView) findViewById(R.id.login_finish);
        tvFriend = (TextView) findViewById(R.id.login_friend);

        // 更改输入框左侧图标颜色
        Drawable username_drawable = username_et.getCompoundDrawables()[0];
        Drawable password_drawable = password_et.getCompoundDrawables()[0];
        // Index 0 of getCompoundDrawables is the left drawable. mutate() makes the grey tint apply
        // only to this instance and not to other drawables that share its state.
        username_drawable.mutate().setColorFilter(
                getResources().getColor(R.color.Gray_Deep),
                PorterDuff.Mode.SRC_ATOP);
        password_drawable.mutate().setColorFilter(
                getResources().getColor(R.color.Gray_Deep),
                PorterDuff.Mode.SRC_ATOP);

        // Panel choice from "login_info": with no userId the account form is shown. With a userId
        // and a lastuser, the preferences file named after that user decides, and a non-empty
        // "password" there selects the pattern panel. With a userId but an empty lastuser, the
        // pattern panel is shown.
        SharedPreferences sp = getSharedPreferences("login_info",
                Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(sp.getString("userId", ""))) {
            rlAccount.setVisibility(View.VISIBLE);
            shoushiLogin.setVisibility(View.GONE);
        } else {
            if (!"".equals(sp.getString("lastuser", ""))) {
                SharedPreferences msp = getSharedPreferences(
                        sp.getString("lastuser", ""),
                        Context.MODE_PRIVATE);
                if (msp.getString("password", "").equals("")) {
                    rlAccount.setVisibility(View.VISIBLE);
                    shoushiLogin.setVisibility(View.GONE);
                } else {
                    rlAccount.setVisibility(View.GONE);
                    shoushiLogin.setVisibility(View.VISIBLE);
                }

            } else {
                rlAccount.setVisibility(View.GONE);
                shoushiLogin.setVisibility(View.VISIBLE);
            }
        }

        // Cancel logs a home-page action and then closes only this screen.
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemLog.addLog().setModel("APP首页")
                        .setActionUrl("wdappoa://apphome").commit();
                finish();
            }
        });
        initPortrait();
        initGesturePwdView();
    }

    /**
     * Looks up the cached avatar path under "iconUrl" plus the current userId in spOAPortrait; for
     * example, userId "42" gives the key "iconUrl42". The file is decoded, cropped and given
     * rounded corners. When the path is empty, the layout's default image stays.
     */
    private void initPortrait() {
        String userIdStr = app.spLogin.getString("userId", "");
        String imageUrl = OaApplication.getInstance().spOAPortrait
                .getString("iconUrl" + userIdStr, "");
        if (!TextUtils.isEmpty(imageUrl)) {
            Bitmap loadedImage = BitmapFactory.decodeFile(imageUrl);
            Bitmap cropedBitmap = BitmapUtil.cropBitmap(loadedImage);
            Bitmap roundCornerBitmap = BitmapUtil
                    .getRoundedCornerBitmap(cropedBitmap);
            mUserAvatarView.setImageBitmap(roundCornerBitmap);
        }
    }

    /**
     * Login after a correctly drawn pattern. The credentials come from the "login_info" lastuser
     * and lastuser_password values, not from the text fields. The caller has already shown the
     * progress dialog, and both callbacks dismiss it.
     */
    private void checkPassword() {
        // With no network, this shows the timeout message and sends nothing; the progress dialog
        // the caller opened stays up until it is dismissed elsewhere.
        if (!NetworkUtil.isNetworkAvaliable(this)) {
            ToastUtil
                    .showToast(
                            this,
                            Integer.valueOf(R.string.errcode_network_response_timeout));
            return;
        } else {
            SharedPreferences sp = getSharedPreferences("login_info",
                    MODE_PRIVATE);
            userName = sp.getString("lastuser", "");
            passWord = sp.getString("lastuser_password", "");

            OaRequestParams params = new OaRequestParams();
            params.addParam("vid", vId);
            params.addParam("username", userName);
            params.addParam("password", passWord);
            deviceUtil = DeviceUtil.getInstance(this);
            params.addParam("appkey", deviceUtil.getIMEI());
            params.addParam("appname", "ctx");
            // If the version lookup throws, the appversion parameter is left out and the request
            // is still sent.
            try {
                params.addParam("appversion", deviceUtil.getVersionName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
                    OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);

            OaRequest<LoginBean> request = new OaRequest<LoginBean>(
                    Request.Method.POST, params, OARequestConst.Login.LOGIN_URL,
                    new Response.Listener<LoginBean>() {
                        @Override
                        public void onResponse(LoginBean bean) {
                            if (mProgerssDialog != null
                                    && mProgerssDialog.isShowing()) {
                                mProgerssDialog.dismiss();
                            }
                            // A null reply shows the timeout toast and finishes. Status "1" with a
                            // non-empty URL goes to the update dialog. Status "0" is a success.
                            // Any other status shows the timeout toast and switches to the account
                            // form, leaving the screen open so the user can retry.
                            if (bean != null) {
                                if (Integer.toString(1).equals(
                                        bean.getStatus())
                                        && !TextUtils.isEmpty(bean.getUrl())) {
                                    // This branch matched status "1", so parseInt always yields 1
                                    // here, and notifyIsUpdate builds the single-button TipDialog.
                                    notifyIsUpdate(
                                            Integer.parseInt(bean.getStatus()),
                                            bean.getMsg(), bean.getUrl());
                                } else if (Integer.toString(0).equals(
                                        bean.getStatus())) {
                                    // The old session is cleared first: clearUserCase blanks the
                                    // auth keys and commits through its own editor. editUserInfo
                                    // then puts the new values on the shared editor, and the
                                    // commit below writes them over those blanks.
                                    clearUserCase(bean);
                                    // The "record" preferences are emptied on every successful
                                    // pattern login.
                                    SharedPreferences spUser = getSharedPreferences(
                                            "record", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor ed = spUser.edit();
                                    ed.clear().commit();
                                    editUserInfo(bean, app);
                                    editor.commit();
                                    // dealLoginSuccess stores the name from username_et, which on
                                    // this path still holds the name prefilled from "lastuser"
                                    // unless the user edited it.
                                    dealLoginSuccess();
                                    // Only mode "1" opens the home screen from this path; other
                                    // modes simply finish.
                                    if (type.equals("1")) {
                                        editor.putBoolean("isLogin", true);
                                        editor.commit();
                                        Intent intent = new Intent(
                                                LoginActivity.this,
                                                OfficeFragmentActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        SystemLog.addLog().setModel("登录")
                                                .setActionUrl("wdappoa://login")
                                                .commit();
                                    }
                                    finish();
                                } else {
                                    NotifyUtil.getInstance(LoginActivity.this)
                                            .showToast(
                                                    R.string.tips_load_time_out);
                                    rlAccount.setVisibility(View.VISIBLE);
                                    shoushiLogin.setVisibility(View.GONE);
                                }
                            } else {
                                NotifyUtil.getInstance(LoginActivity.this)
                                        .showToast(R.string.tips_load_time_out);
                                rlAccount.setVisibility(View.VISIBLE);
                                shoushiLogin.setVisibility(View.GONE);
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mProgerssDialog != null
                                    && mProgerssDialog.isShowing()) {
                                mProgerssDialog.dismiss();
                            }
                            NotifyUtil.getInstance(context).showToast(
                                    R.string.login_fail_hint);
                            // A network or server error shows the generic failure toast and closes
                            // the screen.
                            finish();
                        }
                    }, LoginBean.class);
            operator.request(request, false, true, true);
        }
    }

    /**
     * 登录成功
     */
    protected void dealLoginSuccess() {
        // Saves the login name and the password last sent into spAppLogin. clearUserCase emptied
        // that file just before, so these two keys are the only ones this method writes back. The
        // method then refreshes user info, runs the IM and app login hooks, restarts PullService
        // when "push_service_switch" is on (true by default), and flags the counts for refresh.
        String userId = username_et.getText().toString().trim();
        String password = passWord.trim();
        SharedPreferences.Editor editor = OaApplication.getInstance().spAppLogin.edit();
        editor.putString("lastuser", userId);
        editor.putString("User_Pwd", password);
        editor.commit();
        OAGlobal.getInstance().mUserModel.getUserInfo();
        OaApplication.getInstance().dealIMLogin();
        OaApplication.getInstance().dealLogin();
        if (app.spLogin.getBoolean("push_service_switch", true)) {
            PullService.actionRestart(this, 1);
        }
        SharedPreferences sp = context.getSharedPreferences(
                Const.SP_COUNT_FILE, 0);
        sp.edit().putBoolean(Const.OA_COUNT_REFRESH, true).commit();
    }

    /**
     * Account-and-password login from the text fields. rememberPwd runs before the request, so
     * when the box is ticked the entered name and password are stored even if the login fails.
     * Compared with checkPassword, this request also sends sysversion, phonemodel and systype.
     */
    private void getUserInfo() {
        showProgressDialog();
        rememberPwd();
        OaRequestParams param = new OaRequestParams();
        param.addParam("vid", vId);
        userName = username_et.getText().toString();
        passWord = password_et.getText().toString();
        param.addParam("username", userName);
        param.addParam("password", passWord);
        deviceUtil = DeviceUtil.getInstance(this);
        param.addParam("appkey", deviceUtil.getIMEI());
        // If the version lookup throws a missing-resource exception, the request goes out without
        // appversion.
        try {
            param.addParam("appversion", deviceUtil.getVersionName());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        param.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
                OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
        param.addParam("sysversion", SystemLog.sysversion);
        param.addParam("phonemodel", SystemLog.phonemodel);
        param.addParam("systype", SystemLog.systype);
        param.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
                OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
        param.addParam("appname", "ctx");
        OaRequest<LoginBean> request = new OaRequest<LoginBean>(
                Request.Method.POST, param, OARequestConst.Login.LOGIN_URL,
                new Response.Listener<LoginBean>() {

                    @Override
                    public void onResponse(LoginBean bean) {
                        // Status "1" with a URL opens the update dialog and returns. Status "0"
                        // clears the old session, stores the new one and runs the login hooks. Any
                        // other reply shows the server's msg when there is one, or the generic
                        // failure text otherwise; for example, status "1" with an empty URL ends
                        // here.
                        mProgerssDialog.dismiss();
                        if (bean != null
                                && Integer.toString(1).equals(bean.getStatus())
                                && !TextUtils.isEmpty(bean.getUrl())) {
                            notifyIsUpdate(
                                    Integer.parseInt(bean.getStatus()),
                                    bean.getMsg(), bean.getUrl());
                            return;
                        } else if (bean != null
                                && Integer.toString(0).equals(bean.getStatus())) {
                            clearUserCase(bean);
                            // updateUserInfo may start the home screen and call finish, but
                            // dealLoginSuccess still runs afterwards, because finish does not stop
                            // the current callback.
                            updateUserInfo(bean);
                            dealLoginSuccess();
                        } else if (bean != null
                                && !TextUtils.isEmpty(bean.getMsg())) {
                            NotifyUtil.getInstance(context).showToast(
                                    bean.getMsg());
                        } else {
                            NotifyUtil.getInstance(context).showToast(
                                    R.string.login_fail_hint);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        NotifyUtil.getInstance(context).showToast(
                                R.string.login_fail_hint);
                    }
                }, LoginBean.class);
        operator.request(request, false, true, true);
    }

    /**
     * Saves the returned session fields, isLogin, lastuser and lastuser_password from the trimmed
     * fields. "User_Pwd" gets the password only when the save box is ticked and is set to ""
     * otherwise. The method then empties "record" and moves on according to type.
     */
    private void updateUserInfo(LoginBean bean) {
        editUserInfo(bean, app);
        editor.putBoolean("isLogin", true);
        editor.putString("lastuser", username_et.getText().toString().trim());
        editor.putString("lastuser_password", password_et.getText().toString()
                .trim());
        if (savePwd.isChecked()) {
            editor.putString("User_Pwd", password_et.getText().toString()
                    .trim());
            // This commit writes all the puts made so far; the commit below covers the unticked
            // case.
            editor.putString("lastuser", username_et.getText().toString()
                    .trim()).commit();
        } else {
            editor.putString("User_Pwd", "");
        }
        editor.commit();
        SharedPreferences spUser = getSharedPreferences("record",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = spUser.edit();
        ed.clear().commit();
        if (type.equals("2")) {
            // clearUserCase has just reset the flag, so this sets it again for the next
            // clearUserCase call.
            isClearGesture = true;
            if (app.ac != null) {
                app.ac.finish();
            }
            Intent intent = new Intent(LoginActivity.this,
                    OfficeFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("isUserForgottenPattern", true);
            startActivity(intent);
        } else if (type.equals("3")) {
            finish();
        } else if (type.equals("4")) {
            Intent intent = new Intent(LoginActivity.this,
                    OfficeFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // pushEventId comes from initData and is -1 when the launching intent had no dispatch
            // id.
            intent.putExtra("dispatch_id", pushEventId);
            intent.putExtra("isLauchedByNotification", true);
            startActivity(intent);

        } else {
            Intent intent = new Intent(LoginActivity.this,
                    OfficeFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        SystemLog.addLog().setModel("登录").setActionUrl("wdappoa://login")
                .commit();
        finish();
    }

    /**
     * Copies each session field from the reply onto the shared editor, skipping any value that is
     * null or blank after trimming, so that key keeps its stored value (which is "" right after
     * clearUserCase). It does not commit; each caller commits afterwards.
     */
    private void editUserInfo(LoginBean bean, OaApplication app) {
        if (bean.getVid() != null && !bean.getVid().trim().equals("")) {
            editor.putString("vid", bean.getVid());
        }
        if (bean.getAuthUser_AuthNum() != null
                && !bean.getAuthUser_AuthNum().trim().equals("")) {
            editor.putString("AuthUser_AuthNum", bean.getAuthUser_AuthNum());
        }
        if (bean.getAuthUser_AuthToken() != null
                && !bean.getAuthUser_AuthToken().trim().equals("")) {
            editor.putString("AuthUser_AuthToken", bean.getAuthUser_AuthToken());
        }
        if (bean.getAuthUser_AuthMAC() != null
                && !bean.getAuthUser_AuthMAC().trim().equals("")) {
            editor.putString("AuthUser_AuthMAC", bean.getAuthUser_AuthMAC());
        }
        if (bean.getUserId() != null && !bean.getUserId().trim().equals("")) {
            editor.putString("userId", bean.getUserId());
        }
        if (bean.getDevid() != null && !bean.getDevid().trim().equals("")) {
            // Note the key names differ from the getters: Devid is stored as "deviceId" and
            // AppVerion as "appVersion".
            editor.putString("deviceId", bean.getDevid());
        }
        if (bean.getAppKey() != null && !bean.getAppKey().trim().equals("")) {
            editor.putString("appKey", bean.getAppKey());
        }
        if (bean.getAppVerion() != null && !bean.getAppVerion().trim().equals("")) {
            editor.putString("appVersion", bean.getAppVerion());
        }
        if (bean.getRequestTs() != null && !bean.getRequestTs().trim().equals("")) {
            editor.putString("requestTs", bean.getRequestTs());
        }
        if (bean.getSignature() != null && !bean.getSignature().trim().equals("")) {
            editor.putString("signature", bean.getSignature());
        }
    }

    /**
     * Drops the previous session before a new one is written. It removes the pattern through
     * OAGlobal, using and then resetting isClearGesture. It clears the WebView cache, blanks the
     * same ten keys editUserInfo writes and commits them, then empties the portrait and app-login
     * files and the user cache.
     */
    private void clearUserCase(LoginBean bean) {
        OAGlobal.getInstance().removeGesturePwd(this, bean, isClearGesture);
        if (isClearGesture) {
            isClearGesture = false;
        }
        WebViewUtil.getInstance(this).clearWebViewCache();
        SharedPreferences.Editor editor = OaApplication.getInstance().spLogin
                .edit();
        editor.putString("vid", "");
        editor.putString("AuthUser_AuthNum", "");
        editor.putString("AuthUser_AuthToken", "");
        editor.putString("AuthUser_AuthMAC", "");
        editor.putString("userId", "");
        editor.putString("deviceId", "");
        editor.putString("appKey", "");
        editor.putString("appVersion", "");
        editor.putString("requestTs", "");
        editor.putString("signature", "");
        editor.commit();
        OaApplication.getInstance().spOAPortrait.edit().clear().commit();
        OaApplication.getInstance().spAppLogin.edit().clear().commit();
        OAGlobal.getInstance().mUserModel.clearUserCache();
    }

    /**
     * Set for mode "2" and again in updateUserInfo. It tells clearUserCase to drop the pattern and
     * makes the login button reset the pattern view.
     */
    private boolean isClearGesture = false;

    private void initListener() {
        // The extras are read only when "type" is present; otherwise type stays "1" and clearPsw
        // stays false.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("type") != null) {
                intent = getIntent();
                type = intent.getStringExtra("type");
                clearPsw = intent.getBooleanExtra("clear_psw", false);
                if (type.equals("2")) {
                    isClearGesture = true;
                    rlAccount.setVisibility(View.VISIBLE);
                    shoushiLogin.setVisibility(View.GONE);
                }
                if (type.equals("3")) {
                    rlAccount.setVisibility(View.VISIBLE);
                    shoushiLogin.setVisibility(View.GONE);
                    // Kept from the "current_url" extra in mode "3".
                    intentUrl = intent.getStringExtra("current_url");
                }
            }
        }
        lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

            @Override
            public void onComplete(String mPassword) {

                // A pattern that matches the stored one for SPName starts a login, fetching a vid
                // first when none is known.
                if (lpwv.verifyPassword(mPassword, SPName)) {

                    showProgressDialog();
                    if (TextUtils.isEmpty(vId)) {
                        RequestVid vid = RequestVid.getInstance(
                                LoginActivity.this, app);
                        vid.setOnResponseListener(new RequestVid.OnResponseListener() {

                            @Override
                            public void onResponse() {
                                // vId is reloaded from spLogin's "vid" before the login request is
                                // sent.
                                vId = app.spLogin.getString("vid", "");
                                checkPassword();
                            }
                        });
                        vid.getVID();
                    } else {
                        checkPassword();
                    }
                } else {
                    // Example: the first failure shows 4 tries left and moves the count to 2; the
                    // fourth shows 1 left and moves it to 5. The fifth failure takes this branch:
                    // it resets the count to 1, clears the pattern, shows the account form with an
                    // empty password and an unticked box, and shows a centred message saying the
                    // pattern was wrong five times and to use normal login.
                    if (lpwvNum == 5) {
                        lpwvNum = 1;
                        lpwv.clearPassword();
                        rlAccount.setVisibility(View.VISIBLE);
                        shoushiLogin.setVisibility(View.GONE);
                        password_et.setText("");
                        savePwd.setChecked(false);
                        ToastUtil.showToastCenter(
                                LoginActivity.this,
                                "解锁图案连续5次绘制错误，请使用普通登录",
                                Toast.LENGTH_SHORT);
                    } else {
                        lpwv.clearPassword();
                        tvShoushiNum.setText("密码错误，还可以再输入"
                                + (5 - lpwvNum) + "次");
                        lpwvNum++;
                    }
                }
            }
        });

        // Opens a new instance in mode "2" with clear_psw true and closes this one, so the user
        // gets the account form with an empty password, and the next successful login clears the
        // pattern.
        tvClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LoginActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("clear_psw", true);
                startActivity(intent);
                finish();
            }
        });

        // Switches to the account form and clears the password and the save box.
        tvOuther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rlAccount.setVisibility(View.VISIBLE);
                shoushiLogin.setVisibility(View.GONE);
                password_et.setText("");
                savePwd.setChecked(false);
            }
        });

        // Checks, in order, the network, a non-blank name and a non-blank password (both trimmed),
        // then fetches a vid if needed before calling getUserInfo.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvaliable(context)) {
                    ToastUtil
                            .showToast(
                                    v.getContext(),
                                    Integer.valueOf(R.string.errcode_network_response_timeout));
                    return;
                } else {
                    if (!username_et.getText().toString().trim().equals("")) {
                        if (password_et.getText().toString().trim().equals("")) {
                            ToastUtil.showToast(LoginActivity.this, "请输入密码");
                        } else {
                            if (TextUtils.isEmpty(vId)) {
                                showProgressDialog();
                                RequestVid vid = RequestVid.getInstance(
                                        LoginActivity.this, app);
                                vid.getVID();
                                vid.setOnResponseListener(new RequestVid.OnResponseListener() {

                                    @Override
                                    public void onResponse() {
                                        // The vid reply can arrive after the screen has started
                                        // closing; in that case nothing is done.
                                        if (!isFinishing()) {
                                            dismissDialog();
                                            vId = app.spLogin.getString("vid", "");
                                            getUserInfo();
                                            // The pattern reset runs right after the login request
                                            // is queued, without waiting for its reply.
                                            if (isClearGesture) {
                                                lpwv.resetPassWord(SPName,
                                                        SPName, "", true, true);
                                            }
                                        }
                                    }
                                });
                            } else {
                                getUserInfo();
                                if (isClearGesture) {
                                    lpwv.resetPassWord(SPName, SPName, "", true,
                                            true);
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(LoginActivity.this, "请输入账号");
                    }
                }
            }
        });

        // The close button follows the same mode rule as the back key.
        tvFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type.equals("1") || type.equals("2")) {
                    LoginActivity.this.finish();
                } else {
                    OaApplication appState = (OaApplication) getApplicationContext();
                    appState.finishAll();
                }

            }
        });
        tvFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,
                        FriendActivity.class));
                SystemLog.addLog().setModel("合作伙伴")
                        .setActionUrl("wdappoa://wandafriends").commit();
            }
        });
    }

    private void initData() {
        // Uses -1 when the launching intent carries no dispatch id.
        pushEventId = getIntent().getIntExtra("dispatch_id", -1);
        OaApplication app = (OaApplication) getApplication();
        vId = app.spLogin.getString("vid", "");
        // The clear_psw flag from initListener wins over the saved password; otherwise the field
        // is filled with spLogin's "User_Pwd".
        if (clearPsw) {
            savePwd.setChecked(false);
            password_et.setText("");
        } else {
            password_et.setText(app.spLogin.getString("User_Pwd", ""));
        }
    }

    @Override
    protected boolean IsShowLogin() {
        return false;
    }

    /**
     * The "remember password" text toggles the checkbox. Ticking it stores "User_Pwd" and
     * "lastuser" in spLogin only when the password field is not empty; unticking it blanks
     * "User_Pwd". The editor is committed in both cases.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_remember_pwd) {
            if (!savePwd.isChecked()) {
                savePwd.setChecked(true);
                if (!TextUtils.isEmpty(password_et.getText().toString())) {
                    editor.putString("User_Pwd", password_et.getText()
                            .toString().trim());
                    editor.putString("lastuser", username_et.getText()
                            .toString().trim());
                }
            } else {
                savePwd.setChecked(false);
                editor.putString("User_Pwd", "");
            }
            editor.commit();
        }
    }

    private void initGesturePwdView() {
        // OAGlobal decides which panel is shown, and this replaces the earlier choice made in
        // initView.
        if (OAGlobal.getInstance().getAvailableGesturePwd(this)) {
            rlAccount.setVisibility(View.GONE);
            shoushiLogin.setVisibility(View.VISIBLE);
        } else {
            rlAccount.setVisibility(View.VISIBLE);
            shoushiLogin.setVisibility(View.GONE);
        }
    }

    // 记住用户名、密码
    private void rememberPwd() {
        // Writes to spAppLogin only when the box is ticked; an unticked box leaves the stored
        // values as they are.
        if (savePwd.isChecked()) {
            String userId = username_et.getText().toString().trim();
            String password = password_et.getText().toString().trim();
            SharedPreferences.Editor editor = OaApplication.getInstance().spAppLogin.edit();
            editor.putString("lastuser", userId).commit();
            editor.putString("User_Pwd", password).commit();
        }
    }

    private void initProgerssDialog() {
        mProgerssDialog = new ProgressiveDialog(this);
        mProgerssDialog.setMessage(R.string.tips_loading_user_info);
    }

    private void showProgressDialog() {
        // Any dialog already showing is dismissed first, so calling this again still leaves a
        // single dialog on screen.
        if (mProgerssDialog != null && mProgerssDialog.isShowing()) {
            mProgerssDialog.dismiss();
        }
        mProgerssDialog.show();
    }

    private void dismissDialog() {
        if (mProgerssDialog != null && mProgerssDialog.isShowing()) {
            mProgerssDialog.dismiss();
        }
    }

    private void dismissUpdateDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The field is cleared so that a later check never sees a dialog that has already been
        // dismissed.
        mDialog = null;
    }

    // 登录请求后，是否更新判断
    private void notifyIsUpdate(int status, String message, final String url) {
        // Status 1 shows a non-cancelable TipDialog with the server's message and an update
        // button. Statuses 2 and 3 show a ChooseDialog with the new-package text, and for status 3
        // the skip button opens home and finishes this screen. Any other status shows nothing.
        final UpdateAPKUtils apkUtils = new UpdateAPKUtils(LoginActivity.this,
                app, true);
        if (status == 1) {
            mDialog = new TipDialog.Builder(this)

            .setTitle(R.string.dialog_title_tip).setContent(message)
                    .setPositiveBtn(R.string.version_update,
                            new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                                @Override
                                public void onClick() {
                                    apkUtils.downLoad(url);
                                }
                            }).build();
            mDialog.setCancelable(false);
            mDialog.show();
        } else if (status == 2) {
            mDialog = new ChooseDialog.Builder(this)

            .setTitle(R.string.dialog_title_tip)
                    .setContent(R.string.version_update_new_package)
                    .setPositiveBtn(R.string.version_update,
                            new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                                @Override
                                public void onClick() {
                                    apkUtils.downLoad(url);
                                }
                            })
                    .setPositiveBtn(R.string.version_cancel,
                            new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                                @Override
                                public void onClick() {
                                }
                            }).build();
            mDialog.setCancelable(false);
            mDialog.show();
        } else if (status == 3) {
            mDialog = new ChooseDialog.Builder(this)

            .setTitle(R.string.dialog_title_tip)
                    .setContent(R.string.version_update_new_package)
                    .setPositiveBtn(R.string.version_update,
                            new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                                @Override
                                public void onClick() {
                                    apkUtils.downLoad(url);
                                }
                            })
                    .setPositiveBtn(R.string.version_skip,
                            new BaseDialog.BaseDialogClickListener.OnActiconListener() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(
                                            LoginActivity.this,
                                            OfficeFragmentActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    SystemLog
                                            .addLog()
                                            .setModel("OA首页")
                                            .setActionUrl(
                                                    "wdappoa://officehome")
                                            .commit();
                                    ((Activity) context).finish();
                                }
                            }).build();
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed here so that neither is left attached to a destroyed
        // activity.
        dismissDialog();
        dismissUpdateDialog();
    }
}
