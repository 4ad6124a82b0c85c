/*
 * Shows a confirm dialog for a phone number sent from the page and, on confirm, dials it with
 * ACTION_CALL. execute reads "phone" from the first argument object and reports success at once,
 * before the user has chosen. The return value is left to the base execute. showUpdateDialog keeps
 * a single dialog in mDialog and does nothing while that dialog is showing.
 */
package cn.mirero.app.gw.common.plugins;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.widget.BaseDialog;
import cn.mirero.app.gw.view.framework.widget.MakeCallDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MakeCallPlugin extends CordovaPlugin {

	public static CallbackContext callbackContext;
	private Dialog mDialog;

	@Override
	public boolean execute(String action, JSONArray jsonArray,
			CallbackContext callbackContext) throws JSONException {
		if (jsonArray != null && jsonArray.length() > 0) {
			// getJSONObject and getString throw JSONException if the first element is not an
			// object or has no "phone" key; the exception propagates out of execute.
			String phone = jsonArray.getJSONObject(0).getString("phone");
			showUpdateDialog(phone);
			callbackContext.success();
		}
		return super.execute(action, jsonArray, callbackContext);
	}

	/**
	 * 拨打电话的提示框
	 */
	public void showUpdateDialog(final String phone) {
		// A second request while the dialog is open is dropped, so the dialog keeps showing the
		// first number.
		if (null != mDialog && mDialog.isShowing()) {

		} else {
			mDialog = new MakeCallDialog.Builder(cordova.getActivity())
					.setContent(phone).setTitle(R.string.make_call_title)
					.setPositiveBtn(R.string.make_call_btn_call,
							new BaseDialog.BaseDialogClickListener.OnActiconListener() {

								@Override
								public void onClick() {
									// ACTION_CALL dials straight away without the dialer screen,
									// so this dialog is the only confirmation step.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + phone));
									cordova.getActivity()
											.startActivity(intent);
									mDialog.dismiss();
								}

							})
					.setNegativeBtn(R.string.make_call_btn_cenal,
							new BaseDialog.BaseDialogClickListener.OnCancelListener() {

								@Override
								public void onClick() {
									mDialog.dismiss();
								}

							}).build();
			mDialog.show();
		}
	}
}
