/*
 * Base support Fragment that inflates its layout from a resource id, injects annotated views into
 * it, and passes onCreate, onStart, onResume, onPause, onStop and onDestroy to a list of IActivity
 * extensions after the superclass step. A subclass's onCreateView must call the four-argument
 * overload, because that call stores the root that findView and getViewRoot rely on.
 */
package com.dravirex.xflibrary.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 碎片基类
 * 
 * 
 */

public class FragmentBase extends Fragment {
	private Context mContect;
	private ViewGroup viewRoot;
	/**
	 * Extensions are added through getActivityBaseImplLsit and are called in insertion order.
	 */
	private List<IActivity> lsitAbi = new ArrayList<IActivity>();// 扩展接口

	public List<IActivity> getActivityBaseImplLsit() {
		return lsitAbi;
	}

	/**
	 * 获取上下文引用的方法
	 * 
	 * @return
	 */
	public Context getContext() {
		if (mContect == null) {
			// getActivity() is null before attach or after detach, and a null result is not
			// cached, so later calls try again.
			mContect = getActivity();
		}
		return mContect;
	}

	public ViewGroup getViewRoot() {
		return viewRoot;
	}

	/**
	 * 创建视图
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @param resource
	 * @return
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int resource) {
		// The layout is inflated with a null parent, so it is not attached here and the root
		// element's layout params are not resolved against the container.
		viewRoot = (ViewGroup) inflater.inflate(resource, null);
		// Injection targets the inflated root, so annotated fields are set before the view is
		// returned.
		ViewUtils.inject(this, viewRoot);
		return viewRoot;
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
		// Throws NullPointerException if called before the four-argument onCreateView has set
		// viewRoot.
		return (T) viewRoot.findViewById(id);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (IActivity abi : lsitAbi) {
			abi.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		for (IActivity abi : lsitAbi) {
			abi.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (IActivity abi : lsitAbi) {
			abi.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (IActivity abi : lsitAbi) {
			abi.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		for (IActivity abi : lsitAbi) {
			abi.onStop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (IActivity abi : lsitAbi) {
			abi.onDestroy();
		}
	}
}
