/*
 * Gives an EditText keyboard focus and asks the input method service to show the soft keyboard for
 * it; a null field is ignored.
 */
package cn.mirero.app.gw.common.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 手机相关的小工具
 */
public class PhoneUtils {

	private PhoneUtils() {
	}

	/**
	 * 让输入框获得焦点并弹出软键盘
	 */
	public static void showSoftInputMode(EditText editText) {
		if (editText == null) {
			return;
		}
		// Focus is enabled in both modes before requestFocus, because requestFocus does nothing on
		// a view that cannot take focus.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
