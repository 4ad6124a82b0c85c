package cn.mirero.app.gw.view.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import cn.mirero.app.gw.Configure;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.view.framework.home.HomeBaseFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.NoScrollGridView;
import cn.mirero.app.gw.view.framework.widget.NoScrollListView;
import cn.mirero.app.gw.view.home.adapter.HomeGridAdapter;
import cn.mirero.app.gw.view.home.adapter.HomeListAdapter;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

@SuppressLint("NewApi")
public class GroupHome extends HomeBaseFragment implements OnClickListener,OnItemClickListener {

    private NoScrollGridView gridView;
    private NoScrollListView listView;
    private View noLoginView,loginView;
    private TextView grouphome_login_todo,grouphome_login_notice,grouphome_login_report;

    public GroupHome() {

    }

    @Override
    protected int layoutId() {
        return R.layout.group_home;// 设置整体布局
    }

    @Override
    protected void findViews(View rootView) {
        gridView = (NoScrollGridView) rootView.findViewById(R.id.grouphome_gridview);
        listView = (NoScrollListView) rootView.findViewById(R.id.grouphome_listview);
        noLoginView = rootView.findViewById(R.id.grouphome_nologin_layout);
        loginView = rootView.findViewById(R.id.grouphome_login_layout);
        grouphome_login_todo = (TextView) rootView.findViewById(R.id.grouphome_login_todo);
        grouphome_login_notice = (TextView) rootView.findViewById(R.id.grouphome_login_notice);
        grouphome_login_report = (TextView) rootView.findViewById(R.id.grouphome_login_report);
    }

    @Override
    protected void setTitleFragment(HeadFragment headFragment,
        OnClickListener onClickListener) {
        // Passes this fragment instead of the given listener, which is why onClick also handles
        // the header back and right-hand icon ids.
        headFragment.setTitle(View.GONE,
            R.drawable.title_logo, R.drawable.head_settings_icon,
            GroupHome.this);
    }

    @Override
    protected void initialized() {
        // The labels come from the group_home_arrays resource and the other data from
        // Configure.groupHomeData; matching one to the other is left to HomeGridAdapter.
        gridView.setAdapter(new HomeGridAdapter(getActivity(), getResources()
            .getStringArray(R.array.group_home_arrays),
            Configure.groupHomeData));// 设置Gridview adapter

        listView.setAdapter(new HomeListAdapter(getActivity(), null));// 设置listView的Adapter
        gridView.setOnItemClickListener(this);
        // The whole panel is the click target, so tapping anywhere in it opens the login screen or
        // the office screen.
        loginView.setOnClickListener(this);
        noLoginView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        
        NBSEventTraceEngine.onClickEventEnter(view, this);
        
        switch (view.getId()) {
        case R.id.head_back_iv:
            viewToBack();
            break;
        // The text and icon variants of the header's right-hand button both open settings.
        case R.id.head_right_tv:
        case R.id.head_right_iv:
            replaceViewToStack(new SettingsFragment());
            break;
        case R.id.grouphome_nologin_layout:
        {
            Intent in = new Intent(view.getContext(), LoginActivity.class);
            // Tells LoginActivity it was opened from this home screen with the type value "1".
            in.putExtra("type", "1");
            startActivity(in);
            break;
        }
        case R.id.grouphome_login_layout:
        {
            Intent intent = new Intent(view.getContext(), OfficeFragmentActivity.class);
            startActivity(intent);
            break;
        }
        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading indicator of the first grid item ends once its page is left.
        loading.dismiss();

        // Starts at 0, which is View.VISIBLE, and only the not-logged-in branch changes it, so a
        // logged-in user sees loginView and noLoginView is set to GONE.
        int loginvisible = 0, noLoginVisibility = 0;
        OaApplication app = (OaApplication)getActivity().getApplication();
        // A missing "isLogin" flag counts as logged out, so a fresh install shows the login prompt
        // panel.
        if (!app.spLogin.getBoolean("isLogin", false)) {
            loginvisible = View.GONE;
            noLoginVisibility = View.VISIBLE;
        } else {
            noLoginVisibility = View.GONE;
        }
        loginView.setVisibility(loginvisible);
        noLoginView.setVisibility(noLoginVisibility);
        // The counts are set even while their panel is hidden, and any stored count that is
        // missing shows as "0".
        grouphome_login_todo.setText(app.spLogin.getString("todo", "0"));
        grouphome_login_notice.setText(app.spLogin.getString("notice", "0"));
        grouphome_login_report.setText(app.spLogin.getString("report", "0"));
    }

    // GridView 记录
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Only position 0 starts an activity, so only it shows the loading indicator.
        if (position == 0) {
            loading.show();
            Intent intent =new Intent(getActivity(),BrowserActivity.class);
            // The URL is fixed, with userType=2, and nothing about the current user is added to
            // it.
            intent.putExtra("url",
                "http://gwtest.example/mkh/index.html?userType=2");
            startActivity(intent);
        }
        
        NBSEventTraceEngine.onItemClickExit();
    }
}
