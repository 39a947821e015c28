package com.dravirex.xflibrary.tool;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * 字体样式: each call adds one paint flag and keeps the others.
 */
public class FontTool {

	public static void bold(TextView tv) {
		tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	}

	/**
	 * 中划线 (old price)
	 */
	public static void strikeThru(TextView tv) {
		tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * 下划线
	 */
	public static void underline(TextView tv) {
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
