/*
 * Fixes the text that FormattingUtils produces: yyyy-MM-dd dates with surrounding blanks trimmed
 * and null for bad or blank input, conversion between date patterns, durations from seconds, file
 * sizes in 1024 steps, zero-padded versions, and array helpers that give null for empty input.
 */
package com.bravolin.sleep.profiler.app.starter.leadit.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class FormattingUtilsTest {

	@Test
	void parsesFormatsAndConvertsValuesToText() {
		Date date = FormattingUtils.parseDate(" 2026-03-04 ");
		assertEquals("2026-03-04", FormattingUtils.formatDate(date));
		assertNull(FormattingUtils.parseDate("yesterday"));
		assertNull(FormattingUtils.parseDate("  "));
		// A null date formats as an empty string, whereas a failed parse returns null.
		assertEquals("", FormattingUtils.formatDate(null));
		assertEquals("04.03.2026", FormattingUtils.convertDateFromOneFormatToAnother("2026-03-04", "yyyy-MM-dd", "dd.MM.yyyy"));
		assertNull(FormattingUtils.convertDateFromOneFormatToAnother("04/03", "yyyy-MM-dd", "dd.MM.yyyy"));
		assertEquals("2026-03-04 07:15",
				FormattingUtils.convertDateFromOneFormatToAnother("04.03.2026 07:15", "dd.MM.yyyy HH:mm", FormattingUtils.DEFAULT_DATE_TIME_FORMAT));
		assertEquals("2026-03-04, 2026-03-05",
				FormattingUtils.dateListToString(List.of(date, FormattingUtils.parseDate("2026-03-05")), null, ", "));
		assertNull(FormattingUtils.dateListToString(List.of(), null, ", "));

		// 26100 s is 7×3600 + 15×60, and 90009 s shows that hours go past 24 without wrapping.
		assertEquals("07:15:00", FormattingUtils.formatHourMinuteSecond(26100));
		assertEquals("25:00:09", FormattingUtils.formatHourMinuteSecond(90009));
		assertEquals("", FormattingUtils.formatHourMinuteSecond(-1));
		// 26159 s is 7 h 15 min 59 s; the seconds are dropped, not rounded.
		assertEquals("7h 15min", FormattingUtils.formatHourMinute(26159));

		DecimalFormat oneDecimal = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Sizes below 1024 stay in bytes, and 1536 / 1024 gives 1.5 KB.
		assertEquals("1023 B", FormattingUtils.formatFileSize(1023, oneDecimal));
		assertEquals("1.5 KB", FormattingUtils.formatFileSize(1536, oneDecimal));
		assertEquals("2.0 GB", FormattingUtils.formatFileSize(2L * 1024 * 1024 * 1024, oneDecimal));

		// Each part is padded to two digits, so 1 becomes 01.
		assertEquals("01.02.13", FormattingUtils.formatVersion(new int[] { 1, 2, 13 }, 2, '.'));
		assertEquals("", FormattingUtils.formatVersion(new int[0], 2, '.'));
		assertArrayEquals(new byte[] { 3, 2, 1 }, FormattingUtils.inverseByteArray(new byte[] { 1, 2, 3 }));
		// A null element is printed as "null".
		assertEquals("1-null-x", FormattingUtils.arrayToString(new Object[] { 1, null, "x" }, "-"));
		assertNull(FormattingUtils.arrayToString(new Object[0], "-"));
	}
}
