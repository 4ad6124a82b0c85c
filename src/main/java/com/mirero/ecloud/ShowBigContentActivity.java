/*
 * Builds a title-less screen from show_big_content, puts the "content" extra into
 * big_content_text, and gives one ShowBigContentCloseListener to both the text and its scroll
 * container.
 */
package com.mirero.ecloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * 双击聊天气泡后全屏显示这条消息的文字（extra "content"），点击任意处关闭。
 */
public class ShowBigContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_big_content);
		String content = getIntent().getStringExtra("content");
		TextView text = (TextView) findViewById(R.id.big_content_text);
		text.setText(content);
		ShowBigContentCloseListener closeListener = new ShowBigContentCloseListener(this);
		text.setOnClickListener(closeListener);
		// The scroll view gets the listener too, so a tap beside the text also reaches it.
		findViewById(R.id.big_content_scroll).setOnClickListener(closeListener);
	}
}
