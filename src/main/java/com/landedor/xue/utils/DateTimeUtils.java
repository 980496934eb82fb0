/*
 * Date and time helpers built on the device clock: current month, year and millisecond timestamp,
 * a relative age string for a timestamp text, and a minutes:seconds formatter.
 */
package com.landedor.xue.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtils {
	// 返回 1 ~ 12
	public static int getCurrentMonth() {
		// Two-digit month text such as "03" parses to 3, so the result runs from 1 to 12.
		return Integer.parseInt(new SimpleDateFormat("MM").format(new Date()));
	}
	
	// 返回 yyyy .. 
	public static int getCurrentYear() {
		return Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
	}
	
	// 返回当前的时间戳
	public static long getCurrentTimestamp() {
		return System.currentTimeMillis();
	}
	
	// 将时间转换为可读时间
	public static String getReadableTime(String time) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(time);
			
			Date currentDate = new Date();
			// Milliseconds from the parsed time to now; a time in the future makes this negative
			// and gives an empty result.
			long interval = currentDate.getTime() - date.getTime();
			
			if (interval < 0) {
				return "";
			}
			String readableTime = "";
			// Integer division truncates: 45 minutes gives "45分钟前", 90 minutes (5,400,000 ms)
			// gives "1小时前", and anything under one minute gives "0分钟前".
			if (interval < 60 * 60 * 1000) {
				readableTime = interval / 60 / 1000 + "分钟前";
			} else if(interval < 24 * 60 * 60 * 1000) {
				readableTime = interval / 60 / 60 / 1000 + "小时前";
			} else if(interval > 24 * 60 * 60 * 1000) { 
				sdf = new SimpleDateFormat("yyyy.MM.dd");
				readableTime = sdf.format(date);
			}
			
			return readableTime;
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static String getFormatTimeWithSeconds(int secondsInTotal) {
		int seconds = secondsInTotal % 60;
		// Minutes are not folded into hours: 125 seconds gives "02:05" and 3725 seconds gives
		// "62:05".
		int minutes = secondsInTotal / 60;
		return String.format("%1$02d:%2$02d", minutes,seconds);
	}
	
	
}
