/*
 * Lets the user pick Chinese or English from two checkbox rows and applies the pick only when the
 * header save title is tapped. changeLanguage fills the boxes from the application's current
 * locale, and each tap on a row or box stores the pick in checkCode. Save passes that code to
 * setLocale, raises OfficeFragmentActivity.isReLoad and goes back, while the header back or the
 * back key leaves without applying anything.
 */
package cn.mirero.app.gw.view.office.settings;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.BaseFragment;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 系统语言设置
 */
public class LanguageSetupFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener {
	//选中的语言：1 中文，2 英文
    private int checkCode;

    private CheckBox mIvChineseView;

    private CheckBox mIvEnglishView;
    
    private RelativeLayout rl_language_chinese;
    private RelativeLayout rl_language_english;

    /**
     * Applies checkCode like the save branch of onClick and then goes back, but it does not raise
     * the reload flag.
     */
    public View.OnClickListener savaSetting = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            switch (checkCode) {
            case 1:// 中文
                OaApplication.getInstance().setLocale(1);
                break;
            case 2:// 英语
                OaApplication.getInstance().setLocale(2);
                break;
            default:
                break;
            }
            ((SettingFragmentActivity) getActivity()).onBackPressed();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Its onFling returns false for every fling, so the detector never consumes a gesture through
     * this listener.
     */
    class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        //设置最小滑动直径
        private final int mMinDistance = 20;
        //设置最大滑动直径
        private final int mMaxDistance = 200;
        //设置最大滑动速度
        private final int mMaxVelocity = 50;
        //设置最小滑动速度
        private final int mMinVelocity = 0;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            //大于最大直径并且大于最大速度的时候需要做相应的控制
            if (e2.getX() - e1.getX() > mMaxDistance && Math.abs(velocityX) > mMaxVelocity) {
            	
            }

            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; it leaves through the activity without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 调用SettingFragmentActivity的onBackPressed方法
            ((SettingFragmentActivity) getActivity()).onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_language_setup;
    }

    @Override
    protected void findViews(View rootView) {
        setHeadView(rootView, R.string.setup_system_language, this);
        setHeadRightView(R.string.titles_save,this);
        mIvChineseView = (CheckBox) rootView.findViewById(R.id.iv_language_chinese);
        // Both the checkbox and its surrounding row get listeners, so a tap on either selects the
        // same language.
        mIvChineseView.setOnClickListener(this);
        mIvEnglishView = (CheckBox) rootView.findViewById(R.id.iv_language_english);
        mIvEnglishView.setOnClickListener(this);
        rl_language_chinese = (RelativeLayout) rootView.findViewById(R.id.rl_language_chinese);
		rl_language_chinese.setOnClickListener(this);
		rl_language_english = (RelativeLayout) rootView.findViewById(R.id.rl_language_english);
		rl_language_english.setOnClickListener(this);
		
    }

    @Override
    protected void initialized() {
        // Only the boxes are set here; checkCode stays 0 until a tap, so saving without a tap
        // calls neither setLocale nor reLoadData but still goes back.
        changeLanguage();
    }

    @Override
    public void onClick(View view) {
    	NBSEventTraceEngine.onClickEventEnter(view, this);
    	
    	// Two switches run in turn: this one handles header actions and the next one handles
    	// language picks. An id matches at most one of them.
    	switch (view.getId()) {
		case R.id.head_back_iv: // 返回
			((SettingFragmentActivity) getActivity()).onBackPressed();
			break;

		case R.id.head_right_tv: // 保存
			
			// Codes 1 and 2 each apply that locale and raise the reload flag; 0 falls to default
			// and changes nothing.
			switch (checkCode) {
            case 1:// 中文
                OaApplication.getInstance().setLocale(1);
                reLoadData();
                break;
            case 2:// 英语
                OaApplication.getInstance().setLocale(2);
                reLoadData();
                break;
            default:
                break;
            }
			
		  ((SettingFragmentActivity) getActivity()).onBackPressed();
			break;

		}
    	
    	// A CheckBox toggles itself when clicked, so each case forces both states explicitly.
    	// Tapping the already-selected box therefore leaves it checked, not cleared.
    	switch (view.getId()) {
	//点击中文
		case R.id.rl_language_chinese:
			mIvChineseView.setChecked(true);
			mIvEnglishView.setChecked(false);
			checkCode = 1;
			break;
		case R.id.iv_language_chinese:
			mIvChineseView.setChecked(true);
			mIvEnglishView.setChecked(false);
			checkCode = 1;
			break;
		//点击英文
		case R.id.rl_language_english:
			checkCode = 2;
			mIvChineseView.setChecked(false);
			mIvEnglishView.setChecked(true);
			break;
		case R.id.iv_language_english:
			checkCode = 2;
			mIvChineseView.setChecked(false);
			mIvEnglishView.setChecked(true);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
		
    }
         
    /**
     * 设置刷新标志
     */
    private void reLoadData() {
        // Sets a static flag on OfficeFragmentActivity; nothing in this class clears it.
        OfficeFragmentActivity.isReLoad = true;

    }

    public void changeLanguage() {
        // Code 1 shows Chinese; any other value, including one never set, shows English.
        int locale = OaApplication.getInstance().getLocale();
        if (locale == 1) {// 中文
            mIvChineseView.setChecked(true);
            mIvEnglishView.setChecked(false);
        } else {// 英文
            mIvChineseView.setChecked(false);
            mIvEnglishView.setChecked(true);
        }

    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's own result, so the touch counts as consumed only when
		// mGestureDetector handles it.
		return  mGestureDetector.onTouchEvent(event);
	}
}
