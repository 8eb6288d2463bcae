/*
 * Formats and parses dates with a fresh SimpleDateFormat on each call and returns null when
 * parsing fails; the day and month helpers parse yyyy-MM-dd text and then work through Calendar.
 */
package com.bribetor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具，解析失败时返回 null
 */
public class TimeHelper {

	// 当前时间 yyyy-MM-dd HH:mm:ss
	public static String getCurrentTime() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	// 当前日期 yyyy-MM-dd
	public static String getCurrentDate() {
		return formatDate(new Date(), "yyyy-MM-dd");
	}

	// yyyy-MM-dd 日期加减天数
	public static String addDay(String date, int days) {
		Calendar c = Calendar.getInstance();
		Date d = convertToDate(date);
		if (d == null) {
			return null;
		}
		c.setTime(d);
		// Calendar carries over into the next month and year, e.g. "2024-01-31" plus 1 gives
		// "2024-02-01".
		c.add(Calendar.DAY_OF_MONTH, days);
		return formatDate(c.getTime(), "yyyy-MM-dd");
	}

	// 按格式比较两个时间：前者早返回负数，相同为 0，晚为正数
	public static int compareToDate(String date1, String date2, String format) {
		return convertDateTime(format, date1).compareTo(convertDateTime(format, date2));
	}

	public static Date convertDateTime(String format, String date) {
		try {
			// The parser is lenient by default and reads only from the start of the text, so
			// "2024-13-01" yields 2025-01-01 and any text after the pattern is ignored.
			return new SimpleDateFormat(format).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	// yyyy-MM-dd
	public static Date convertToDate(String date) {
		return convertDateTime("yyyy-MM-dd", date);
	}

	// yyyy-MM-dd HH:mm
	public static Date convertToTime2(String time) {
		return convertDateTime("yyyy-MM-dd HH:mm", time);
	}

	// yyyy-MM-dd
	public static Date parseDate(String date) {
		return convertToDate(date);
	}

	// 年、月（1-12）、日
	public static Date parseDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field so the result falls at midnight; month is reduced by 1
		// because Calendar months start at 0.
		c.clear();
		c.set(year, month - 1, day);
		return c.getTime();
	}

	public static String formatDate(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	// yyyy-MM-dd 日期转为指定格式
	public static String formatDate(String date, String format) {
		Date d = convertToDate(date);
		return d == null ? null : formatDate(d, format);
	}

	public static String getDateFormatForString(Long millis, String format) {
		return formatDate(new Date(millis), format);
	}

	// 某年某月（1-12）的天数
	public static int getMaxDayByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// E.g. 2024 and 2 give 29.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
