/*
 * Configures SDActivity to browse the public downloads directory, with its own title and
 * FilePhoneForwardListener for forwarding.
 */
package com.mirero.ecloud.im.activity;

import android.os.Environment;
import android.view.View;

import com.mirero.ecloud.R;

import java.io.File;

/**
 * 浏览手机存储上的文件，勾选后转发（FilePhoneForwardListener）。
 */
public class FilePhoneActivity extends SDActivity {
	public static final String TAG = "FilePhoneActivity";

	@Override
	protected File getRootDir() {
		// 手机自带存储中的下载目录
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	@Override
	protected int getTitleRes() {
		return R.string.phone_file_title;
	}

	@Override
	protected View.OnClickListener getForwardListener() {
		// Creates a new listener, bound to this activity, on each call.
		return new FilePhoneForwardListener(this);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
