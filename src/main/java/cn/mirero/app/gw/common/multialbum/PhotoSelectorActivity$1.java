package cn.mirero.app.gw.common.multialbum;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

// 返回所选图片
class PhotoSelectorActivity$1 implements View.OnClickListener {
	final PhotoSelectorActivity activity;

	PhotoSelectorActivity$1(PhotoSelectorActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the selected list under the "Images" extra with result code 5000 and closes the
	 * activity, even when nothing was selected.
	 */
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		if (this.activity.mSelectedPhotos.size() > 0) {
			for (int i = 0; i < activity.mSelectedPhotos.size(); i++) {
				System.out
						.println("---------mSelectedPhotos>>>>>>>>>>"
								+ activity.mSelectedPhotos.get(i));
			}

		}
		Intent intent = new Intent();
		intent.putExtra("Images", activity.mSelectedPhotos);
		activity.setResult(5000, intent);
		activity.finish();
		NBSEventTraceEngine.onClickEventExit();
	}
}
