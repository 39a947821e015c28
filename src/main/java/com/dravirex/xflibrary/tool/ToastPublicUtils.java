package com.dravirex.xflibrary.tool;

import android.content.Context;

/**
 * 公共提示, the same short toast as ToastUtils.
 */
public class ToastPublicUtils {

	public static void showShort(Context context, String message) {
		ToastUtils.showShort(context, message);
	}
}
