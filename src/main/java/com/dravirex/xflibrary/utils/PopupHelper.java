package com.dravirex.xflibrary.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口
 */
public class PopupHelper {

	/**
	 * A wrap-content popup that takes the focus and closes on a touch outside it (a background is
	 * needed for that); the caller sets the content view.
	 */
	public static PopupWindow newBasicPopupWindow(Context context) {
		PopupWindow window = new PopupWindow(context);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		return window;
	}
}
