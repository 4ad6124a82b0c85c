/*
 * Popup offering camera, album or cancel for picking a picture; each choice closes the popup. The
 * camera choice asks the capture activity to write the photo to the uri given at construction, and
 * the album choice opens PhotoSelectorActivity. Both go through startActivityForResult on the
 * owning Activity, so that Activity must check IMAGE_RESULT or CAMERA_RESULT in its result
 * handler.
 */
package cn.mirero.app.gw.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.multialbum.PhotoSelectorActivity;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class GetPicturePopWindow extends PopupWindow implements View.OnClickListener {

	private Button button_camera;
	private Button button_album;
	private Button button_cancel;
	private Activity context;

	/**
	 * Request codes the owning Activity matches in onActivityResult to tell album results from
	 * camera results.
	 */
	public static final int IMAGE_RESULT = 7777;

	public static final int CAMERA_RESULT = 8888;

	public static final String IMAGE_TYPE = "image/*";

	private Uri uri;

	public GetPicturePopWindow(Activity context, Uri uri) {
		super(context);
		this.context = context;
		this.uri = uri;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.popwindow_getpicture, null);
		// Views are looked up before listeners are attached, since setListener uses the buttons
		// that initView fills in.
		initView(v);
		setListener();
		initSetting(v);
	}

	private void initSetting(View v) {
		this.setContentView(v);
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.dialogAnimation);
		ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
		this.setBackgroundDrawable(dw);
	}

	private void initView(View v) {
		button_cancel = (Button) v.findViewById(R.id.button_cancel);
		button_camera = (Button) v.findViewById(R.id.button_camera);
		button_album = (Button) v.findViewById(R.id.button_album);
	}

	private void setListener() {
		button_cancel.setOnClickListener(this);
		button_camera.setOnClickListener(this);
		button_album.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The enter/exit calls wrap every branch, so the tracing engine sees each click start and
		// finish.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.button_camera:
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT, the camera app writes the full image to uri rather than returning
			// it in the result Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			context.startActivityForResult(intent, CAMERA_RESULT);
			this.dismiss();
			break;
		case R.id.button_album:
			Intent getAlbum = new Intent(context,PhotoSelectorActivity.class);
			context.startActivityForResult(getAlbum, IMAGE_RESULT);
			this.dismiss();
			break;
		case R.id.button_cancel:
			this.dismiss();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
