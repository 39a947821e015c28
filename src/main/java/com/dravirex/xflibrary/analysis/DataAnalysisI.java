/*
 * Declares a one-method contract that turns received data into a parsed result.
 */
package com.dravirex.xflibrary.analysis;

/**
 * 数据解析,对接收的数据进行解析
 * 
 */
public interface DataAnalysisI {
	public Object analysis(Object data);
}
