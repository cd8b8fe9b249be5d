/*
 * Static formatters that build a new SimpleDateFormat on each call, always with Locale.US, so
 * digits and month names do not follow the device language.
 */
package com.prisavan.viewer.camera.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.download.ToolUtils;

/**
 * Date formatting for file names and the albums.
 */
public class DateUtil {
	/**
	 * @return the current time as yyyyMMddHHmmss, the stem of the app's file names
	 */
	public static String getTime() {
		return ToolUtils.getDateTimeString();
	}

	public static String date2String(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * Reformats a date from one pattern to another; the input is returned when it does not match.
	 */
	public static String dateString2dateString(String date, String fromPattern, String toPattern) {
		try {
			// The parse is lenient by default, so an out-of-range day rolls into the next month
			// instead of failing.
			return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		} catch (NullPointerException e) {
			// Reached for a null date or pattern, which also hands back the input.
			return date;
		}
	}

	/**
	 * @return the date days later, in the same pattern; the input when it does not match
	 */
	public static String calculateByDate(String date, String pattern, int days) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date));
			// Calendar carries across month and year ends, and a negative days value goes back.
			calendar.add(Calendar.DAY_OF_MONTH, days);
			return format.format(calendar.getTime());
		} catch (ParseException e) {
			return date;
		}
	}
}
