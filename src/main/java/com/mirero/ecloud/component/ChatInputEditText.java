/*
 * An EditText that intercepts the paste menu action, so clipboard entries marked as copied images
 * or audio go to an IPasteMimeFileSend callback as file paths instead of being pasted as text. On
 * API 11 and above the marker is the label 'copy-image' or 'copy-audio' on a plain-text clip;
 * below that it is a text prefix. Anything else falls through to the normal paste.
 */
package com.mirero.ecloud.component;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.File;

public class ChatInputEditText extends EditText {
	@Override
	@SuppressLint("NewApi")
	public boolean onTextContextMenuItem(int id) {
		if (id == ID_PASTE) {
			if (Build.VERSION.SDK_INT >= 11) {// 判断系统版本号
				ClipboardManager cm = (ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// With no primary clip the paste is consumed and nothing is inserted.
				if (cm.hasPrimaryClip()) {
					if (cm.getPrimaryClipDescription().hasMimeType(
							ClipDescription.MIMETYPE_TEXT_PLAIN)) {
						ClipData cdText = cm.getPrimaryClip();
						CharSequence label = cdText.getDescription().getLabel();
						// An image path is forwarded only if the file exists, and a missing file
						// falls through to a normal text paste of the path; audio paths are
						// forwarded unchecked.
						if (label != null && label.equals("copy-image")) {
							ClipData.Item item = cdText.getItemAt(0);
							CharSequence imagePath = item.getText();
							//判断是否存在这个文件
							File imageFile = new File(imagePath.toString());
							if (imageFile.exists()) {
								// setPasteImageSend must have been called before a marked clip is
								// pasted.
								pasteImageSend.onPasteImage(imagePath.toString());
								return true;
							}
						}else if(label != null && label.equals("copy-audio")){
							ClipData.Item item = cdText.getItemAt(0);
							CharSequence imagePath = item.getText();
							pasteImageSend.onPasteAudio(imagePath.toString());
							return true;
						}
					}
				} else {
					return true;
				}
			} else {
				android.text.ClipboardManager cm = (android.text.ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				CharSequence text = cm.getText();
				if (!TextUtils.isEmpty(text)) {
					String str = text.toString();
					if (str.startsWith("ecloud-copy-image:")) {
						// For example 'ecloud-copy-image:/sdcard/a.jpg' yields '/sdcard/a.jpg'.
						String imagepath = str
								.substring("ecloud-copy-image:".length());
						File imageFile = new File(imagepath);
						if (imageFile.exists()) {
							pasteImageSend.onPasteImage(imagepath);
							return true;
						}
					}else if(str.startsWith("ecloud-copy-audio:")){
						String imagepath = str
								.substring("ecloud-copy-audio:".length());
						pasteImageSend.onPasteAudio(imagepath);
						return true;
					}
				}
			}
		}
		return super.onTextContextMenuItem(id);
	}

	public ChatInputEditText(Context context) {
		super(context);
	}

	public ChatInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ChatInputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public interface IPasteMimeFileSend {
		public abstract void onPasteImage(String path);

		public abstract void onPasteAudio(String path);
	}

	public void setPasteImageSend(IPasteMimeFileSend pasteImageSend) {
		this.pasteImageSend = pasteImageSend;
	}

	private IPasteMimeFileSend pasteImageSend;

	private static final int ID_PASTE = android.R.id.paste;
}
