package cn.mirero.app.gw.common.multialbum;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

// 返回键
class PhotoSelectorActivity$2 implements View.OnClickListener {
	final PhotoSelectorActivity activity;

	PhotoSelectorActivity$2(PhotoSelectorActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// where is true while the album list shows; from the photo grid, back returns to the list
		// (0 is VISIBLE, 4 is INVISIBLE) instead of closing.
		if (activity.where) {
			activity.finish();
		} else {
			activity.listView.setVisibility(0);
			activity.gridView.setVisibility(4);
			activity.title.setText("相册");
			activity.where = true;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
