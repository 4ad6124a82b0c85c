package cn.mirero.app.gw.view.framework.office;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 一次显示一个"主"页面的 activity。子类在 onCreate 中 setContentView 并准备好数据，
 * onCreate 结束后(onPostCreate)调用 initPrimaryFragment() 显示第一个页面；
 * switchPrimaryFragment(id) 用 getPrimaryFragmentClass(id) 新建页面替换 getPrimaryFragmentStubId(id)。
 */
public abstract class FragmentGroupActivity extends FragmentActivity {

	/** 当前显示的主页面 */
	protected Fragment mCurrentPrimaryFragment;

	protected abstract void initPrimaryFragment();

	protected abstract Class<? extends Fragment> getPrimaryFragmentClass(int fragmentId);

	protected abstract Bundle getPrimaryFragmentArguments(int fragmentId);

	protected abstract int getPrimaryFragmentStubId(int fragmentId);

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState == null) {
			initPrimaryFragment();
		} else {
			// 页面由系统恢复时，取回恢复后的当前页面
			mCurrentPrimaryFragment = getSupportFragmentManager().findFragmentById(
					getPrimaryFragmentStubId(0));
		}
	}

	protected void switchPrimaryFragment(int fragmentId) {
		Class<? extends Fragment> clazz = getPrimaryFragmentClass(fragmentId);
		Fragment fragment;
		try {
			fragment = clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + clazz, e);
		}
		Bundle args = getPrimaryFragmentArguments(fragmentId);
		if (args != null) {
			fragment.setArguments(args);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(getPrimaryFragmentStubId(fragmentId), fragment)
				.commitAllowingStateLoss();
		mCurrentPrimaryFragment = fragment;
	}
}
