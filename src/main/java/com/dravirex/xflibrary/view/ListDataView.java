/*
 * Lays out six wheel pickers side by side for year, month, day, hour, minute and second, and
 * offers on each wheel only the values that keep the shown date between a from bound and a to
 * bound. updateView parses both bounds, sets showCalendar to the from date, builds the wheels and
 * fills them through refData. A wheel selection only writes into showCalendar and marks a refresh
 * as pending. A Timer thread polls every timeDelay ms, and once selections have paused for longer
 * than that it posts to the handler, which rebuilds every wheel's list. The wheel fields stay null
 * until updateView runs, and refData and its helpers use them directly.
 */
package com.dravirex.xflibrary.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lidroid.xutils.util.LogUtils;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListDataView extends LinearLayout {
	/**
	 * Each updateView call creates a fresh set of wheels and replaces the previous one.
	 */
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hour;
	private WheelView wv_minute;
	private WheelView wv_second;
	/**
	 * formCalendar and toCalendar hold the parsed bounds, and showCalendar is the date the wheels
	 * currently stand for. Each starts at the current time and keeps that value if parsing fails.
	 */
	private Calendar formCalendar=Calendar.getInstance();
	private Calendar toCalendar=Calendar.getInstance();
	private Calendar showCalendar=Calendar.getInstance();
	/**
	 * Both bound strings must follow this pattern, with hours on the 24-hour clock;
	 * SimpleDateFormat is lenient by default, so a value such as month 13 rolls over instead of
	 * failing.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Time of the latest wheel selection; startWheel writes it and the timer thread reads it.
	 */
	private long timeMillis;
	 /**
	  * Used both as the polling period and as the quiet interval that must pass after a selection
	  * before a refresh, in milliseconds.
	  */
	 private long timeDelay=200;
	 /**
	  * Set by a selection and cleared only after the handler has rebuilt the lists.
	  */
	 private boolean isExe=false;

	public ListDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ListDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListDataView(Context context) {
		super(context);
	}
	
	/**
	 * Created without a Looper argument, the handler is bound to the thread that constructs the
	 * view, so refData runs there and not on the Timer thread.
	 */
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refData();
			isExe=false;
		};
	};
	Timer timer;
	// Refreshes the wheels once no selection has happened for timeDelay ms
	TimerTask task=new TimerTask() {
		@Override
		public void run() {
			long time=System.currentTimeMillis();
			// With timeDelay 200, a selection at t=1000 is refreshed on the first poll after
			// t=1200. Another selection in between moves timeMillis forward and pushes the refresh
			// back.
			if(isExe&&(time-timeMillis)>timeDelay){
				Message message=new Message();
				message.what=1;
				handler.sendMessage(message);
			}
		}
	};
	/**
	 * Both strings are expected in the sdf pattern, with from not after to; a later from yields an
	 * empty year list. Each call rebuilds the view from scratch and resets showCalendar to the
	 * from date.
	 */
	public void updateView(String formDateStr, String toDateStr) {		
		// Removing the old wheels first keeps repeated calls from stacking a second set of six.
		this.removeAllViews();
		try {
			Date formDate=sdf.parse(formDateStr);
			formCalendar.setTime(formDate);
			showCalendar.setTime(formDate);
			
			Date toDate=sdf.parse(toDateStr);
			toCalendar.setTime(toDate);
		} catch (ParseException e) {
			// If the from string fails to parse, the to string is not parsed either; the calendars
			// keep what they held and the wheels are still built.
			e.printStackTrace();
		}

		int totalwidth=AppAdaTool.getScreenW(getContext());
		wv_year=new WheelView(getContext());
		wv_year.setOffset(1);
		wv_month=new WheelView(getContext());
		wv_month.setOffset(1);
		wv_day=new WheelView(getContext());
		wv_day.setOffset(1);
		wv_hour=new WheelView(getContext());
		wv_hour.setOffset(1);
		wv_minute=new WheelView(getContext());
		wv_minute.setOffset(1);
		wv_second=new WheelView(getContext());
		wv_second.setOffset(1);

		// The six columns share the width equally, and integer division drops any remainder: 1080
		// gives 180 each, and so does 1085.
		int width=totalwidth/6;
		LogUtils.d("totalwidth:"+totalwidth+",width:"+width);
		addView(wv_year, width, LayoutParams.MATCH_PARENT);
		addView(wv_month, width, LayoutParams.MATCH_PARENT);
		addView(wv_day, width, LayoutParams.MATCH_PARENT);
		addView(wv_hour, width, LayoutParams.MATCH_PARENT);
		addView(wv_minute, width, LayoutParams.MATCH_PARENT);
		addView(wv_second, width, LayoutParams.MATCH_PARENT);

		// The first fill is done directly here rather than through the timer, so the wheels have
		// items at once.
		refData();
		startTimer();
		
		wv_year.setOnWheelViewListener(new WheelView.OnWheelViewListener() {			
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Items are the decimal strings produced by the get*Data lists, so parseInt
				// receives plain numbers.
				int value=Integer.parseInt(item);
				startWheel(Calendar.YEAR, value);
			}
		});

		wv_month.setOnWheelViewListener(new WheelView.OnWheelViewListener() {	
			@Override
			public void onSelected(int selectedIndex, String item) {
				int value=Integer.parseInt(item);
				// Month items are 1-based text while Calendar.MONTH counts from 0, so the item 5
				// (May) is stored as 4.
				startWheel(Calendar.MONTH, value-1);
			}
		});

		wv_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			
			@Override
			public void onSelected(int selectedIndex, String item) {
				int value=Integer.parseInt(item);
				startWheel(Calendar.DATE, value);
			}
		});

		wv_hour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {			
			@Override
			public void onSelected(int selectedIndex, String item) {
				int value=Integer.parseInt(item);
				startWheel(Calendar.HOUR_OF_DAY,value);
			}
		});

		wv_minute.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			
			@Override
			public void onSelected(int selectedIndex, String item) {
				int value=Integer.parseInt(item);
				startWheel(Calendar.MINUTE,value);
			}
		});

		wv_second.setOnWheelViewListener(new WheelView.OnWheelViewListener() {	
			@Override
			public void onSelected(int selectedIndex, String item) {
				int value=Integer.parseInt(item);
				startWheel(Calendar.SECOND,value);
			}
		});
	
	}

	/**
	 * A TimerTask can be scheduled once only, so each start runs task from a new TimerTask on a new
	 * timer, which replaces the earlier one.
	 */
	private void startTimer() {
		if(timer!=null) timer.cancel();
		timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		}, timeDelay, timeDelay);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Polling stopped by a detach starts again, once updateView has built the wheels.
		if(wv_year!=null) startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// isExe stays set, so a selection made just before detaching is refreshed on the first
		// poll after the view is attached again.
		if(timer!=null) timer.cancel();
	}
	
