package com.dravirex.xflibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 带边框的LinearLayout: a 1px light grey line around its bounds, drawn over its children.
 */
public class BorderLinearLayout extends LinearLayout {
	private final Paint mPaint = new Paint();

	public BorderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFDDDDDD);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mPaint);
	}
}
