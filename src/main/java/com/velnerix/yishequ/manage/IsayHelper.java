/*
 * Maps a post's numeric type string to a color resource and to a display name.
 */
package com.velnerix.yishequ.manage;

import com.velnerix.yishequ.R;

/*******************************************************************************
 * 问题回答助手类
 ******************************************************************************/
public class IsayHelper {
	private IsayHelper() {
	}

	/** 根据问题获得对应的颜色值 */
	public static int getIsayColorByType(String type) {
		// A null or non-numeric type stays 0 and ends in the default color.
		int num = 0;
		try {
			num = Integer.parseInt(type);
		} catch (NumberFormatException e) {
		}
		int colorId;
		// The remainder wraps larger numbers: "9" gives 1 and the home_title_jy color, and "8"
		// gives 0 and the default. A negative such as "-3" gives "-3" and also falls to the
		// default.
		switch (""+num%8) {
		case "1":
			colorId = R.color.home_title_jy;
			break;
		case "2":
			colorId = R.color.home_title_jk;
			break;
		case "3":
			colorId = R.color.home_title_tsyj;
			break;
		case "4":
			colorId = R.color.home_title_bbm;
			break;
		case "5":
			colorId = R.color.home_title_tc;
			break;
		case "6":
			colorId = R.color.home_title_by;
			break;
		case "7":
			colorId = R.color.home_title_tzsc;
			break;
		default:
			colorId = R.color.home_title_qt;
		}
		return colorId;
	}

	/** 获得问题类型 */
	public static String getIsayType(String type) {
		String typeName;
		// The type is compared as raw text with no wrapping, so "9" names the default type here. A
		// null type throws NullPointerException in the switch.
		switch (type) {
		case "1":
			typeName = "教育";
			break;
		case "2":
			typeName = "健康";
			break;
		case "3":
			typeName = "投诉建议";
			break;
		case "4":
			typeName = "帮帮忙";
			break;
		case "5":
			typeName = "吐槽";
			break;
		case "6":
			typeName = "表扬";
			break;
		case "7":
			typeName = "跳蚤市场";
			break;
		default:
			typeName = "八卦";
		}
		return typeName;
	}
}
