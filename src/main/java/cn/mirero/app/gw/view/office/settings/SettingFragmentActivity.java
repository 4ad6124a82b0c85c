/*
 * Hosts the settings pages as fragments that swap inside one container, starting from the page
 * whose index arrives in the "index" intent extra (home when absent). getPrimaryFragmentClass maps
 * each index constant to a fragment class, and switchPrimaryFragment from the base class does the
 * swap. Back presses are routed through goback, which moves sub pages toward the home page instead
 * of closing the activity. A receiver registered on the application context in onCreate and
 * removed in onDestroy closes the activity when the logout broadcast arrives.
 */
package cn.mirero.app.gw.view.office.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.login.GesturePwdFragment;
import cn.mirero.app.gw.view.framework.office.FragmentGroupActivity;

public class SettingFragmentActivity extends FragmentGroupActivity {

    /**
     * Page indexes 0 to 6, used both as the "index" extra value and as fragment ids for
     * getPrimaryFragmentClass; goback switches by these same constants.
     */
    public static final int SETTING_HOME_INDEX = 0;
    public static final int SETTING_MESSAGE_NOTICE_INDEX = 1;
    public static final int SETTING_LANGUAGE_SETUP_INDEX = 2;
    public static final int SETTING_FEEDBACK_INDEX = 3;
    public static final int SETTING_CLEAR_CACHE_INDEX = 4;
    public static final int SETTING_GESTURE_PWD_INDEX = 5;
    public static final int SETTING_MY_FEEDBACK_INDEX = 6;

    private static final String INTENT_EXTRA_SETTING_INDEX = "index";

    private int mIndex;
    // 收到退出登录广播时关闭页面
    private BroadcastReceiver imBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A finishing activity is skipped, so a logout broadcast arriving during teardown does
            // not call finish a second time.
            if (!SettingFragmentActivity.this.isFinishing()) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {

                    // The action must match the one added to mIntentFilter in
                    // initBroadcastReciver.
                    if (action.equals("cn.mirero.app.gw.oa_logout")) {

                        SettingFragmentActivity.this.finish();

                    }

                }
            }
        }
    };

    private IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens once per onCreate and is undone by the single unregister in
        // onDestroy.
        initBroadcastReciver();
        setContentView(R.layout.fragment_stub);
        // A missing extra yields 0, which opens SettingsHomeFragment; an unknown value fails later
        // in getPrimaryFragmentClass.
        mIndex = getIntent().getIntExtra(INTENT_EXTRA_SETTING_INDEX, 0);
    }

    @Override
    protected void initPrimaryFragment() {
        // Opens the page chosen by mIndex from onCreate, for example index 5 shows
        // GesturePwdFragment first.
        switchPrimaryFragment(mIndex);
    }

    @Override
    protected Class<? extends Fragment> getPrimaryFragmentClass(int fragmentId) {
        Class<? extends Fragment> clazz = null;
        switch (fragmentId) {
            case SETTING_HOME_INDEX:
                clazz = SettingsHomeFragment.class;
                break;
            case SETTING_MESSAGE_NOTICE_INDEX:
                clazz = MessageNoticeFragment.class;
                break;
            case SETTING_LANGUAGE_SETUP_INDEX:
                clazz = LanguageSetupFragment.class;
                break;
            case SETTING_FEEDBACK_INDEX:
                clazz = FeedbackFragment.class;
                break;
            case SETTING_CLEAR_CACHE_INDEX:
                clazz = ClearCacheFragment.class;
                break;
            case SETTING_GESTURE_PWD_INDEX:
                clazz = GesturePwdFragment.class;
                break;
            case SETTING_MY_FEEDBACK_INDEX:
                clazz = MyFeedbackListFragment.class;
                break;
            default:
                // Any id outside 0 to 6, including a bad "index" extra, ends here with an
                // exception.
                throw new IllegalArgumentException();
        }

        return clazz;
    }

    @Override
    protected Bundle getPrimaryFragmentArguments(int fragmentId) {
        // No fragment receives arguments, so each page must load its own data.
        return null;
    }

    @Override
    protected int getPrimaryFragmentStubId(int fragmentId) {
        // Every page is placed in the same R.id.fragment_stub container, so showing one page
        // replaces the previous one.
        return R.id.fragment_stub;
    }

    /**
     * Public entry point so the hosted pages can move to another page by index constant.
     */
    public void switchFragment(int index) {
        switchPrimaryFragment(index);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so the system back key follows the page order in
        // goback rather than closing the activity at once.
        goback();
    }

    /**
     * Every sub page goes back to the home page (my feedback to the feedback page), and only the
     * home page closes the activity. A fragment of any other type is left as it is.
     */
    public void goback() {

        if (mCurrentPrimaryFragment instanceof MessageNoticeFragment) {
            switchPrimaryFragment(SETTING_HOME_INDEX);
        } else if (mCurrentPrimaryFragment instanceof LanguageSetupFragment) {
            switchPrimaryFragment(SETTING_HOME_INDEX);
        } else if (mCurrentPrimaryFragment instanceof FeedbackFragment) {
            switchPrimaryFragment(SETTING_HOME_INDEX);
        } else if (mCurrentPrimaryFragment instanceof ClearCacheFragment) {
            switchPrimaryFragment(SETTING_HOME_INDEX);
        } else if (mCurrentPrimaryFragment instanceof GesturePwdFragment) {
            switchPrimaryFragment(SETTING_HOME_INDEX);
        } else if (mCurrentPrimaryFragment instanceof MyFeedbackListFragment) {
            switchPrimaryFragment(SETTING_FEEDBACK_INDEX);
        } else if (mCurrentPrimaryFragment instanceof SettingsHomeFragment) {
            finish();
        }
    }

    private void initBroadcastReciver() {

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("cn.mirero.app.gw.oa_logout");
        // The receiver is bound to the application context, not the activity, so it must be
        // unregistered with that same context in onDestroy.
        OaApplication.getInstance().getApplicationContext().registerReceiver(imBroadcastReceiver, mIntentFilter);

    }

    @Override
    public void onDestroy() {
        // Nulling the receiver after unregistering makes a second onDestroy skip
        // unregisterReceiver.
        if (imBroadcastReceiver != null) {
            OaApplication.getInstance().getApplicationContext().unregisterReceiver(imBroadcastReceiver);
            imBroadcastReceiver = null;
            mIntentFilter = null;
        }
        super.onDestroy();
    }
}
