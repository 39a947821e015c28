package com.velnerix.yishequ.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Vertical LinearLayoutManager for a RecyclerView inside a ScrollView: it measures every row and makes
 * the RecyclerView as tall as all of them (the library's own measuring stops at the ScrollView's height).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
		setAutoMeasureEnabled(false);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int width = 0;
		int height = 0;
		int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < state.getItemCount(); i++) {
			View view = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
			view.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
					ViewGroup.getChildMeasureSpec(unbounded, 0, lp.height));
			width = Math.max(width, view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
			height += view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			recycler.recycleView(view);
		}
		setMeasuredDimension(View.resolveSize(width + getPaddingLeft() + getPaddingRight(), widthSpec),
				View.resolveSize(height + getPaddingTop() + getPaddingBottom(), heightSpec));
	}
}
