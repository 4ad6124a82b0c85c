/*
 * Edits one conference text, chosen by the "module" extra, and returns it to the caller. onCreate
 * shows either the single-line box or the remark box and hides the other, fills the shown box from
 * "content" and passes clicks to separate listener classes. The keyboard helpers and saveResult
 * are package-private, so classes in this package can call them. saveResult returns the module and
 * text with RESULT_OK and closes the screen.
 */
package com.mirero.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

/**
 * 修改会议的一项内容。module 1 标题、2 地点、3 备注（多行输入框）；原内容由 "content" 传入，
 * 保存后以 "result" 返回。
 */
public class ConferenceModifyActivity extends BaseActivity {

	public static final String TAG = "ConferenceModifyActivity";
	public static final int MODULE_TITLE = 1;
	public static final int MODULE_ADDRESS = 2;
	public static final int MODULE_REMARK = 3;

	int module;
	EditText edit;
	EditText conferenceRemarkEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conference_modify);
		module = getIntent().getIntExtra("module", MODULE_TITLE);
		String content = getIntent().getStringExtra("content");
		initHeader();
		hiddenFunctionButton();
		// Any module value other than 2 or 3 is treated as the title.
		if (module == MODULE_REMARK) {
			setTopTitle(R.string.conference_remark);
		} else if (module == MODULE_ADDRESS) {
			setTopTitle(R.string.conference_address);
		} else {
			setTopTitle(R.string.conference_title);
		}
		setFunctionText(getString(R.string.ecloud_save));
		edit = (EditText) findViewById(R.id.conference_modify_et);
		conferenceRemarkEdit = (EditText) findViewById(R.id.conference_remark_et);
		EditText shown = module == MODULE_REMARK ? conferenceRemarkEdit : edit;
		(module == MODULE_REMARK ? edit : conferenceRemarkEdit).setVisibility(View.GONE);
		if (content != null) {
			shown.setText(content);
			// Places the cursor after the existing text.
			shown.setSelection(content.length());
		}
		shown.setOnClickListener(new ConferenceSoftInputListener(this));
		back_button.setOnClickListener(new ConferenceCloseListener(this));
		funTextButton.setOnClickListener(new ConferenceSaveListener(this));
	}

	/**
	 * 软键盘是否在显示：窗口可见区域比根 view 矮出一截即认为键盘弹出
	 */
	boolean isSoftShowing() {
		View root = getWindow().getDecorView();
		Rect rect = new Rect();
		root.getWindowVisibleDisplayFrame(rect);
		// The keyboard counts as shown when more than a quarter of the root height lies below the
		// visible frame; for example, a 2000 px root with a visible bottom of 1200 gives 800 >
		// 500, so true.
		return root.getHeight() - rect.bottom > root.getHeight() / 4;
	}

	void showSoftInput() {
		// Targets the same box that onCreate made visible.
		EditText shown = module == MODULE_REMARK ? conferenceRemarkEdit : edit;
		shown.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(shown, InputMethodManager.SHOW_IMPLICIT);
	}

	void hideSoftInput() {
		View focus = getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	void saveResult(String content) {
		Intent intent = new Intent();
		intent.putExtra("module", module);
		intent.putExtra("result", content);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
