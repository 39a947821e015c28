/*
 * Applies the same lifecycle-forwarding scheme as ActivityBase to support-library FragmentActivity
 * hosts. onCreate registers with the activity manager, injects views, then calls each IActivity
 * extension. Every later callback runs the superclass step first and then each extension in list
 * order. There is no addActivity or findView helper, so extensions are added through the list
 * returned by getActivityBaseImplLsit.
 */
package com.dravirex.xflibrary.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.dravirex.xflibrary.manage.MyActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 对于v4中的Fragment里面的Activity有特殊
 * 
 * 
 */
@SuppressLint("NewApi")
public class FragmentActivityBase extends FragmentActivity {
	private Context mContect;// 上下文环境引用
	private List<IActivity> lsitAbi = new ArrayList<IActivity>();// 扩展接口

	public List<IActivity> getActivityBaseImplLsit() {
		return lsitAbi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 MyActivityManager.getInstance().pushOneActivity(this);

		// Views are injected before extensions run, so their onCreate sees injected fields.
		ViewUtils.inject(this);
		for (IActivity abi : lsitAbi) {
			abi.onCreate(savedInstanceState);
		}

		ViewGroup group = (ViewGroup) findViewById(android.R.id.content);
	}

	@Override
	protected void onStart() {
		// An exception from the superclass onStart is printed and swallowed, so the extensions
		// still receive onStart.
		try {
			super.onStart();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (IActivity abi : lsitAbi) {
			abi.onStart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (IActivity abi : lsitAbi) {
			abi.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivity abi : lsitAbi) {
			abi.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (IActivity abi : lsitAbi) {
			abi.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (IActivity abi : lsitAbi) {
			abi.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (IActivity abi : lsitAbi) {
			abi.onDestroy();
		}
	}

	public Context getContext() {
		// Caches this activity lazily, so the result is always this instance.
		if (mContect == null) {
			mContect = this;
		}
		return mContect;
	}

}
