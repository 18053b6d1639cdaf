package com.nordetro.app.utils;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility methods for handling date-based logic.
 */
public final class MyDateUtils {

	// Non-instantiable.
	private MyDateUtils() {

	}

	public static final String LONG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	public static final String LONG_DATE_FORMAT_WITHOUT_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String SHORT_DATE_FORMAT = "MM/dd/yyyy";
	public static final String MONTH_YEAR_DATE_FORMAT = "yyyy-MM";
	/**
	 * Shared pattern for every relative date that falls on a different calendar day. setDateFormat
	 * replaces it for all callers.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"h:mm a MMM dd, yyyy");

	/**
	 * Converts from a date-string of the long format to a {@link Date}. Ex:
	 * 1969-07-20T20:12:04+0000
	 *
	 * @param dateString  The string of the long format. {@link #LONG_DATE_FORMAT}
	 * @return Date       The date.
	 */
	public static Date toDateFromLongFormat(String dateString) {
		// The zoned pattern is tried first. A string without the "+0000" offset fails that parse
		// and is retried without a zone, which reads it in the default time zone.
		Date ret = toDateWithFormatString(dateString, LONG_DATE_FORMAT);

		if (ret == null) {
			ret = toDateWithFormatString(dateString,
					LONG_DATE_FORMAT_WITHOUT_TIMEZONE);
		}

		return ret;
	}

	/**
	 * Converts from a date-string of the short format to a {@link Date}. Ex:
	 * 07/20/1969
	 *
	 * @param dateString
	 *          The string of the short format. {@link #SHORT_DATE_FORMAT}
	 * @return Date The date.
	 */
	public static Date toDateFromShortFormat(String dateString) {
		return toDateWithFormatString(dateString, SHORT_DATE_FORMAT);
	}

	/**
	 * Converts from a date-string of the month-year format to a {@link Date}.
	 * Ex: 1969-07. Returns null for "0000-00".
	 *
	 * @param dateString
	 *          The string of the month-year format. {@link #MONTH_YEAR_DATE_FORMAT}
	 * @return Date The date.
	 */
	public static Date toDateFromMonthYearFormat(String dateString) {
		// This sentinel never reaches the parser. Lenient parsing would otherwise roll month 00 of
		// year 0000 into a real date.
		if ("0000-00".equals(dateString)) {
			return null;
		} else {
			return toDateWithFormatString(dateString, MONTH_YEAR_DATE_FORMAT);

		}
	}

	/**
	 * Converts from a date-string to a {@link Date} with the given format string.
	 *
	 * @param dateString
	 *          The string to parse.
	 * @param formatString
	 *          The {@link SimpleDateFormat} pattern to parse with.
	 * @return Date The date, or null if the string is null or cannot be parsed.
	 */
	private static Date toDateWithFormatString(String dateString,
			String formatString) {
		Date ret = null;
		try {
			// A new formatter is made per call because SimpleDateFormat keeps mutable state while
			// parsing. Null input yields null without logging, and a failed parse is logged and
			// also yields null.
			ret = dateString == null ? null : new SimpleDateFormat(formatString)
					.parse(dateString);
		} catch (ParseException e) {
			NordeTroAppTemplateActivity.debug("DateUtils",
					"Unable to parse date '" + dateString
							+ "' using format string '" + formatString + "': " + e);
		}
		return ret;
	}

	/**
	 * Converts long value to a date string using the short format. Ex:
	 * 07/20/1969
	 *
	 * @param timestamp
	 *          The timestamp to convert.
	 * @return String The converted string.
	 */
	public static String toStringFromTimestamp(long timestamp) {
		Date date = new Date(timestamp);
		SimpleDateFormat format = new SimpleDateFormat(SHORT_DATE_FORMAT);
		return format.format(date);
	}

