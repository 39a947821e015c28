package com.dravirex.xflibrary.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可展开的文本：shows at most COLLAPSED_LINES lines (ending in "…"); a tap shows the whole text, the
 * next tap folds it again.
 */
public class ExpandableTextView extends TextView {
	private static final int COLLAPSED_LINES = 5;
	private boolean mExpanded;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(COLLAPSED_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mExpanded = !mExpanded;
				setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
			}
		});
	}
}
