/*
 * Base Activity that registers itself with a shared activity manager, injects annotated views, and
 * then passes each lifecycle callback to a list of IActivity extensions. In every callback the
 * superclass step runs first, then each extension in the order it was added. Extensions must be in
 * the list before super.onCreate reaches its loop, for example when added from a subclass
 * constructor, or they miss the onCreate call.
 */
package com.dravirex.xflibrary.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.dravirex.xflibrary.manage.MyActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 如果想要实现自己独特的方法需要继承该类,而不是直接继承Android原生的Activity
 * 
 */
@SuppressLint("NewApi")
public class ActivityBase extends Activity {
	private Context mContect;// 上下文环境引用
	/**
	 * The list is handed out as-is by getActivitylLsit, so callers can change it directly.
	 */
	private List<IActivity> lsitAbi = new ArrayList<IActivity>();// 扩展接口

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.getInstance().pushOneActivity(this);

		// Injection runs before the extension loop, so extension onCreate code sees injected views
		// already assigned.
		ViewUtils.inject(this);
		for (IActivity abi : lsitAbi) {
			abi.onCreate(savedInstanceState);
		}

		ViewGroup group = (ViewGroup) findView(android.R.id.content);

	}

	@Override
	protected void onStart() {
		super.onStart();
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
		// Caches this activity lazily as the context, so the result is always this instance.
		if (mContect == null) {
			mContect = this;
		}
		return mContect;
	}

	/**
	 * 获取所以的接口
	 * 
	 * @return
	 */
	public List<IActivity> getActivitylLsit() {
		return lsitAbi;
	}

	public void addActivity(IActivity iactivity) {
		// 保证lsitAbi初始化化了
		if (lsitAbi == null) {
			lsitAbi = new ArrayList<IActivity>();
		}

		lsitAbi.add(iactivity);
	}

	/**
	 * findViewById的快捷方式
	 * 
	 * @param <T>
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("hiding")
	public <T> T findView(int id) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment, not here.
		return (T) super.findViewById(id);
	}
}
