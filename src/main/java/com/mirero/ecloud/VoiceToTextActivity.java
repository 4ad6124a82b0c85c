/*
 * Builds a title-less screen from the voice_to_text layout, fills voice_text from the "content"
 * extra, and gives the close button a VoiceToTextCloseListener bound to this activity.
 */
package com.mirero.ecloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * 显示语音消息转成的文字（extra "content"），点击关闭按钮退出。
 */
public class VoiceToTextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the feature request fails with an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voice_to_text);
		TextView text = (TextView) findViewById(R.id.voice_text);
		// A missing extra gives null, which setText shows as empty.
		text.setText(getIntent().getStringExtra("content"));
		findViewById(R.id.voice_text_close).setOnClickListener(new VoiceToTextCloseListener(this));
	}
}
