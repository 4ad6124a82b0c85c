/*
 * A dial pad for inviting one phone number. The digit and '#' keys append to tv_dailing, and the
 * delete key trims or clears it. A text watcher hides tv_dailing whenever it holds text and copies
 * that text into tv_dailing_text. Tapping the dial image has three outcomes: blank input does
 * nothing; if joinUserCount has reached the PSTN scale from LoginContext, a limit dialog is shown;
 * otherwise the number is wrapped in a one-entry response, passed to the static SDK invitation
 * callback, and the activity is finished. joinUserCount is fed by EventBus, registered when the
 * view is first built and unregistered in onDestroy.
 */
package com.cydelix.tangmeeting.invitation.Dialing;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.reference.eventbus.EventBus;
import com.cydelix.reference.eventbus.Subscribe;
import com.cydelix.reference.eventbus.ThreadMode;
import com.cydelix.reference.lang3.StringUtils;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.SdkInvitationCallImpl;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.rxbus.event.UserListChangeEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DailingFragment extends BaseFragment implements DailingContract.View,View.OnClickListener {
    private AppBar mAppbar;
    private DailingContract.Presenter mPresenter = null;
    private View mView = null;

    private TextView tv_dailing_text;
    private TextView tv_dailing = null;
    private ImageView image_dailing = null;
    private LinearLayout image_del = null;
    private TextView tv_num1 = null;
    private TextView tv_num2 = null;
    private TextView tv_num3 = null;
    private TextView tv_num4 = null;
    private TextView tv_num5 = null;
    private TextView tv_num6 = null;
    private TextView tv_num7 = null;
    private TextView tv_num8 = null;
    private TextView tv_num9 = null;
    private TextView tv_num_p1 = null;
    private TextView tv_num0 = null;
    /**
     * Last join count taken from a UserListChangeEvent; it stays 0 until the first event arrives,
     * and the dial check compares against whatever value is held at click time.
     */
    private int joinUserCount;

    public static DailingFragment newInstance() {
        DailingFragment fragment = new DailingFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // initData has to run here, before onCreateView, because onCreateView inflates through
        // mInflater rather than its own inflater parameter.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so inflation, listener wiring and EventBus registration
        // happen only on the first call. A later call reuses the same view and does not register
        // twice.
        if (mView == null){
            mView = mInflater.inflate(R.layout.gnet_activity_phone_call, container, false);
            getViews();
            setListeners();
            setViewsValue();
            EventBus.getDefault().register(this);
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the one-time registration done in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Depends on getActivity() being non-null, which holds while onCreate runs on an attached
        // fragment.
        mInflater = getActivity().getLayoutInflater();
    }

    @Override
    protected void getViews() {
        // Must run after mView is inflated; setListeners and setViewsValue dereference these
        // fields and would throw if called first.
        mAppbar = (AppBar) mView.findViewById(R.id.id_phone_call_appbar);

        tv_dailing_text = (TextView) mView.findViewById(R.id.tv_dailing_text);
        tv_dailing = (TextView) mView.findViewById(R.id.tv_dailing);
        image_dailing = (ImageView) mView.findViewById(R.id.image_dailing);
        image_del = (LinearLayout) mView.findViewById(R.id.image_del);
        tv_num1 = (TextView) mView.findViewById(R.id.tv_num1);
        tv_num2 = (TextView) mView.findViewById(R.id.tv_num2);
        tv_num3 = (TextView) mView.findViewById(R.id.tv_num3);
        tv_num4 = (TextView) mView.findViewById(R.id.tv_num4);
        tv_num5 = (TextView) mView.findViewById(R.id.tv_num5);
        tv_num6 = (TextView) mView.findViewById(R.id.tv_num6);
        tv_num7 = (TextView) mView.findViewById(R.id.tv_num7);
        tv_num8 = (TextView) mView.findViewById(R.id.tv_num8);
        tv_num9 = (TextView) mView.findViewById(R.id.tv_num9);
        tv_num_p1 = (TextView) mView.findViewById(R.id.tv_num_p1);
        tv_num0 = (TextView) mView.findViewById(R.id.tv_num0);
    }

    @Override
    protected void setViewsValue() {
        mAppbar.setTitle(getString(R.string.gnet_meeting_invitation_by_mobile));
    }

    @Override
    protected void setListeners() {
        // The eleven keypad views share this fragment's onClick, which picks the character to
        // append by view id.
        tv_num1.setOnClickListener(this);
        tv_num2.setOnClickListener(this);
        tv_num3.setOnClickListener(this);
        tv_num4.setOnClickListener(this);
        tv_num5.setOnClickListener(this);
        tv_num6.setOnClickListener(this);
        tv_num7.setOnClickListener(this);
        tv_num8.setOnClickListener(this);
        tv_num9.setOnClickListener(this);
        tv_num_p1.setOnClickListener(this);
        tv_num0.setOnClickListener(this);

        image_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                String s = tv_dailing.getText().toString();
                int length = s.length();//获取字符串的长度
                // The guard keeps substring(0, -1) from being called on empty text. For example,
                // "123" becomes "12".
                if (length > 0) {
                    tv_dailing.setText(s.substring(0, length - 1));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        image_del.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tv_dailing.setText("");
                // Returning false does not consume the long press, so the click listener can also
                // fire on release. The length guard there makes that a no-op on the now-empty
                // text.
                return false;
            }
        });
        image_dailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Blank covers both empty and whitespace-only text, so neither dials nor reaches
                // the limit check.
                if (StringUtils.isBlank(tv_dailing.getText().toString())) {
                    // nothing entered, nothing to dial
                } else if (joinUserCount >= LoginContext.getInstance().getConfscalePSTN()) {
                    // Reached when joinUserCount is at least the PSTN scale. With a scale of 10, a
                    // count of 10 shows this dialog, while 9 lets the number through.
                    LimitCountContext.getInstance().showMaxInvitePSTNDialog(getActivity());
                } else {
                    String phone = Util.removeLongNumberPrefix(tv_dailing.getText().toString());
                    BaseResp<List<InvitePhoneBean>> listBaseResp = new BaseResp<>();
                    List<InvitePhoneBean> invitePhoneBeanList = new ArrayList<>();
                    InvitePhoneBean invitePhoneBean = new InvitePhoneBean();
                    invitePhoneBean.setPhoneNumber(phone);
                    // Keypad entry has no contact name, so the processed number is used as the
                    // display name too.
                    invitePhoneBean.setName(phone);
                    invitePhoneBeanList.add(invitePhoneBean);
                    // The response carries true and the single-entry list, the same shape a
                    // multi-contact invite would use.
                    listBaseResp.setReturn(true, invitePhoneBeanList);
                    // The static callback is invoked directly, so it must have been assigned
                    // before this click or this line throws.
                    SdkInvitationCallImpl.invitePhoneListCallback.onCallback(listBaseResp);
                    // Finishing right after the hand-off closes the dial pad, so the same number
                    // is not sent twice from this screen.
                    getActivity().finish();
                }
                // Exit is reached on every branch, including the blank case, so enter and exit
                // stay paired.
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tv_dailing.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the view's current text, which has the same content as s. setText still
                // updates tv_dailing while it is GONE, so the key handlers keep working on the
                // hidden view.
                if(!TextUtils.isEmpty(tv_dailing.getText().toString())){
                    tv_dailing.setVisibility(View.GONE);
                    tv_dailing_text.setVisibility(View.VISIBLE);
                    tv_dailing_text.setText(tv_dailing.getText().toString());
                }else{
                    tv_dailing.setVisibility(View.VISIBLE);
                    tv_dailing_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected IPresenter getPresenter() {
        // Null unless setPresenter has been called first.
        return mPresenter;
    }

    @Override
    public void showQsDialog() {
        showDialog();
    }

    @Override
    public void cancelQsDialog() {
        cancelDialog();
    }

    @Override
    public void setPresenter(@NonNull DailingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Each key appends exactly one character; for example, "12" followed by tv_num_p1 gives
        // "12#". Any other id leaves the text unchanged.
        int id = v.getId();
        if(id == R.id.tv_num0){
            tv_dailing.setText(tv_dailing.getText().toString()+"0");
        }else if(id == R.id.tv_num1){
            tv_dailing.setText(tv_dailing.getText().toString()+"1");
        }else if(id == R.id.tv_num2){
            tv_dailing.setText(tv_dailing.getText().toString()+"2");
        }else if(id == R.id.tv_num3){
            tv_dailing.setText(tv_dailing.getText().toString()+"3");
        }else if(id == R.id.tv_num4){
            tv_dailing.setText(tv_dailing.getText().toString()+"4");
        }else if(id == R.id.tv_num5){
            tv_dailing.setText(tv_dailing.getText().toString()+"5");
        }else if(id == R.id.tv_num6){
            tv_dailing.setText(tv_dailing.getText().toString()+"6");
        }else if(id == R.id.tv_num7){
            tv_dailing.setText(tv_dailing.getText().toString()+"7");
        }else if(id == R.id.tv_num8){
            tv_dailing.setText(tv_dailing.getText().toString()+"8");
        }else if(id == R.id.tv_num9){
            tv_dailing.setText(tv_dailing.getText().toString()+"9");
        }else if(id == R.id.tv_num_p1){
            tv_dailing.setText(tv_dailing.getText().toString()+"#");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Delivered on the main thread, so this write and the dial click's read of joinUserCount
     * happen on the same thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void obtainUserCount(UserListChangeEvent userListChangeEvent) {
        // A null event is ignored and the previous count is kept.
        if (userListChangeEvent == null) {
            return;
        }
        joinUserCount = userListChangeEvent.getJoinUserCount();
    }
}
