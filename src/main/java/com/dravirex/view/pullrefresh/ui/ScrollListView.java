/*
 * A ListView subclass with only the two-argument constructor used for XML inflation, so it cannot
 * be built from a Context alone.
 */
package com.dravirex.view.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