/**
 * Called from every wheel listener. It only changes showCalendar and arms the delayed refresh; the
 * lists are rebuilt later by the timer path. For example, 2024-02-29 with the year moved to 2023
 * becomes 2023-02-28.
 */
private synchronized void startWheel(int field,int value) {
	// The day stays within the chosen month (31 becomes 30 in April) instead of rolling into the next.
	int day=showCalendar.get(Calendar.DATE);
	// Moving to day 1 first means a month or year change never passes through a day that does not
	// exist. For a DATE selection, the chosen value then simply replaces it.
	showCalendar.set(Calendar.DATE, 1);
	showCalendar.set(field, value);
	if(field!=Calendar.DATE) showCalendar.set(Calendar.DATE, Math.min(day, showCalendar.getActualMaximum(Calendar.DATE)));
	isExe=true;
	timeMillis=System.currentTimeMillis();
}

/**
 * Unlike startWheel, this method sets the field without clamping the day and refreshes at once on
 * the calling thread. With Calendar's lenient default, March 31 moved to April reads back as May
 * 1.
 */
public synchronized void refData(int field, int value){
	showCalendar.set(field, value);
	refData();
}
	
	/**
	 * Each list is computed from showCalendar and the two bounds alone, not from where the other
	 * wheels stand.
	 */
	public synchronized void refData() {
		refYear();
		refMonth();
		refDay();
		refHour();
		refMinute();
		refSecond();
	}
	
/**
 * Changes showCalendar without rebuilding any list; the wheels catch up on the next refData.
 */
