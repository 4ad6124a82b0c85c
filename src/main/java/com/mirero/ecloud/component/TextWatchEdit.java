/*
 * Limits an EditText to mMaxLength characters and can show a "current/max" counter in a TextView.
 * All the work happens in onTextChanged: it updates the counter, then truncates the text if it is
 * too long, keeping the cursor within the new length.
 */
package com.mirero.ecloud.component;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class TextWatchEdit implements TextWatcher
{
	private EditText mEditText;
	private int mMaxLength;
	private TextView mTextView;

	public TextWatchEdit(int pMaxLength, EditText pEditText)
	{
		this.mMaxLength = pMaxLength;
		this.mEditText = pEditText;
	}

	public TextWatchEdit(int pMaxLength, EditText pEditText, TextView pTextView)
	{
		this(pMaxLength, pEditText);
		this.mTextView = pTextView;
	}

	public void afterTextChanged(Editable s)
	{
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	/**
	 * The counter uses the incoming length, so a paste may first write 12/10. setText below then
	 * fires this method again, which writes 10/10.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (mTextView != null)
		{
			StringBuffer tBuffer = new StringBuffer();
			tBuffer.append(s.length());
			tBuffer.append("/");
			tBuffer.append(this.mMaxLength);
			mTextView.setText(tBuffer.toString());
		}

		Editable tEditable = mEditText.getText();
		int tOldLength = tEditable.length();
		if (tOldLength > this.mMaxLength)
		{
			// The cursor is saved before setText and clamped afterwards. With max 10, pasting up
			// to 13 characters with the cursor at 13 leaves the cursor at 10.
			int tSelection = Selection.getSelectionEnd(tEditable);
			String tOldString = tEditable.toString();
			String tNewString = tOldString.substring(0, this.mMaxLength);
			mEditText.setText(tNewString);
			tEditable = mEditText.getText();
			int tNewLength = tEditable.length();
			if (tSelection > tNewLength)
			{
				tSelection = tNewLength;
			}
			Selection.setSelection(tEditable, tSelection);
		}
	}
}
