package cn.mirero.app.gw.common.multialbum;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

// 点击相册列表事件
class PhotoSelectorActivity$3 implements AdapterView.OnItemClickListener {
	final PhotoSelectorActivity activity;

	PhotoSelectorActivity$3(PhotoSelectorActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		// Marks the grid as showing so back returns to the list; the clicked position reaches the
		// event bus subscriber inside a bundle.
		activity.where = false;
		TestEvent eve = new TestEvent("list_view_item_click");
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		eve.set_bundle(bundle);
		activity.eventBus.post(eve);
		NBSEventTraceEngine.onItemClickExit();
	}
}
