/*
 * Static holder for one shared ExitApp field, which stays null until assigned.
 */
package com.dravirex.xflibrary;

import com.dravirex.xflibrary.tool.ExitApp;

public class F {
	
	public static ExitApp ExitApp;
	
	//防止被实例化
	private F(){}
}
