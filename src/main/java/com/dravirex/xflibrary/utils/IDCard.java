package com.dravirex.xflibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证校验 (GB 11643): 18 characters = 6-digit area code, birth date yyyyMMdd, 3-digit sequence,
 * check character (0-9 or X); the old 15-digit numbers carry the birth date as yyMMdd in the 1900s
 * and no check character.
 */
public class IDCard {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";
	/**
	 * 省级行政区代码 (first two digits)
	 */
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
			+ "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	public static boolean isIDCardValidate(String id) {
		if (id == null) return false;
		id = id.trim().toUpperCase();
		String birth;
		if (id.matches("\\d{15}")) {
			birth = "19" + id.substring(6, 12);
		} else if (id.matches("\\d{17}[\\dX]")) {
			birth = id.substring(6, 14);
			int sum = 0;
			for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) return false;
		} else {
			return false;
		}
		return PROVINCES.contains("," + id.substring(0, 2) + ",") && isBirthday(birth);
	}

	/**
	 * A real date (no 31 February) from 1900 up to today.
	 */
	private static boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return !date.after(new Date()) && yyyyMMdd.compareTo("19000101") >= 0;
		} catch (ParseException e) {
			return false;
		}
	}
}
