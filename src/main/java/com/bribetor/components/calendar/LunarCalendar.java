/*
 * Converts a Gregorian date into a lunar year, month, day and leap flag, then turns that into the
 * label a calendar cell shows. getLunarDate calls convert, which counts days from the lunar new
 * year of 1900 and subtracts whole lunar years and then months, read from the packed per-year
 * table. The converted values are stored in instance fields that the labelling code reads straight
 * after, so one instance should not be shared by concurrent callers. Festival names, when asked
 * for, come before the plain day text, and lunar festivals come before Gregorian ones.
 */
package com.bribetor.components.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历换算：按1900-2100年的农历年数据表，把公历日期换算成农历日期，给日历格子显示农历日或节日名。
 */
public class LunarCalendar {

	/**
	 * 每年一项：低4位为闰月月份(0表示无闰月)，0x8000至0x10各位依次为正月至腊月的大小(1为30天，0为29天)，
	 * 0x10000位为闰月的大小。
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
		0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
		0x0d520 // 2100
	};

	/**
	 * Lunar year of LUNAR_INFO[0]; every table lookup subtracts it, so the years covered run from
	 * 1900 to 1900 + length - 1.
	 */
	private static final int BASE_YEAR = 1900;
	/**
	 * Index is lunar month minus one, so month 11 is "冬" and 12 is "腊".
	 */
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	/**
	 * Tens prefix chosen by d / 10; the exact tens 10, 20 and 30 are special-cased in dayText.
	 */
	private static final String[] TENS = { "初", "十", "廿", "三" };

	/** 农历节日，键为"月-日" */
	private static final String[][] LUNAR_FESTIVALS = { { "1-1", "春节" }, { "1-15", "元宵" }, { "5-5", "端午" },
			{ "7-7", "七夕" }, { "8-15", "中秋" }, { "9-9", "重阳" }, { "12-8", "腊八" } };
	/** 公历节日，键为"月-日" */
	private static final String[][] SOLAR_FESTIVALS = { { "1-1", "元旦" }, { "2-14", "情人节" }, { "3-8", "妇女节" },
			{ "3-12", "植树节" }, { "5-1", "劳动节" }, { "5-4", "青年节" }, { "6-1", "儿童节" }, { "7-1", "建党节" },
			{ "8-1", "建军节" }, { "9-10", "教师节" }, { "10-1", "国庆节" }, { "12-25", "圣诞节" } };

	/**
	 * Result of the last successful convert call; overwritten on each call and left unchanged when
	 * convert returns false.
	 */
	private int lunarYear;
	private int lunarMonth;
	private int lunarDay;
	private boolean leap;

	public LunarCalendar() {
	}

	/**
	 * @param year 公历年
	 * @param month 公历月(1-12)
	 * @param day 公历日
	 * @param showFestival true时节日当天返回节日名
	 * @return 农历日(初一返回月名，如"正月"、"闰四月")，超出1900-2100年返回""
	 */
	public String getLunarDate(int year, int month, int day, boolean showFestival) {
		// Dates before the base date or past the table's last year produce an empty label.
		if (!convert(year, month, day)) {
			return "";
		}
		if (showFestival) {
			String festival = findFestival(LUNAR_FESTIVALS, lunarMonth, lunarDay, leap);
			// New Year's Eve is the last day of the regular twelfth month, whose length of 29 or
			// 30 comes from the table.
			if (festival == null && !leap && lunarMonth == 12 && lunarDay == monthDays(lunarYear, 12)) {
				festival = "除夕";
			}
			if (festival == null) {
				// Gregorian festivals are matched on the input month and day, only when no lunar
				// festival or eve applied.
				festival = findFestival(SOLAR_FESTIVALS, month, day, false);
			}
			if (festival != null) {
				return festival;
			}
		}
		if (lunarDay == 1) {
			// The first day of a month shows the month name instead, e.g. "闰四月" for the first day
			// of a leap fourth month.
			return (leap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月";
		}
		return dayText(lunarDay);
	}

	private String findFestival(String[][] festivals, int m, int d, boolean isLeap) {
		// Leap months never carry festivals, even when their month and day match a key.
		if (isLeap) {
			return null;
		}
		String key = m + "-" + d;
		for (int i = 0; i < festivals.length; i++) {
			if (festivals[i][0].equals(key)) {
				return festivals[i][1];
			}
		}
		return null;
	}

	private String dayText(int d) {
		// Exact tens need their own text because the general formula would give "十十" for 10, "廿十"
		// for 20 and "三十" only by chance.
		if (d == 10) {
			return "初十";
		} else if (d == 20) {
			return "二十";
		} else if (d == 30) {
			return "三十";
		}
		// For 15, TENS[1] + NUMBERS[4] gives "十五"; for 23, TENS[2] + NUMBERS[2] gives "廿三".
		return TENS[d / 10] + NUMBERS[(d - 1) % 10];
	}

	/**
	 * 从农历1900年正月初一(公历1900-01-31)起逐年、逐月减去天数，得到农历年月日。
	 */
	private boolean convert(int year, int month, int day) {
		// Both instants are UTC midnights, so dividing by the millis in a day gives an exact day
		// count with no daylight-saving drift.
		int offset = (int) ((utcMillis(year, month, day) - utcMillis(1900, 1, 31)) / 86400000L);
		if (offset < 0) {
			return false;
		}
		int y = BASE_YEAR;
		// Whole lunar years are consumed until the remaining offset falls inside one; the bound
		// stops the walk at the end of the table.
		while (y < BASE_YEAR + LUNAR_INFO.length && offset >= yearDays(y)) {
			offset -= yearDays(y);
			y++;
		}
		// Past the last table year the date cannot be converted.
		if (y >= BASE_YEAR + LUNAR_INFO.length) {
			return false;
		}
		int leapMonth = leapMonth(y);
		int m = 1;
		boolean isLeap = false;
		while (true) {
			// After regular month m, when m is the leap month, its leap copy comes next, before
			// month m + 1.
			int days = isLeap ? leapDays(y) : monthDays(y, m);
			if (offset < days) {
				break;
			}
			offset -= days;
			// With leap month 4: month 4, then leap 4, then month 5; isLeap flips only after the
			// regular month of the same number.
			if (!isLeap && m == leapMonth) {
				isLeap = true;
			} else {
				isLeap = false;
				m++;
			}
		}
		lunarYear = y;
		lunarMonth = m;
		// The offset counts days after the first of the month, so 0 is day 1.
		lunarDay = offset + 1;
		leap = isLeap;
		return true;
	}

	private long utcMillis(int year, int month, int day) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis();
	}

	private int yearDays(int y) {
		// Twelve months start at 29 days (12 * 29 = 348); each set month bit adds one day.
		int sum = 348;
		// Bits 0x8000 down to 0x10 are the twelve month flags; the loop stops before the low
		// leap-month nibble.
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((LUNAR_INFO[y - BASE_YEAR] & bit) != 0) {
				sum++;
			}
		}
		return sum + leapDays(y);
	}

	private int leapMonth(int y) {
		return LUNAR_INFO[y - BASE_YEAR] & 0xf;
	}

	private int leapDays(int y) {
		if (leapMonth(y) == 0) {
			return 0;
		}
		// A year with no leap month contributes zero extra days whatever bit 0x10000 holds.
		return (LUNAR_INFO[y - BASE_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	private int monthDays(int y, int m) {
		// 0x10000 >> m picks month m's flag: m = 1 gives 0x8000, m = 12 gives 0x10.
		return (LUNAR_INFO[y - BASE_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
	}
}
