/*
 * Collects feedback text and an optional email and posts them to the settings feedback URL as a
 * Volley POST. Taps arrive in onClick, which refuses empty text and otherwise builds the request
 * with this fragment as both the success and the error listener. The user id is read from login
 * preferences in initialized, so initialized must run before the first commit. Both callbacks
 * dismiss the loading indicator that onClick showed, and a successful post also leaves the view.
 */
package cn.mirero.app.gw.view.home;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.group.FeedBackBean;
import cn.mirero.app.gw.view.framework.home.HomeBaseFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 *@description  意见反馈
 */
public class FeedbackView extends HomeBaseFragment implements OnClickListener,Listener<FeedBackBean>,ErrorListener{

    /**
     * Both inputs are read only when the commit button is clicked, so their text is taken as it
     * stands at that moment.
     */
    private EditText feedback_context,feedback_email;
    private Button feedback_commit;
    
    /**
     * Stays null when login preferences hold no "userId", and that null is then what goes into the
     * "userid" parameter.
     */
    private String userIdStr;
    
    public FeedbackView() {
        
    }
    
    @Override
    protected void setTitleFragment(HeadFragment headFragment, OnClickListener onClickListener) {
        
        // Unlike GroupHome, this passes on the listener it is given, so header clicks are not
        // routed to this fragment's onClick.
        headFragment.setTitle(R.drawable.head_back_icon, R.string.settings_feedback_title,
            View.GONE, onClickListener);
    }

    @Override
    protected int layoutId() {
        return R.layout.group_feedback;
    }

    @Override
    protected void findViews(View rootView) {
        // Hides the layout's own title bar, since the HeadFragment supplies the title here.
        rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
        feedback_context = (EditText)rootView.findViewById(R.id.feedback_context);
        feedback_email = (EditText)rootView.findViewById(R.id.feedback_email);
        feedback_commit = (Button)rootView.findViewById(R.id.feedback_commit);
    }

    @Override
    protected void initialized() {
        feedback_commit.setOnClickListener(this);

        OaApplication app = (OaApplication) getActivity().getApplication();
        // Read once at setup; a login that happens while this view is open is not picked up until
        // initialized runs again.
        userIdStr = app.spLogin.getString("userId", null);
        
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Text made of only spaces is not empty, so only a field with no characters at all gets
        // the tip toast.
        if(TextUtils.isEmpty(feedback_context.getText())){
            Toast.makeText(getActivity(), R.string.plugin_feedback_tip,Toast.LENGTH_SHORT).show();
        } else {
            // 开始请求
            loading.show();
            OaApplication app = (OaApplication) getActivity().getApplication();
            OaRequestParams param = new OaRequestParams(getActivity());
            param.addParam("userid", userIdStr);
            // The device type is always sent as 1 from this screen.
            param.addParam("devicetype", 1);
            param.addParam("content", feedback_context.getText().toString());
            // Unlike userid, vid falls back to an empty string when it is missing.
            param.addParam("vid", app.spLogin.getString("vid", ""));
            param.addParam("email", feedback_email.getText().toString());
            // The response is parsed into FeedBackBean, and the result goes to onResponse or
            // onErrorResponse on this fragment.
            OaRequest<FeedBackBean> oaRequest = new OaRequest<FeedBackBean>(
                    com.android.volley.Request.Method.POST,
                    param,
                    OARequestConst.Settings.SETTINGS_FEEDBACK_URL,
                    FeedbackView.this,
                    FeedbackView.this,
                    FeedBackBean.class,
                    getActivity());
            // The request is only queued here, so the click handler returns at once and the
            // loading indicator stays up until a callback dismisses it.
            operator.request(oaRequest);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The feedback text is kept after a failure, so the user can tap commit again without
        // retyping.
        loading.dismiss();
        NotifyUtil.getInstance(getActivity()).showToast(R.string.tips_feedback_error);
    }

    @Override
    public void onResponse(FeedBackBean response) {
        loading.dismiss();
        Toast.makeText(getActivity(), R.string.plugin_feedback_success,Toast.LENGTH_SHORT).show();
        // Leaves the screen only after the success toast is shown, so the toast still appears once
        // the view is gone.
        viewToBack();
    }
}
