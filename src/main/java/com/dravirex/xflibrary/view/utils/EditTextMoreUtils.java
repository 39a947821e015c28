package com.dravirex.xflibrary.view.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 多个输入框作为一个输入: e.g. five one-digit boxes of a phone number. Filling a box moves the focus
 * to the next one; getText joins all boxes in order.
 */
public class EditTextMoreUtils {
	private final EditText[] editTexts;

	public EditTextMoreUtils(EditText... editTexts) {
		this.editTexts = editTexts;
		for (int i = 0; i < editTexts.length - 1; i++) {
			final EditText next = editTexts[i + 1];
			editTexts[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) next.requestFocus();
				}
			});
		}
	}

	public String getText() {
		StringBuilder text = new StringBuilder();
		for (EditText et : editTexts) text.append(et.getText().toString());
		return text.toString();
	}
}
