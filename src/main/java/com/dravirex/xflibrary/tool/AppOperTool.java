package com.dravirex.xflibrary.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘操作
 */
public class AppOperTool {

	/**
	 * 关闭软键盘 of the view that has the focus in this activity (nothing when none has it).
	 */
	public static void closeBoard(Context context) {
		if (!(context instanceof Activity)) return;
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) imm(context).hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public static void hideSystemKeyBoard(Context context, EditText editText) {
		imm(context).hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
