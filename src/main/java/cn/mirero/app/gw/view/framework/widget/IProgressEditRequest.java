/*
 * Declares one method that takes a callback string, a command int and a maximum progress value.
 */
package cn.mirero.app.gw.view.framework.widget;

public interface IProgressEditRequest {

    public void NetRequest(final String Callback,final int jscmd,final int maxProgress);
}
