/*
 * Adapts an IPageTemp page into an IActivity extension, so the host's onCreate drives page setup:
 * first initView, then resetData, each called with null data. onStart adds nothing beyond the
 * superclass.
 */
package com.dravirex.xflibrary.base.impl;

import android.os.Bundle;

import com.dravirex.xflibrary.base.IActivity;
import com.dravirex.xflibrary.base.IPageTemp;

/**
 * 不需要覆盖{@linkplain Activity#onCreate(Bundle)} <br/>
 * {@linkplain Activity#onStart()} <br/>
 * 通过给予的注册接口 {@linkplain IPageTemp} 对自身规定接口的生命周期进行处理
 * 
 * 
 */
public class ActivityTempImpl extends IActivity {
	private IPageTemp mPageTemp;

	public ActivityTempImpl(IPageTemp pageTemp) {
		mPageTemp = pageTemp;
	}

	/*************************** 生命周期 *********************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/********* 第一步：初始化控件 ***************/
		if (mPageTemp != null)
			mPageTemp.initView(null);
		/********* 第二步：初始化数据 ***************/
		if (mPageTemp != null)
			mPageTemp.resetData(null);
	}

	@Override
	public void onStart() {
		super.onStart();

	}
}
