/*
 * Builds ACTION_VIEW intents that hand a local File to whatever viewer app handles the MIME type
 * each method picks. Most methods go through viewIntent, which adds the default category and the
 * new-task flag and points at a file: Uri. The HTML method instead builds a content: Uri on a
 * fixed authority, and the APK method sets the package-archive type without the default category.
 * The returned intent is only built here; the caller starts it.
 */
package com.mirero.ecloud.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents that open a local file in a viewer app for its type.
 */
public final class OpenFiles {

	private OpenFiles() {
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a Context that is not an Activity,
	 * such as the application.
	 */
	private static Intent viewIntent(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	public static Intent getHtmlFileIntent(File file) {
		Uri uri = Uri.parse(file.toString()).buildUpon().encodedAuthority("com.android.htmlfileprovider")
				.scheme("content").encodedPath(file.toString()).build();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "text/html");
		return intent;
	}

	public static Intent getApkFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}

	public static Intent getAudioFileIntent(File file) {
		Intent intent = viewIntent(file, "audio/*");
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getVideoFileIntent(File file) {
		Intent intent = viewIntent(file, "video/*");
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		return intent;
	}

	public static Intent getTextFileIntent(File file) {
		return viewIntent(file, "text/plain");
	}

	public static Intent getPdfFileIntent(File file) {
		return viewIntent(file, "application/pdf");
	}

	public static Intent getWordFileIntent(File file) {
		return viewIntent(file, "application/msword");
	}

	public static Intent getExcelFileIntent(File file) {
		return viewIntent(file, "application/vnd.ms-excel");
	}

	public static Intent getPPTFileIntent(File file) {
		return viewIntent(file, "application/vnd.ms-powerpoint");
	}
}
