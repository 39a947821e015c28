/*
 * A welcome-layout dialog in the x_dia_welcome style that the Back key cannot dismiss.
 */
package com.velnerix.yishequ;

import android.app.Dialog;
import android.content.Context;

/**
 * 欢迎界面dialog
 */
public class WelcomeDialog extends Dialog {

	public WelcomeDialog(Context context) {
		super(context, R.style.x_dia_welcome);
		setContentView(R.layout.welcome);
		setCancelable(false);
	}
}
