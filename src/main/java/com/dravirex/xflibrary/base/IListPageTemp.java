package com.dravirex.xflibrary.base;

import java.util.Map;

/**
 * 如果要实现列表的功能那么需要集成该接口
 * 
 * 
 */
public interface IListPageTemp extends IPageTemp {

	/**
	 * 添加数据进入列表中
	 * 
	 * @param data
	 */
	public void addData(Map<String, Object> data);
}
