package cn.mirero.app.gw.common.multialbum;

import android.os.Bundle;

/**
 * PhotoSelectorActivity 通过 eventBus 发给自己的事件：msg 说明是什么事件（如 "list_view_item_click"），
 * bundle 带参数（如被点相册的 "position"）
 */
public class TestEvent {

	private String msg;
	private Bundle _bundle;

	public TestEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public Bundle get_bundle() {
		return _bundle;
	}

	public void set_bundle(Bundle bundle) {
		this._bundle = bundle;
	}
}
