/*
 * Turns epoch times into Chinese display strings: getStandardDate gives a relative "ago" label
 * from a seconds value, while getTime formats a millisecond value as hour and minute prefixed by a
 * day word that getDate picks.
 */
package com.evreria.miaopin.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConvertUtil {

	public static String getStandardDate(String timeStr) {

		StringBuffer sb = new StringBuffer();

		// timeStr holds seconds, and time is the elapsed milliseconds up to now.
		long t = Long.parseLong(timeStr);
		long time = System.currentTimeMillis() - (t * 1000);
		long mill = (long) Math.ceil(time / 1000);
		long minute = (long) Math.ceil(time / 60 / 1000.0f);
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);

		// Picks the largest unit whose rounded-up count exceeds 1. Example: 90 minutes is
		// 5,400,000 ms, so day rounds up to 1 and fails, while hour rounds 1.5 up to 2, giving
		// "2小时前".
		if (day - 1 > 0) {
			sb.append(day + "天");
		} else if (hour - 1 > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		// "刚刚" (just now) is the only result without the "前" (ago) suffix.
		if (!sb.toString().equals("刚刚"))
			sb.append("前");
		return sb.toString();
	}

	// 返回“今天/昨天/前天/某月某日”加上时分
	public static String getTime(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = null;
		try {
			Date currentdate = new Date();
			long l = (currentdate.getTime() / 1000 - timestamp) / (60);
			new Timestamp(System.currentTimeMillis());
			String str = sdf.format(new Timestamp(timestamp));// 时间戳转换成时间

			// Fixed offsets in the "yyyy-MM-dd HH:mm:ss" pattern: 11–16 is HH:mm, 5–7 is the month
			// and 8–10 is the day.
			time = str.substring(11, 16);
			// 时分
			String month = str.substring(5, 7);
			String day = str.substring(8, 10);
			time = getDate(month, day) + time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Widening to long before multiplying avoids int overflow, e.g. 3,000,000 seconds gives
	 * 3,000,000,000 ms, beyond the int maximum.
	 */
	public static long IntToLong(int i) {
		long result = (long) i;
		result *= 1000;
		return result;
	}

	public static String getDate(String month, String day) {
		// 获取当前的系统时间，与初始时间相差的天数
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date();
		String str = sdf.format(d);
		// Another month gives -1, so only the month and day are shown.
		int daysAgo = str.substring(5, 7).equals(month) ? Integer.parseInt(str.substring(8, 10))
				- Integer.parseInt(day) : -1;
		String result = "";
		// Same-month differences of 0, 1 and 2 map to today, yesterday and the day before. Any
		// other value, including a negative one for a later day, falls to the default.
		switch (daysAgo) {
		case 0:
			result = "今天";
			break;
		case 1:
			result = "昨天";
			break;
		case 2:
			result = "前天";
			break;
		default:

			// parseInt drops leading zeros, so "03" and "07" give "3月7日".
			String s1 = Integer.parseInt(month) + "月";
			String s2 = Integer.parseInt(day) + "日";
			result = s1 + s2;
			break;
		}
		return result;
	}
}
