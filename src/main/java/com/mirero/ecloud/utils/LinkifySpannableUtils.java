package com.mirero.ecloud.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.brower.BrowserActivity;
import com.mirero.ecloud.im.activity.adapter.ChatContentAdapter;

/**
 * 消息中的链接: web addresses in a chat text become links that open in the app's own browser
 * (or the system one when the app does not use its own), and phone numbers and mail addresses
 * links to their apps.
 */
public class LinkifySpannableUtils {

	private static LinkifySpannableUtils instance;

	private LinkifySpannableUtils() {
	}

	public static synchronized LinkifySpannableUtils getInstance() {
		if (instance == null) {
			instance = new LinkifySpannableUtils();
		}
		return instance;
	}

	/**
	 * As setSpan(Context, TextView). callBack is the message callback of the chat adapter; the links
	 * open by themselves and the adapter keeps its own long-press handling, so it is not needed here.
	 */
	public void setSpan(Context context, TextView textView, ChatContentAdapter.IMessageSendCallBack callBack) {
		setSpan(context, textView);
	}

	public void setSpan(Context context, TextView textView) {
		Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
		CharSequence text = textView.getText();
		if (!(text instanceof Spannable)) {
			return;
		}
		Spannable spannable = (Spannable) text;
		URLSpan[] urls = spannable.getSpans(0, text.length(), URLSpan.class);
		if (urls.length == 0) {
			return;
		}
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		for (URLSpan span : urls) {
			final String url = span.getURL();
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				continue;
			}
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			style.removeSpan(span);
			style.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openOaBrowser(url);
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(style);
	}

	/**
	 * Opens url in the app's browser, or in the system browser when the app does not use its own.
	 */
	public void openOaBrowser(String url) {
		ECloudApp app = ECloudApp.getAppInstance();
		Intent intent;
		if (app.isUseOABrowser()) {
			intent = new Intent(app, BrowserActivity.class);
			intent.putExtra(BrowserActivity.EXTRA_URL, url);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);
	}
}