	/**
	 * Constructs a relative timestamp.
	 *
	 * @param c
	 *          The calendar instance.
	 * @param diffYear
	 *          A year-difference.
	 * @param diffMonth
	 *          A month-difference.
	 * @param diffDay
	 *          A day-difference.
	 * @param diffHour
	 *          an hour-difference.
	 * @param diffMin
	 *          A minute-difference.
	 * @param diffSec
	 *          A second-difference.
	 * @return A relative timestamp (as a human-readable-ish string)
	 */
	private static String computeRelativeDate(Calendar c, int diffYear,
			int diffMonth, int diffDay, int diffHour, int diffMin, int diffSec) {
		String formattedDate = sdf.format(c.getTime());

		// These compare calendar fields, not elapsed time. At 23:59, a time of 00:01 the next day
		// differs in diffDay and gets the absolute format, although it is only 2 minutes away.
		if (diffYear != 0) {
			return formattedDate;
		} else if (diffMonth != 0) {
			return formattedDate;
		} else if (diffDay != 0) {
			return formattedDate;
		} else if (diffHour == 1) {
			return "1 hour from now";
		} else if (diffHour == -1) {
			return "1 hour ago";
		} else if (diffHour > 0) {
			return diffHour + " hours from now";
		} else if (diffHour < 0) {
			return Math.abs(diffHour) + " hours ago";
		} else if (diffMin == 1) {
			return "1 minute from now";
		} else if (diffMin == -1) {
			return "1 minute ago";
		} else if (diffMin > 0) {
			return diffMin + " minutes from now";
		} else if (diffMin < 0) {
			return Math.abs(diffMin) + " minutes ago";
		} else if (diffSec == 1) {
			return "1 second from now";
		} else if (diffSec == -1) {
			return "1 second ago";
		} else if (diffSec > 0) {
			return diffSec + " seconds from now";
		} else if (diffSec < 0) {
			return Math.abs(diffSec) + " seconds ago";

		}
		return "now";
	}

	/**
	 * Constructs a relative timestamp from a given user-calendar
	 *
	 * @param c
	 *          The user-provided calendar instance. Will describe a timestamp
	 *          relative to now.
	 * @return The relative date-string for the given calendar instance.
	 */
	public static String getRelativeDate(Calendar c) {
		Calendar currentDate = GregorianCalendar.getInstance();

		int diffYear = c.get(Calendar.YEAR) - currentDate.get(Calendar.YEAR);
		int diffMonth = c.get(Calendar.MONTH) - currentDate.get(Calendar.MONTH);
		int diffDay = c.get(Calendar.DAY_OF_MONTH)
				- currentDate.get(Calendar.DAY_OF_MONTH);
		// Both times are cut to whole seconds before subtracting. Integer division truncates
		// toward zero, so diff = -5400 (90 minutes ago) gives diffHour -1 and "1 hour ago".
		long diff = c.getTimeInMillis() / 1000 - currentDate.getTimeInMillis() / 1000;
		int diffHour = (int) (diff / (60 * 60));
		// diffMin and diffSec are totals, not remainders. Minutes are only used when diffHour is
		// 0, so they range from -59 to 59 there.
		int diffMin = (int) (diff / 60);
		int diffSec = (int) diff;

		return computeRelativeDate(c, diffYear, diffMonth, diffDay, diffHour,
				diffMin, diffSec);
	}

	/**
	 * Constructs a relative timestamp from a given user-date.
	 *
	 * @param d
	 *          The user-provided date. Will describe a timestamp relative to
	 *          now.
	 * @return The relative date-string for the given date.
	 */
	public static String getRelativeDate(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return getRelativeDate(c);
	}

	/**
	 * Constructs a relative timestamp from a given user-provided timestamp.
	 *
	 * @param timestamp
	 *          The timestamp to make relative, in seconds since the epoch.
	 *          <p>
	 *          Example: 1297048021
	 * @return The relative date-string for the given timestamp.
	 */
	public static String getRelativeDateFromTimestamp(int timestamp) {
		// Widen to long before converting seconds to millis to avoid int overflow.
		Date date = new Date((long) timestamp * 1000);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return getRelativeDate(c);
	}

	public static void setDateFormat(SimpleDateFormat format) {
		sdf = format;
	}

	/**
	 * Seconds since the epoch, the same unit getRelativeDateFromTimestamp takes.
	 */
	public static int getCurrentTimeStamp() {
		Date date = new Date();
		return (int) (date.getTime() / 1000);
	}

}
