/*
 * A conversation list fragment that, once started, hides the head view of its
 * OfficeFragmentActivity host when that host has a head fragment, and declines every key press so
 * the host handles it.
 */
package cn.mirero.app.gw.view.office.im;

import android.view.KeyEvent;

import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;

import com.mirero.ecloud.im.fragment.ConversationFragment;

public class IndexConversationFragment extends ConversationFragment implements KeyDownListener {
    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every onStart, so the head view is hidden again each time the fragment returns
        // to the foreground.
        initHeadFragment();
    }
    private void initHeadFragment() {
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
        return false;
    }
}
