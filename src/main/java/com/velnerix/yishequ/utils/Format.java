/*
 * Turns raw values into short display strings. A contact string gets a prefix chosen by the first
 * pattern it matches. A count is shortened with a unit suffix from 100000 upward. A timestamp
 * becomes a relative age for today, a fixed word for the previous day, or a plain date. The String
 * overloads parse their input and delegate to the int and Date overloads, returning an empty
 * string when parsing fails.
 */
package com.velnerix.yishequ.utils;

import com.dravirex.xflibrary.utils.RegexpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式化
 * @类名称	Format
 */
public class Format {

	private Format()
	{
		
	}
	
	/**
	 * 格式化联系方式
	 */	
	public static String information(String information)
	{
		// Stays empty when none of the three patterns match, so callers get "" for unrecognised
		// input.
		String result="";
		// 匹配E-mail
		if(RegexpUtils.isHardRegexpValidate(information, "^\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?$"))
		{
			result="E-mail:"+information;
		}
		// TEL
		else if(RegexpUtils.isHardRegexpValidate(information, "^(?:0[0-9]{2,3}[-\\s]{1}|\\(0[0-9]{2,4}\\))[0-9]{6,8}$|^[1-9]{1}[0-9]{5,7}$|^[1-9]{1}[0-9]{10}$"))
		{
			// The phone pattern also accepts 6 to 8 digit numbers starting 1-9, so only 9 or 10
			// digit numbers reach the QQ branch; for example 123456789 is labelled QQ.
			result="TEL:"+information;
		}
		// QQ
		else if(RegexpUtils.isHardRegexpValidate(information, "^[1-9][0-9]{5,9}$"))
		{
			result="QQ:"+information;
		}
		
		return result;
	}
	
	/**
	 * 格式化数量
	 */
	public static String count(String count)
	{
		String result="";
		
		try
		{
			// A null or non-numeric string throws NumberFormatException here, and the method then
			// returns "".
			result = count(Integer.parseInt(count));
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 格式化数量
	 */
	public static String count(int count)
	{
		// Values under 100000, negatives included, are printed as is. From 100000 to 999999 the
		// value is divided by 10000 with truncation, so 123456 gives 12 plus the first suffix.
		// Below 10000000 it is divided by 1000000, so 5400000 gives 5 plus the second suffix.
		// Anything larger gets a fixed string.
		return  count<1000?(count+""):(
				count<10000?(count+""):(
						count<100000?(count+""):(
								count<1000000?((count/10000)+"\u4e07"):(
										count<10000000?((count/1000000)+"\u767e\u4e07"):"\u8d85\u767e\u4e07"))));
	}
	
	/**
	 * 返回时间格式化字符串
	 */
	public static String date(String date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String result="";
		
		try 
		{			
			// Any parse failure is caught below and yields "".
			result=date(sdf.parse(date));
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 返回时间格式化字符串
	 */
	@SuppressWarnings("deprecation")
	public static String date(Date date)
	{
		Date curDate=new Date();
		String result="";
		
		// Same calendar day: the age is given in seconds, minutes or hours, depending on which
		// fields still match the current time.
		if(date.getYear()==curDate.getYear()&&date.getMonth()==curDate.getMonth()&&date.getDate()==curDate.getDate())
		{
			if(date.getHours()==curDate.getHours())
			{
				if(date.getMinutes()==curDate.getMinutes())
				{
					SimpleDateFormat sdf = new SimpleDateFormat("s");
					// The "s" pattern yields only the seconds field, so 14:05:10 seen at 14:05:40
					// gives 30. A negative difference, a time later in this minute, gets the fixed
					// word instead.
					int a=Integer.parseInt(sdf.format(curDate))-Integer.parseInt(sdf.format(date));
					if(a<0)
					{
						result="\u521a\u521a";
					}
					else
					{
						result=a+"\u79d2";
					}
				}
				else
				{
					int a=curDate.getMinutes()-date.getMinutes();
					if(a<0)
					{
						result="\u521a\u521a";
					}
					else
					{
						result=(curDate.getMinutes()-date.getMinutes())+"\u5206\u949f\u524d";
					}
					
				}
			}
			else
			{
				// Only the hour fields are compared, so 13:59 seen at 14:01 reports 1.
				result=(curDate.getHours()-date.getHours())+"\u5c0f\u65f6\u524d";
			}
		}
		else if(date.getYear()==curDate.getYear()&&date.getMonth()==curDate.getMonth()&&date.getDate()==(curDate.getDate()-1))
		{
			result="\u6628\u5929";
		}
		else
		{
			// Every date that is neither today nor the matched previous day falls back to
			// year-month-day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			result=sdf.format(date);
		}
		
		return result;
	}
	
}
