// Stand-in for StickyScrollViewItems (com.emilsjolander.components.StickyScrollViewItems): only the members this app calls. A plain
// ScrollView: no item sticks to the top, so the shadow drawable is kept but never drawn.
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class StickyScrollView extends ScrollView {
	private Drawable shadowDrawable;

	public StickyScrollView(Context context) {
		super(context);
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShadowDrawable(Drawable shadowDrawable) {
		this.shadowDrawable = shadowDrawable;
	}
}
