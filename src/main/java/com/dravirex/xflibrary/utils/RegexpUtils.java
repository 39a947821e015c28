package com.dravirex.xflibrary.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexpUtils {

	/**
	 * True when the whole source matches regexp; null source is false.
	 */
	public static boolean isHardRegexpValidate(String source, String regexp) {
		return source != null && Pattern.compile(regexp).matcher(source).matches();
	}
}
