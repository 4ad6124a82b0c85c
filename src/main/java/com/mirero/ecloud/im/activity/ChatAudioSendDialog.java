/*
 * Activity shown as a dialog. onCreate parses the extra only to show the seconds, and onClick
 * always finishes, returning the untouched string with RESULT_OK or no data with RESULT_CANCELED.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 粘贴语音后确认是否发送。extra "audio" 为 "路径;秒数"，“发送”时原样以 "audio" 返回 RESULT_OK。
 */
public class ChatAudioSendDialog extends Activity implements View.OnClickListener {
	private String audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_audio_send_dialog);
		audio = getIntent().getStringExtra("audio");
		// The "audio" extra must be present. Example: "x;5" splits into two parts and shows 5; a
		// string without a semicolon gives one part, so the prompt shows "0".
		String[] infos = audio.split(";");
		TextView text = (TextView) findViewById(R.id.send_dialog_text);
		text.setText(String.format(getResources().getString(R.string.send_audio_confirm),
				infos.length > 1 ? infos[1] : "0"));
		findViewById(R.id.send_dialog_ok).setOnClickListener(this);
		findViewById(R.id.send_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_dialog_ok) {
			Intent data = new Intent();
			data.putExtra("audio", audio);
			setResult(RESULT_OK, data);
		} else {
			// Any view other than the send button, here the cancel button, returns
			// RESULT_CANCELED.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