public synchronized void set(int field,int value) {
	showCalendar.set(field, value);
}
	public synchronized void refYear() {
		wv_year.setItems(getYearData());
	}
	public synchronized void refMonth() {
		wv_month.setItems(getMonthData());
	}
	public synchronized void refDay() {
		wv_day.setItems(getDayData());
	}
	public synchronized void refHour() {
		wv_hour.setItems(getHourData());
	}
	public synchronized void refMinute() {
		wv_minute.setItems(getMinuteData());
	}
	public synchronized void refSecond() {
		wv_second.setItems(getSecondData());
	}
	
	/**
	 * Inclusive range of years from bound to bound: 2020 to 2022 gives 2020, 2021 and 2022.
	 */
	private List<String> getYearData() {
		List<String> list=new ArrayList<String>();
		int form=formCalendar.get(Calendar.YEAR);
		int to=toCalendar.get(Calendar.YEAR);
		for (int i = form; i <= to; i++) {		
			list.add(String.valueOf(i));
		}		
		return list;
	}
	
	/**
	 * From 2020-03 to 2022-08: showing 2020 gives months 3 to 12, 2022 gives 1 to 8, and 2021
	 * gives all twelve.
	 */
	private List<String> getMonthData() {
		List<String> list=new ArrayList<String>();
		int showYear=showCalendar.get(Calendar.YEAR);
		int formYear=formCalendar.get(Calendar.YEAR);
		int toYear=toCalendar.get(Calendar.YEAR);
		// The from-year check comes first; when both bounds share a year, that list also stops at the
		// to month.
		if(showYear==formYear){
			int form=formCalendar.get(Calendar.MONTH);
			// 11 is December in Calendar's 0-based months, so with the +1 the list runs to 12.
			int to=showYear==toYear?toCalendar.get(Calendar.MONTH):11;
			for (int i = form+1; i <= to+1; i++) {
				list.add(String.valueOf(i));
			}		
			return list;
		}else if(showYear==toYear){
			int to=toCalendar.get(Calendar.MONTH);
			for (int i = 1; i <= to+1; i++) {
				list.add(String.valueOf(i));
			}			
		}else {
			for (int i = 1; i <= 12; i++) {
				list.add(String.valueOf(i));
			}
		}

		return list;
	}

	private List<String> getDayData() {
		List<String> list=new ArrayList<String>();
		int showYear=showCalendar.get(Calendar.YEAR);
		int formYear=formCalendar.get(Calendar.YEAR);
		int toYear=toCalendar.get(Calendar.YEAR);
		int showMonth=showCalendar.get(Calendar.MONTH);
		int formMonth=formCalendar.get(Calendar.MONTH);
		int toMonth=toCalendar.get(Calendar.MONTH);
		
		// day holds the last day to offer. It starts from DateUtils.getDays for the shown year and
		// 1-based month, and may be lowered to the to day.
		int day=DateUtils.getDays(showYear, showMonth+1);
		// As with months, the from match is tested first here and in the hour, minute and second
		// lists, and stops at the to value when the to match holds too.
		if(showYear==formYear&&showMonth==formMonth){
			int form=formCalendar.get(Calendar.DAY_OF_MONTH);
			// From 2020-03-10 to 2020-03-20 gives days 10 to 20. A to bound in a later month
			// leaves day at the month length instead.
			if(showYear==toYear&&showMonth==toMonth) day=toCalendar.get(Calendar.DAY_OF_MONTH);
			for (int i = form; i <= day; i++) {
				list.add(String.valueOf(i));
			}		
			return list;
		}else if(showYear==toYear&&showMonth==toMonth){
			int to=toCalendar.get(Calendar.DAY_OF_MONTH);
			for (int i = 1; i <= to; i++) {
				list.add(String.valueOf(i));
			}			
		}else {
			for (int i = 1; i <= day; i++) {
				list.add(String.valueOf(i));
			}
		}	
		
		return list;
	}
	
	private List<String> getHourData() {
		List<String> list=new ArrayList<String>();
		int showYear=showCalendar.get(Calendar.YEAR);
		int formYear=formCalendar.get(Calendar.YEAR);
		int toYear=toCalendar.get(Calendar.YEAR);
		int showMonth=showCalendar.get(Calendar.MONTH);
		int formMonth=formCalendar.get(Calendar.MONTH);
		int toMonth=toCalendar.get(Calendar.MONTH);
		int showDate=showCalendar.get(Calendar.DATE);
		int formDate=formCalendar.get(Calendar.DATE);
		int toDate=toCalendar.get(Calendar.DATE);
		// Here day is the highest hour, 23 on the 24-hour clock.
		int day=23;
		// From 2020-03-05 08:00 to 2020-03-05 17:00, with that date shown, gives hours 8 to 17.
		if(showYear==formYear&&showMonth==formMonth&&showDate==formDate){
			int form=formCalendar.get(Calendar.HOUR_OF_DAY);
			if(showYear==toYear&&showMonth==toMonth&&showDate==toDate) day=toCalendar.get(Calendar.HOUR_OF_DAY);
			for (int i = form; i <= day; i++) {
				list.add(String.valueOf(i));
			}		
			return list;
		}else if(showYear==toYear&&showMonth==toMonth&&showDate==toDate){
			int to=toCalendar.get(Calendar.HOUR_OF_DAY);
			for (int i = 0; i <= to; i++) {
				list.add(String.valueOf(i));
			}			
		}else {
			for (int i = 0; i <= day; i++) {
				list.add(String.valueOf(i));
			}
		}

		return list;
	}
	
	private List<String> getMinuteData() {
		List<String> list=new ArrayList<String>();
		int showYear=showCalendar.get(Calendar.YEAR);
		int formYear=formCalendar.get(Calendar.YEAR);
		int toYear=toCalendar.get(Calendar.YEAR);
		int showMonth=showCalendar.get(Calendar.MONTH);
		int formMonth=formCalendar.get(Calendar.MONTH);
		int toMonth=toCalendar.get(Calendar.MONTH);
		int showDate=showCalendar.get(Calendar.DATE);
		int formDate=formCalendar.get(Calendar.DATE);
		int toDate=toCalendar.get(Calendar.DATE);
		int showHour=showCalendar.get(Calendar.HOUR_OF_DAY);
		int formHour=formCalendar.get(Calendar.HOUR_OF_DAY);
		int toHour=toCalendar.get(Calendar.HOUR_OF_DAY);
		// 59 is the highest minute, and a bound match now also requires the hour to match.
		int day=59;
		// With the shown hour equal to a from bound of 14:20, the list runs from 20 to 59, or to
		// the to minute if the to bound is in the same hour.
		if(showYear==formYear&&showMonth==formMonth&&showDate==formDate&&showHour==formHour){
			int form=formCalendar.get(Calendar.MINUTE);
			if(showYear==toYear&&showMonth==toMonth&&showDate==toDate&&showHour==toHour) day=toCalendar.get(Calendar.MINUTE);
			for (int i = form; i <= day; i++) {
				list.add(String.valueOf(i));
			}		
			return list;
		}else if(showYear==toYear&&showMonth==toMonth&&showDate==toDate&&showHour==toHour){
			int to=toCalendar.get(Calendar.MINUTE);
			for (int i = 0; i <= to; i++) {
				list.add(String.valueOf(i));
			}			
		}else {
			for (int i = 0; i <= day; i++) {
				list.add(String.valueOf(i));
			}
		}

		return list;
	}
	
	private List<String> getSecondData() {
		List<String> list=new ArrayList<String>();
		int showYear=showCalendar.get(Calendar.YEAR);
		int formYear=formCalendar.get(Calendar.YEAR);
		int toYear=toCalendar.get(Calendar.YEAR);
		int showMonth=showCalendar.get(Calendar.MONTH);
		int formMonth=formCalendar.get(Calendar.MONTH);
		int toMonth=toCalendar.get(Calendar.MONTH);
		int showDate=showCalendar.get(Calendar.DATE);
		int formDate=formCalendar.get(Calendar.DATE);
		int toDate=toCalendar.get(Calendar.DATE);
		int showHour=showCalendar.get(Calendar.HOUR_OF_DAY);
		int formHour=formCalendar.get(Calendar.HOUR_OF_DAY);
		int toHour=toCalendar.get(Calendar.HOUR_OF_DAY);
		int showMinute=showCalendar.get(Calendar.MINUTE);
		int formMinute=formCalendar.get(Calendar.MINUTE);
		int toMinute=toCalendar.get(Calendar.MINUTE);
		// Seconds narrow only when all five larger fields match a bound; otherwise the list is 0
		// to 59.
		int day=59;
		// From 10:15:40 to 10:15:50, with the same minute shown, gives seconds 40 to 50.
		if(showYear==formYear&&showMonth==formMonth&&showDate==formDate&&showHour==formHour&&showMinute==formMinute){
			int form=formCalendar.get(Calendar.SECOND);
			if(showYear==toYear&&showMonth==toMonth&&showDate==toDate&&showHour==toHour&&showMinute==toMinute) day=toCalendar.get(Calendar.SECOND);
			for (int i = form; i <= day; i++) {
				list.add(String.valueOf(i));
			}		
			return list;
		}else if(showYear==toYear&&showMonth==toMonth&&showDate==toDate&&showHour==toHour&&showMinute==toMinute){
			int to=toCalendar.get(Calendar.SECOND);
			for (int i = 0; i <= to; i++) {
				list.add(String.valueOf(i));
			}			
		}else {
			for (int i = 0; i <= day; i++) {
				list.add(String.valueOf(i));
			}
		}
		
		return list;
	}
}
