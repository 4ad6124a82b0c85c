/*
 * Serves as a base for office fragments that hide the bottom tab bar while they are shown. When
 * the view is created, it wires the head fragment's back action and hides BottomFragment. When the
 * view is destroyed, it hides the title items and unregisters the key listener from the activity.
 */
package cn.mirero.app.gw.view.framework.office;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class BaseNoBottomFragment extends BaseFragment implements
        KeyDownListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleFragment(headFragment, new ViewBackClickListener());
        // The bottom bar is hidden on every view creation, the opposite of BaseTabBottomFragment.
        fragmentManager.beginTransaction().hide(BottomFragment).commit();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The three title items are set to GONE so the next fragment starts from a bare title bar.
        headFragment.setTitle(View.GONE, View.GONE, View.GONE, new ViewBackClickListener());

        // The activity is null once the fragment is detached, and the cast assumes the host is
        // OfficeFragmentActivity.
        if(getActivity() != null) {
            ((OfficeFragmentActivity)getActivity()).unRegistKeyListener();
        }
    }
    
	public void setHeadView(View view,int id) {
		super.findHeadViews(view);
		super.setTilte(getString(id));
		// The left icon is made visible and, unless a listener is passed in, pops the back stack.
		leftIv.setVisibility(View.VISIBLE);
		leftIv.setOnClickListener(new ViewBackClickListener());
	}

	@Override
	public void setHeadView(View view, int id,
			View.OnClickListener onClickListener) {
		super.findHeadViews(view);
		super.setTilte(getString(id));
		leftIv.setVisibility(View.VISIBLE);
		leftIv.setOnClickListener(onClickListener);
	}

	public void setHeadView(View view) {
		super.findHeadViews(view);
		leftIv.setVisibility(View.VISIBLE);
		leftIv.setOnClickListener(new ViewBackClickListener());
	}

    public void setHeadTitle(String tilte){
        super.setTilte(tilte);
    }

	private class ViewBackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
			if (v.getId() == R.id.head_back_iv) {
				 // Back pops only when there is a back-stack entry; with an empty stack the tap
				 // does nothing.
				 if(fragmentManager.getBackStackEntryCount() > 0){
					 viewToBack();
				 }
			} else if (v.getId() == R.id.head_right_iv) {
			} else if (v.getId() == R.id.head_right_tv) {

			}
            NBSEventTraceEngine.onClickEventExit();
		}
	}

    /**
     * Returning false means the key event is not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

}
