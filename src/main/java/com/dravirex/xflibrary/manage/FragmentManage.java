package com.dravirex.xflibrary.manage;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 碎片切换: fragments are registered by tag; show(tag) adds the fragment to the container the first
 * time, shows it and hides the others.
 */
public class FragmentManage {
	private final int mContainerId;
	private final FragmentManager mFragmentManager;
	private final Map<String, Fragment> mFragments = new LinkedHashMap<>();
	private Fragment mCruFragment;

	public FragmentManage(Context context, int containerId, FragmentManager fragmentManager) {
		mContainerId = containerId;
		mFragmentManager = fragmentManager;
	}

	public void put(String tag, Fragment fragment) {
		mFragments.put(tag, fragment);
	}

	public void show(String tag) {
		Fragment fragment = mFragments.get(tag);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (Fragment f : mFragments.values()) {
			if (f != fragment && f.isAdded()) ft.hide(f);
		}
		if (!fragment.isAdded()) ft.add(mContainerId, fragment, tag);
		ft.show(fragment);
		ft.commitAllowingStateLoss();
		// At once, so that a second show before the next frame sees the fragment added.
		mFragmentManager.executePendingTransactions();
		mCruFragment = fragment;
	}

	/**
	 * The fragment last shown, or null before the first show.
	 */
	public Fragment getCruFragment() {
		return mCruFragment;
	}
}
