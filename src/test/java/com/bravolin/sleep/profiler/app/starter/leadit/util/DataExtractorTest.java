/*
 * Checks DataExtractor's conversions between longs, bytes, chars, hex and text in both byte
 * orders, each traced against hand-computed values, together with the null results for bad
 * lengths, blank fields and empty fields.
 */
package com.bravolin.sleep.profiler.app.starter.leadit.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class DataExtractorTest {

	@Test
	void convertsBetweenNumbersBytesCharsAndText() {
		long value = 0x8877665544332211L;
		// Little-endian puts the low byte 0x11 first, so its hex reads 1122334455667788.
		byte[] little = DataExtractor.longToBytes(value, 8, true);
		byte[] big = DataExtractor.longToBytes(value, 8, false);
		assertEquals("1122334455667788", DataExtractor.bytesToHexString(little));
		assertEquals("8877665544332211", DataExtractor.bytesToHexString(big));
		assertEquals(value, DataExtractor.bytesToLong(little, 0, 8, true));
		assertEquals(value, DataExtractor.bytesToLong(big, 0, 8, false));
		assertArrayEquals(big, DataExtractor.hexStringToBytes("8877665544332211"));
		// Too short a length drops the high bytes; a longer one pads with zeros
		assertArrayEquals(new byte[] { 0x34 }, DataExtractor.longToBytes(0x1234, 1, false));
		assertArrayEquals(new byte[] { 0, 0, 0x12, 0x34 }, DataExtractor.longToBytes(0x1234, 4, false));
		assertNull(DataExtractor.longToBytes(1, -1, true));

		// Bytes are read unsigned, so 0xF0 becomes char 240 rather than -16.
		char[] chars = DataExtractor.bytesToCharsUnsigned(new byte[] { (byte) 0xF0, 0x01, 0x00, 0x00, 0x00, (byte) 0x80 });
		assertEquals(0xF0, chars[0]);
		// Little-endian chars 01 00 00 80 give 0x80000001.
		assertEquals(0x80000001L, DataExtractor.charsToLong(new char[] { 1, 0, 0, 0x80 }, 0, 4, true));
		// Big-endian chars F0 and 01 give 0xF001.
		assertEquals(0xF001, DataExtractor.charsToInteger(chars, 0, 2, (char) 0xFF, false));
		// Chars 2 to 4 are all 0, the same as the passed marker, and such a range gives null.
		assertNull(DataExtractor.charsToInteger(chars, 2, 3, (char) 0, true));
		assertNull(DataExtractor.charsToLong(chars, 2, 3, (char) 0, true));
		// Trailing padding is dropped, and a field made only of padding gives null.
		assertEquals("AB", DataExtractor.charsToString(new char[] { 'A', 'B', ' ' }, 0, 2, ' '));
		assertNull(DataExtractor.charsToString(new char[] { ' ', ' ' }, 0, 2, ' '));

		byte[] field = { 'a', 'b', 0, 'c' };
		// Reading stops at the first 0 byte; the field starting at index 2 begins with that byte
		// and gives null.
		assertEquals("ab", DataExtractor.byteToString(field, 0, 4, (byte) 0));
		assertNull(DataExtractor.byteToString(field, 2, 2, (byte) 0));
	}
}
