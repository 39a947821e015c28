/*
 * Runs a timer that disables a text view and rewrites its label on each tick, then restores the
 * original label and re-enables the view on finish or on cancelReq. Nothing runs until start(),
 * inherited from CountDownTimer, is called.
 */
package com.velnerix.yishequ.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时
 *
 */
public class TimeCount extends CountDownTimer {
	
	private TextView tv;
	private long millisInFuture;
	private String firstStr;
	private String nowStr;
	private boolean isCountdown=false;

	public TimeCount(long millisInFuture, long countDownInterval, TextView tv, String showtimeStr, boolean isCountdown)
	{
		super(millisInFuture, countDownInterval);
		
		this.tv=tv;
		
		// Captured at construction, so the label must already be final then; it is restored on
		// finish or cancel.
		firstStr=tv.getText().toString().trim();
		nowStr=showtimeStr;
		this.isCountdown=isCountdown;
		
		this.millisInFuture=millisInFuture;
	}

	@Override
	public void onFinish()
	{
		tv.setText(firstStr);
		tv.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		tv.setEnabled(false);
		
		if(isCountdown)
		{
			// nowStr needs one format specifier that accepts a long. With 60000 ms in total and
			// 42500 ms left, countdown shows 42 and count-up shows 60 - 42 = 18.
			tv.setText(String.format(nowStr, millisUntilFinished/1000));
		}
		else
		{
			tv.setText(String.format(nowStr, millisInFuture/1000-millisUntilFinished/1000));
		}
	}
	
	public void cancelReq()
	{
		cancel();
		
		tv.setText(firstStr);
		tv.setEnabled(true);
	}
	
}
