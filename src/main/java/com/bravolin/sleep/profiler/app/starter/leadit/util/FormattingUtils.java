package com.bravolin.sleep.profiler.app.starter.leadit.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FormattingUtils {
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Each call builds its own SimpleDateFormat from these patterns. Instances of that class are
	 * not thread-safe, so a shared one would need synchronization.
	 */
	public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	public static String booleanAsYesNo(boolean toConvert) {
		return toConvert ? "yes" : "no";
	}

	/**
	 * Units use powers of 1024. Example: 1536 bytes is 1.5 before formatting and gets the " KB"
	 * suffix; 1023 gives "1023 B".
	 */
	public static String formatFileSize(long sizeInBytes, DecimalFormat decimalFormat) {
		if (sizeInBytes < 1024)
			return "" + sizeInBytes + " B";
		else if (sizeInBytes < 1024 * 1024)
			return decimalFormat.format(sizeInBytes / 1024.00) + " KB";
		else if (sizeInBytes < 1024 * 1024 * 1024)
			return decimalFormat.format(sizeInBytes / (1024.00 * 1024)) + " MB";
		else
			return decimalFormat.format(sizeInBytes / (1024.00 * 1024 * 1024)) + " GB";
	}

	public static String formatString(String stringToFormat) {
		return stringToFormat == null ? "" : stringToFormat;
	}

	/**
	 * Formats given {@code date} using specified {@code format}
	 * 
	 * @param date Date to be formatted
	 * @param format DateFormat to be used
	 * @return Formatted date as String or "" if date cannot be formatted
	 */
	public static String formatDate(Date date, DateFormat format) {
		if (date == null) {
			return "";
		}

		// A null format also ends in "" because the NullPointerException is caught here.
		try {
			return format.format(date);
		} catch (Exception e) {
			// If date cannot be formatted
			return "";
		}
	}

	/**
	 * Formats given {@code date} using {@value #DEFAULT_DATE_FORMAT} data format. Returns "" if any Exception while
	 * formatting occurs
	 * 
	 * @param date Date to format
	 * @return Formatted date as String.
	 */
	public static String formatDate(Date date) {
		if (date == null) {
			return "";
		}

		SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		try {
			return format.format(date);
		} catch (Exception e) {
			// If date cannot be formatted
			return "";
		}
	}

	public static String convertDateFromOneFormatToAnother(String date, String currentDateFormat, String newDateFormat) {
		DateFormat newFormat = null;
		// A null pattern is passed on as a null DateFormat, which makes the overload return null.
		if (newDateFormat != null) {
			try {
				newFormat = new SimpleDateFormat(newDateFormat);
			} catch (Exception e) {
				// An invalid target pattern gives null, the same as an unparseable date.
				return null;
			}
		}
		return convertDateFromOneFormatToAnother(date, currentDateFormat, newFormat);
	}

	/**
	 * Converts date from one given {@code currentDateFormat} to another specified {@code newDateFormat}. If the date
	 * was not parsed correctly, it returns {@code null}
	 * 
	 * @param date Date as String to be converted. Date should be in {@code currentDateFormat} date format
	 * @param currentDateFormat Date format of date supplied
	 * @param newDateFormat Date format to which the supplied date should be converted to
	 * @return Date as String in {@code newDateFormat}, null if any argument is null or the date cannot be parsed
	 */
	public static String convertDateFromOneFormatToAnother(String date, String currentDateFormat, DateFormat newDateFormat) {
		if (date == null || currentDateFormat == null || newDateFormat == null) {
			return null;
		}

		Date parsedDate = parseDate(date, currentDateFormat);
		if (parsedDate == null) {
			return null;
		}
		return formatDate(parsedDate, newDateFormat);
	}

	/**
	 * Formats given {@code seconds} as hour:minute:second Example: 26100 seconds = 07:15:00
	 * 
	 * @param seconds Seconds to format as hour:minute:second
	 * @return formatted hour:minute:second as string.
	 */
	public static String formatHourMinuteSecond(long seconds) {
		// Hours do not wrap at 24: 90000 seconds gives "25:00:00".
		if (seconds < 0) {
			return "";
		}
		long hours = seconds / 3600;
		long minutes = (seconds - (hours * 3600)) / 60;
		// Equals the remainder after the minutes, because 3600 is a multiple of 60.
		long sec = (seconds % 60);
		DecimalFormat df = new DecimalFormat("00");

		StringBuilder sb = new StringBuilder();
		sb.append(df.format(hours)).append(':').append(df.format(minutes)).append(':').append(df.format(sec));
		return sb.toString();
	}

	/**
	 * Formats time and returns it as hour minute Example: 26100 seconds -> 7h 15min
	 * 
	 * @param seconds Time (in seconds) to format as hours minutes
	 * @return Time as hours minutes as String
	 */
	public static String formatHourMinute(long seconds) {
		if (seconds < 0) {
			return "";
		}
		long hours = seconds / 3600;
		// Seconds are truncated, not rounded: 26159 seconds still gives "7h 15min".
		long minutes = (seconds - (hours * 3600)) / 60;

		StringBuilder sb = new StringBuilder();
		sb.append(hours).append("h ").append(minutes).append("min");
		return sb.toString();
	}

	/**
	 * Formats given {@code number}.
	 * 
	 * @param number Number to format.
	 * @return Formatted Integer as String
	 */
	public static String formatInteger(Integer number) {
		return number == null ? "" : number.toString();
	}

	/**
	 * Tries to parse {@code value} into a date object using specified {@code format}. Returns null if any error occurs
	 * while parsing
	 * 
	 * @param value Date value to parse
	 * @param format The date format to use when parsing date
	 * @return Parsed date object or null if any error occurs while parsing
	 */
	public static Date parseDate(String value, String format) {
		// The value is trimmed before parsing, and a blank string yields null without parsing.
		if (value == null || "".equals(value = value.trim())) {
			return null;
		}

		if (format == null) {
			format = DEFAULT_DATE_FORMAT;
		}
		// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
		// over instead of failing.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			return dateFormat.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Tries to parse {@code value} into a date object using {@value #DEFAULT_DATE_FORMAT} date format. Returns null if
	 * any error occurs while parsing
	 * 
	 * @param value Date value to parse
	 * @return Parsed date object or null if any error occurs while parsing
	 */
	public static Date parseDate(String value) {
		return parseDate(value, null);
	}

	/**
	 * Formats version. Expects versionParts in the following order major version, minor version, patch version. Each
	 * part is zero-padded to {@code numberOfDigitsPerPart} digits and the parts are joined by {@code separator}
	 * <p>
	 * Result of this formatting could be used for comparison versions
	 * 
	 * @param versionParts Array of version parts: major version in arr[0], minor version in arr[1] and patch version in
	 *        arr[2]
	 * @param numberOfDigitsPerPart Number of digit per each version part
	 * @param separator Separator to use between version parts
	 * @return Formatted version as string
	 */
	public static String formatVersion(int[] versionParts, int numberOfDigitsPerPart, char separator) {
		if (versionParts == null) {
			return null;
		}

		// Example: {1, 2, 3} with 2 digits and '.' gives "01.02.03". Comparing these strings
		// matches numeric order only while every part fits in the given digits.
		if (versionParts.length == 0 || numberOfDigitsPerPart <= 0) {
			return "";
		}

		StringBuilder versionPartFormat = new StringBuilder();
		// Part format, e.g. "00"
		for (int i = 0; i < numberOfDigitsPerPart; ++i) {
			versionPartFormat.append("0");
		}
		DecimalFormat versionPartFormatter = new DecimalFormat(versionPartFormat.toString());

		StringBuilder version = new StringBuilder();
		for (int i = 0; i < versionParts.length; ++i) {
			if (i > 0) {
				version.append(separator);
			}
			version.append(versionPartFormatter.format(versionParts[i]));
		}

		return version.toString();
	}

	public static byte[] inverseByteArray(byte[] toInverse) {
		// Null and empty input both print an error and return null, never an empty array.
		if (toInverse == null || toInverse.length == 0) {
			System.out.println("ERROR: Invalid array argument supplied");
			return null;
		}

		byte[] inverted = new byte[toInverse.length];
		for (int iterator = toInverse.length - 1; iterator >= 0; --iterator) {
			inverted[toInverse.length - 1 - iterator] = toInverse[iterator];
		}
		return inverted;
	}

	/**
	 * Creates string representation of {@code array} using {@code separator}. Returns null if array is null or the
	 * result is empty
	 * 
	 * @param array Array to convert
	 * @param separator Separator to use when concatenating elements
	 * @return Array of objects converted to string
	 */
	public static String arrayToString(Object[] array, String separator) {
		// Null elements appear as "null". An empty array, or one whose text joins to "", returns
		// null.
		if (array == null) {
			return null;
		}
		String result = "";
		boolean first = true;
		for (Object arrayElement : array) {
			if (first == false) {
				result += separator;
			} else {
				first = false;
			}
			result += arrayElement;
		}
		if ("".equals(result)) {
			result = null;
		}
		return result;
	}

	/**
	 * Converts list of dates to String
	 * 
	 * @param list List of dates to convert
	 * @param format Date format to use
	 * @param separator Separator to use
	 * @return String containing dates in format provided and concatenated by separator provided
	 */
	public static String dateListToString(List<Date> list, String format, String separator) {
		if (list == null) {
			return null;
		}

		StringBuilder result = new StringBuilder();
		// A null format falls back to DEFAULT_DATE_FORMAT, as parseDate does.
		if (format == null) {
			format = DEFAULT_DATE_FORMAT;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		boolean first = true;
		for (Date listElement : list) {
			if (first == false) {
				result.append(separator);
			} else {
				first = false;
			}
			result.append(dateFormat.format(listElement));
		}
		// An empty list returns null rather than "".
		return (first ? null : result.toString());
	}
}
