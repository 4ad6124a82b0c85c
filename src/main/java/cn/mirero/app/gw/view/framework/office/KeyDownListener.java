/*
 * A hook letting a fragment decide whether it consumes a key press.
 */
package cn.mirero.app.gw.view.framework.office;

import android.view.KeyEvent;

public interface KeyDownListener {

    public boolean onKeyDown(int keyCode, KeyEvent event);

}
