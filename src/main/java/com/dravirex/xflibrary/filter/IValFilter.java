package com.dravirex.xflibrary.filter;

/**
 * 值过滤器
 * 
 * 
 */
public interface IValFilter {
	/**
	 * 值的过滤
	 * 
	 * @param val
	 * @return
	 */
	public Object filter(Object val);
}
