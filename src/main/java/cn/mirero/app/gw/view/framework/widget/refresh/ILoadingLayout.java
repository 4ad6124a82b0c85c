/*
 * Declares setters for the pull, release and refreshing labels, the text typeface, the loading
 * drawable and the last-updated label; each implementation decides how these are applied.
 */
package cn.mirero.app.gw.view.framework.widget.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

	public void setLoadingDrawable(Drawable mPullRefreshDrawable);
	
	public void setLastUpdatedLabel(CharSequence label);

}
