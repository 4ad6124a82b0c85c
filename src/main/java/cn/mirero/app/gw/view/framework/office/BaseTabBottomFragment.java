/*
 * Serves as a base for office fragments that show the bottom tab bar. When the view is created, it
 * wires the head fragment's back action and shows BottomFragment. When the view is destroyed, it
 * hides the title items.
 */
package cn.mirero.app.gw.view.framework.office;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class BaseTabBottomFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleFragment(headFragment, new ViewBackClickListener());
        // The bottom bar is shown again every time such a fragment's view is created.
        fragmentManager.beginTransaction().show(BottomFragment).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headFragment.setTitle(View.GONE, View.GONE, View.GONE, new ViewBackClickListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


	private class ViewBackClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
			if (v.getId() == R.id.head_back_iv) {
				 if(fragmentManager.getBackStackEntryCount() > 0){
					 // With nothing on the back stack, back finishes the whole activity, unlike
					 // BaseNoBottomFragment, which does nothing.
					 viewToBack();
				 }else {
                     getActivity().finish();
                 }
			}
            NBSEventTraceEngine.onClickEventExit();
		}
	}


    /**
     * Returning false leaves the key event unconsumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
