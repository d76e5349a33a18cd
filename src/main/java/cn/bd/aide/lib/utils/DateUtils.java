/*
 * Formats the current date as yyyy-MM-dd and compares strings against it.
 */
package cn.bd.aide.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: DateUtils
 * @Description: 日期工具，日期格式为yyyy-MM-dd
 */
public class DateUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** 今天的日期，如 2018-05-20 */
	public static String getCurrentDate() {
		// Each call gets its own formatter, so no SimpleDateFormat is shared between threads.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	/** date（yyyy-MM-dd）是否为今天 */
	public static boolean isToday(String date) {
		// This is an exact string match, so an unpadded month or null never matches.
		return getCurrentDate().equals(date);
	}
}
