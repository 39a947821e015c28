/*
 * Turns an Integer identity code from 0 to 4 into its Chinese role label; any other code returns
 * an empty string, and a non-Integer value fails the cast.
 */
package com.velnerix.yishequ.valfilter.bbs;

import com.dravirex.xflibrary.filter.IValFilter;

public class IdentityF implements IValFilter {

	@Override
	public Object filter(Object val) {
		
		int i = ((Integer)val).intValue();
		
		String s = "";
		
		switch (i) {
		case 0:
			s = "注册用户";
			break;
		case 1:
			s = "主用户";
			break;
		case 2:
			s = "副用户";
			break;
		case 3:
			s = "租客";
			break;
		case 4:
			s = "邀请用户";
			break;
		}
		
		return s;
	}

}
