/*
 * Gives the length of a month through Calendar.
 */
package com.dravirex.xflibrary.utils;

import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 某月的天数, month 1-based (February 2024 gives 29).
	 */
	public static int getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months are 0-based, so month 2 becomes February; day 1 exists in every month.
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
