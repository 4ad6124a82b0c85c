/*
 * An organization browsing fragment that hides its OfficeFragmentActivity host's head view once
 * the activity is created, and takes a key press only to step back one navigation level.
 */
package cn.mirero.app.gw.view.office.im;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

import com.mirero.ecloud.im.fragment.OrganizationFragment;

public class IndexOrganizationFragment extends OrganizationFragment implements KeyDownListener {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeadFragment();
    }
    
    public void initHeadFragment() {
        if(getActivity() != null && getActivity() instanceof OfficeFragmentActivity) {
            OfficeFragmentActivity containner = (OfficeFragmentActivity)getActivity();
            HeadFragment head = containner.getHeadFragment();
            if(head != null) {
                containner.hiddenHeadView();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyProcessed = false;
        // A level above 0 means the view is nested, so the key shrinks navigation by one level and
        // reports it handled; at level 0 it returns false and the host keeps the key.
        if(super.GetNaviLevel() > 0) {
            super.NaviShrink();
            isKeyProcessed = true;
        }
        
        return isKeyProcessed;
    }
}
