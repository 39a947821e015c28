/*
 * Shows an AlertDialog whose date picker and 上午/下午, hour and minute pickers start at the time
 * given to the constructor. On confirm the picker values are written back into the same Calendar,
 * which is then reported. That Calendar is the one piece of shared state, so a later show on the
 * same instance starts from the last confirmed time.
 */
package com.brirovan.blog_02_datepiter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 日期时间选择对话框 (layout datetime_picker: DatePicker date, NumberPickers amPm2 上午/下午, hour2 1-12,
 * minute 00-59). "确定" hands the chosen time (seconds 0) in milliseconds to the listener.
 */
public class DateTimePickerDialog {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private final Context mContext;
	private final Calendar mCalendar = Calendar.getInstance();
	private OnDateTimeSetListener mListener;

	public DateTimePickerDialog(Context context, long date) {
		mContext = context;
		mCalendar.setTimeInMillis(date);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mListener = listener;
	}

	public void show() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.datetime_picker, null);
		final DatePicker date = (DatePicker) view.findViewById(R.id.date);
		final NumberPicker amPm = (NumberPicker) view.findViewById(R.id.amPm2);
		final NumberPicker hour = (NumberPicker) view.findViewById(R.id.hour2);
		final NumberPicker minute = (NumberPicker) view.findViewById(R.id.minute);
		// No change listener is given, so the date is read only when the dialog is confirmed.
		date.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), null);
		amPm.setMinValue(0);
		amPm.setMaxValue(1);
		amPm.setDisplayedValues(new String[] { "上午", "下午" });
		amPm.setValue(mCalendar.get(Calendar.AM_PM));
		hour.setMinValue(1);
		hour.setMaxValue(12);
		// Calendar.HOUR runs 0–11, with 0 meaning twelve o'clock, while this picker runs 1–12. For
		// example, 00:30 gives AM_PM 0 and HOUR 0, which the pickers show as 12 上午.
		hour.setValue(mCalendar.get(Calendar.HOUR) == 0 ? 12 : mCalendar.get(Calendar.HOUR));
		String[] minutes = new String[60];
		for (int i = 0; i < minutes.length; i++) {
			// Pads each minute to two digits, so 5 is shown as "05". The array must hold exactly
			// max − min + 1 = 60 entries.
			minutes[i] = String.format("%02d", i);
		}
		minute.setMinValue(0);
		minute.setMaxValue(59);
		minute.setDisplayedValues(minutes);
		minute.setValue(mCalendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(mContext).setTitle("设置时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// For example, 12 下午 gives 12 % 12 + 1 × 12 = 12, and 3 上午 gives 3.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 12点 is hour 0 of its half day
						mCalendar.set(date.getYear(), date.getMonth(), date.getDayOfMonth(),
								hour.getValue() % 12 + amPm.getValue() * 12, minute.getValue(), 0);
						// set(y, m, d, h, min, s) leaves the milliseconds of the earlier time in
						// place, so without this line the result would keep them.
						mCalendar.set(Calendar.MILLISECOND, 0);
						// A listener is optional. Without one, confirming only updates the stored
						// time.
						if (mListener != null) {
							mListener.OnDateTimeSet((AlertDialog) dialog, mCalendar.getTimeInMillis());
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
