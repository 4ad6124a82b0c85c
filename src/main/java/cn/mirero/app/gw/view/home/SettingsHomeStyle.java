/*
 * Lets the user choose a home page layout by swiping between two preview images and saving the
 * index of the chosen page. onPageSelected tracks the current page and hides the arrow that would
 * move past either end. The arrow buttons move the pager by one page. The select button writes the
 * index under "home" in the application's spLogin preferences, then finishes the activity and
 * opens LoginActivity.
 */
package cn.mirero.app.gw.view.home;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.view.framework.home.HomeBaseFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.home.adapter.ViewPagerAdapter;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class SettingsHomeStyle extends HomeBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager pager;
    private ImageView settings_homestyle_left, settings_homestyle_right;
    private Button settings_homestyle_selected;
    private SharedPreferences.Editor editor;
    /**
     * Index written on selection; it stays 0 until onPageSelected fires, so saving without swiping
     * stores page 0.
     */
    private int selectedPage = 0;

    @Override
    protected void setTitleFragment(HeadFragment head_fragment, View.OnClickListener clickListener) {
        head_fragment.setTitle(R.drawable.icon_back_drawable, R.string.settings_homestyle_title, 8, clickListener);
    }

    @Override
    protected int layoutId() {
        return R.layout.settings_home_style;
    }

    @Override
    protected void findViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.settings_homestyle_viewpager);
        settings_homestyle_left=(ImageView) view.findViewById(R.id.settings_homestyle_left);
        settings_homestyle_right=(ImageView) view.findViewById(R.id.settings_homestyle_right);
        settings_homestyle_selected = (Button) view.findViewById(R.id.settings_homestyle_selected);
    }

    @Override
    protected void initialized() {
        OaApplication oaApplication = (OaApplication) getActivity().getApplication();
        // Editor kept for onClick; values reach storage only when commit is called there.
        editor = oaApplication.spLogin.edit();
        List<View> pageList = new ArrayList<View>();
        // The order of pages here fixes the saved index: page1 is 0 and page2 is 1.
        pageList.add(initImageView(R.drawable.settings_homestyle_page1));
        pageList.add(initImageView(R.drawable.settings_homestyle_page2));
        pager.setAdapter(new ViewPagerAdapter(pageList));
        pager.setOnPageChangeListener(this);
        settings_homestyle_left.setOnClickListener(this);
        settings_homestyle_right.setOnClickListener(this);
        settings_homestyle_selected.setOnClickListener(this);
    }

    /**
     * Builds one full-size pager page that shows the drawable as its background, with no padding.
     */
    private ImageView initImageView(int image) {
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams params_cms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);//LinearLayout布局
        imageView.setLayoutParams(params_cms);
        imageView.setBackgroundDrawable(getActivity().getResources().getDrawable(image));
        imageView.setPadding(0, 0, 0, 0);
        return imageView;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int selectedPage) {
        NBSEventTraceEngine.onPageSelectedEnter(selectedPage, this);// 埋点代码
        this.selectedPage = selectedPage;
        // Page 0 hides the left arrow and page 1 hides the right one, because setVisible hides the
        // view when passed true.
        setVisible(settings_homestyle_left, selectedPage == 0);
        setVisible(settings_homestyle_right, 1 == selectedPage);
        NBSEventTraceEngine.onPageSelectedExit();// 埋点代码
    }
    /**
     * The flag means hide: true gives GONE and false gives VISIBLE.
     */
    private void setVisible(View v,boolean visible){
        v.setVisibility(visible?View.GONE:View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);// 埋点代码
        switch (view.getId()) {
            case R.id.settings_homestyle_left:
                // Moves one page back or forward from the pager's current item.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                break;
            case R.id.settings_homestyle_right:
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            case R.id.settings_homestyle_selected:
                // commit writes synchronously, so the choice is stored before the activity
                // finishes and LoginActivity is opened.
                editor.putInt("home", selectedPage);
                editor.commit();
                getActivity().finish();
                replaceViewToActivity(LoginActivity.class);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();// 埋点代码
    }
}
