package cn.mirero.app.gw.plugin.feedback;

import android.os.Bundle;

import cn.mirero.app.gw.view.office.settings.SettingFragmentActivity;

/**
 * 意见反馈（服务容器的 wdappoa://servicefeedback 打开）：设置里的反馈页，
 * 其中 "我的反馈" 和返回都由 SettingFragmentActivity 处理
 */
public class FeedbackActivity extends SettingFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// SettingFragmentActivity shows the page given in the "index" extra
		getIntent().putExtra("index", SETTING_FEEDBACK_INDEX);
		super.onCreate(savedInstanceState);
	}
}
