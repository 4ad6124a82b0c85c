/*
 * Builds the settings screen. It inflates the layout, loads each toggle's state from
 * SharedPreferences, and opens an activity when one of the four rows is tapped. Most toggles write
 * their preference straight away. The message-sync toggle instead sends a request through
 * MoreController, and the result comes back in setMessageSyncMode, which reads the requested value
 * from the syncValue field. initView must run before initListener, which in turn sets up mPrefs.
 * onResume needs chatDAO, which initView sets. Clicks do nothing while
 * ECloudApp.i().isLoginAndWait is true.
 */
package com.mirero.ecloud.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.AboutActivity;
import com.mirero.ecloud.CommonActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.MoreController;
import com.mirero.ecloud.im.activity.BroadcastActivity;
import com.mirero.ecloud.im.activity.ChatRecordActivity;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.ui.MoreScreen;

/**
 * Implements MoreScreen so that MoreController can hand results back through getUiScreen and
 * setMessageSyncMode.
 */
public class SettingsFragment extends BaseFragment implements MoreScreen, View.OnClickListener {

    private View view;
    private RelativeLayout chatRecordLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout commonLayout;
    private RelativeLayout broadCastLayout;
    private ToggleButton mTB_Boot;
    private ToggleButton mTB_Sync_Smg;
    private ToggleButton mTB_Phone_Music;
    private ToggleButton mTB_Phone_Shake;
    private ToggleButton mTB_Audio_incall;
    private ToggleButton mTBshowIco;
    /**
     * Assigned in initListener; onClick and setMessageSyncMode use it without checking.
     */
    private SharedPreferences mPrefs;
    private ChatDAO chatDAO;
    private TextView tvNewbroadcast;
    private ImageView ivBroadcast;
    private TextView tvUpgrader;
    private MoreController moreController;
    /**
     * Holds "1" or "0", the sync mode asked for by the last tap on the sync toggle, so that
     * setMessageSyncMode can either save that mode or roll the toggle back.
     */
    private String syncValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent "databasecopyedBroadcast" extra reads as 0.
        mDatabaseCopyed = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int databasecopyedBroadcast = intent.getIntExtra("databasecopyedBroadcast", 0);
                // For codes 1, 2 and 3, the screen is rebuilt: onActivityCreated(null), initView,
                // initListener and onResume run again to look up the views, reload the toggles
                // from preferences and refresh the broadcast badge. Any other code skips the
                // rebuild, but ShowCopyTip still receives that code.
                if (databasecopyedBroadcast == 1 || databasecopyedBroadcast == 3 || databasecopyedBroadcast == 2) {

                    onActivityCreated(null);
                    initView();
                    initListener();
                    onResume();
                }
                ShowCopyTip(databasecopyedBroadcast);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view for the framework to attach.
        view = inflater.inflate(R.layout.im_more_main, container, false);
        chatRecordLayout = (RelativeLayout) view.findViewById(R.id.setting_chat_record);
        broadCastLayout = (RelativeLayout) view.findViewById(R.id.broadcastLayout);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
        commonLayout = (RelativeLayout) view.findViewById(R.id.common_layout);
        commonLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        chatRecordLayout.setOnClickListener(this);
        broadCastLayout.setOnClickListener(this);
        // initView must run first, since initListener puts listeners on the toggles that initView
        // finds.
        initView();
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This only ever shows the upgrade label and never hides it, so it stays visible until the
        // view is rebuilt.
        if (app.isHasUpgrade()) {
            tvUpgrader.setVisibility(View.VISIBLE);
        }

    }

    private void initView() {
        initHeader(view);
        hiddenFunctionButton();
        hiddenBackButton();
        setTopTitle(R.string.main_lable_more);
        mTB_Boot = (ToggleButton) view.findViewById(R.id.tb_setting_boot);
        mTB_Sync_Smg = (ToggleButton) view.findViewById(R.id.tb_setting_sync_msg);
        mTB_Phone_Music = (ToggleButton) view.findViewById(R.id.tb_setting_phone_music);
        mTB_Phone_Shake = (ToggleButton) view.findViewById(R.id.tb_setting_phone_shake);
        mTB_Audio_incall = (ToggleButton) view.findViewById(R.id.tb_setting_audio_incall);
        mTBshowIco = (ToggleButton) view.findViewById(R.id.tb_setting_show_ico);
        tvNewbroadcast = (TextView) view.findViewById(R.id.tvNewbroadcast);
        ivBroadcast = (ImageView) view.findViewById(R.id.ivBroadcast);
        tvUpgrader = (TextView) view.findViewById(R.id.tvUpgrader);
        chatDAO = ChatDAO.getInstance();
        // Each call makes a new controller bound to this screen, so a rebuild replaces the earlier
        // one.
        moreController = new MoreController(context, this);
    }

    private void initListener() {
        mTB_Boot.setOnClickListener(this);
        mTB_Sync_Smg.setOnClickListener(this);
        mTB_Phone_Music.setOnClickListener(this);
        mTB_Phone_Shake.setOnClickListener(this);
        mTB_Audio_incall.setOnClickListener(this);
        mTBshowIco.setOnClickListener(this);
        // The preferences file is named by the packagename string resource and opened with mode 0
        // (private). By default, sound, shake, boot and the icon are on and audio during calls is
        // off.
        mPrefs = context.getSharedPreferences(getResources().getString(R.string.packagename), 0);
        boolean playbytang = mPrefs.getBoolean("playbytang", true);
        boolean playbyshake = mPrefs.getBoolean("playbyshake", true);
        boolean boot = mPrefs.getBoolean("boot", true);
        boolean audioIncall = mPrefs.getBoolean("audioincall", false);
        boolean showIcon = mPrefs.getBoolean("showIcon", true);
        // The key carries the userid prefix, so each user has a separate setting; for example,
        // user "42" reads "42syncvalue". Only the value 1 checks the toggle. This local variable
        // hides the String field of the same name.
        int syncValue = mPrefs.getInt(userid + "syncvalue", 0);
        if (syncValue == 1) {
            mTB_Sync_Smg.setChecked(true);
        } else {
            mTB_Sync_Smg.setChecked(false);
        }
        mTBshowIco.setChecked(showIcon);
        mTB_Boot.setChecked(boot);
        mTB_Phone_Music.setChecked(playbytang);
        mTB_Phone_Shake.setChecked(playbyshake);
        mTB_Audio_incall.setChecked(audioIncall);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is not refreshed while login is pending. A count above zero shows the text
        // label and hides the icon; for example, 3 new broadcasts shows tvNewbroadcast.
        if (!ECloudApp.i().isLoginAndWait) {
            int num = chatDAO.getNewBroadcastCount(app.getLoginInfo().getUserid());
            if (num > 0) {
                tvNewbroadcast.setVisibility(View.VISIBLE);
                ivBroadcast.setVisibility(View.GONE);
            } else {
                ivBroadcast.setVisibility(View.VISIBLE);
                tvNewbroadcast.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The early return still calls onClickEventExit so that it pairs with the enter call
        // above.
        if (ECloudApp.i().isLoginAndWait) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        int id = view.getId();
        if (id == R.id.setting_chat_record) {// 聊天
            starteCloudActivity(ChatRecordActivity.class);
        } else if (id == R.id.broadcastLayout) {// 广播
            starteCloudActivity(BroadcastActivity.class);
        } else if (id == R.id.about_layout) {// 关于
            starteCloudActivity(AboutActivity.class);
        } else if (id == R.id.common_layout) {// 常用功能
            starteCloudActivity(CommonActivity.class);
        } else if (id == R.id.tb_setting_boot) {
            ToggleButton tb_setting_boot = (ToggleButton) view;
            if (tb_setting_boot.isChecked()) {
                mPrefs.edit().putBoolean("boot", true).commit();

            } else {
                mPrefs.edit().putBoolean("boot", false).commit();
            }
        } else if (id == R.id.tb_setting_sync_msg) {
            // Nothing is saved here. The preference is written only in setMessageSyncMode, once
            // the controller reports success, and the toggle shows the requested state until then.
            ToggleButton tb_setting_sync_msg = (ToggleButton) view;
            if (tb_setting_sync_msg.isChecked()) {
                syncValue = "1";
                moreController.setSync(syncValue);
            } else {
                syncValue = "0";
                moreController.setSync(syncValue);
            }
        } else if (id == R.id.tb_setting_phone_music) {
            ToggleButton tb_setting_phone_music = (ToggleButton) view;
            if (tb_setting_phone_music.isChecked()) {
                mPrefs.edit().putBoolean("playbytang", true).commit();
            } else {
                mPrefs.edit().putBoolean("playbytang", false).commit();
            }
        } else if (id == R.id.tb_setting_phone_shake) {
            ToggleButton tb_setting_phone_shake = (ToggleButton) view;
            if (tb_setting_phone_shake.isChecked()) {
                mPrefs.edit().putBoolean("playbyshake", true).commit();
            } else {
                mPrefs.edit().putBoolean("playbyshake", false).commit();
            }
        } else if (id == R.id.tb_setting_audio_incall) {
            ToggleButton tb_setting_audio_incall = (ToggleButton) view;
            if (tb_setting_audio_incall.isChecked()) {
                mPrefs.edit().putBoolean("audioincall", true).commit();
            } else {
                mPrefs.edit().putBoolean("audioincall", false).commit();
            }
        } else if (id == R.id.tb_setting_show_ico) {
            ToggleButton tb_setting_show_ico = (ToggleButton) view;
            if (tb_setting_show_ico.isChecked()) {
                mPrefs.edit().putBoolean("showIcon", true).commit();
            } else {
                mPrefs.edit().putBoolean("showIcon", false).commit();
            }
        }
        // This exit call matches the enter call on the normal path.
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public Object getUiScreen() {
        return SettingsFragment.this;
    }

    @Override
    public void setMessageSyncMode(int kErrCode) {
        // An error code of 0 means success. The requested value is then stored under the
        // userid-prefixed key and the toggle is set to match it.
        if (kErrCode == 0) {
            if (syncValue.equals("1")) {
                mPrefs.edit().putInt(userid + "syncvalue", 1).commit();
                mTB_Sync_Smg.setChecked(true);
            } else if (syncValue.equals("0")) {
                mPrefs.edit().putInt(userid + "syncvalue", 0).commit();
                mTB_Sync_Smg.setChecked(false);

            }
        } else {
            // On failure, the preferences stay as they are and the toggle is set back to the
            // opposite of the request. For example, turning sync on ("1") and getting a nonzero
            // code leaves the toggle unchecked.
            if (syncValue.equals("1")) {
                mTB_Sync_Smg.setChecked(false);
            } else if (syncValue.equals("0")) {
                mTB_Sync_Smg.setChecked(true);
            }
        }
    }

    /**
     * Lets other code show the upgrade label. tvUpgrader must already be set by initView, so the
     * view has to exist first.
     */
    public void showUpgrade() {
        tvUpgrader.setVisibility(View.VISIBLE);

    }

}
