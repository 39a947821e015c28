package com.dravirex.xflibrary.base;

import android.os.Bundle;

/**
 * 扩展接口: an extension that ActivityBase, FragmentActivityBase and FragmentBase call after each of
 * their own lifecycle steps. Every step does nothing unless overridden.
 */
public class IActivity {
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
