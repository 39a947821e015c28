package com.velnerix.yishequ.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：one line that, after startScroll(), keeps scrolling sideways when it is too long to fit.
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	public void startScroll() {
		// a selected TextView runs its marquee without needing focus
		setSelected(true);
	}
}
