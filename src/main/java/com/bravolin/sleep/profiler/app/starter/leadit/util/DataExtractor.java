package com.bravolin.sleep.profiler.app.starter.leadit.util;

import java.util.Arrays;

public class DataExtractor {

    /**
     * Reads length bytes starting at startIndex. Example {0x01, 0x02}: big-endian gives 0x0102 =
     * 258, little-endian gives 0x0201 = 513.
     */
    public static long bytesToLong(byte[] bytes, int startIndex, int length, boolean firstByteLeastSignificant) {
	long result = 0;
	for (int i = 0; i < length; i++) {
	    if (firstByteLeastSignificant)
		result |= ((long) (bytes[i + startIndex] & 0xff) << (i * 8));
	    else {
		// Shift first so the new byte lands in the emptied low 8 bits.
		result <<= 8;
		result |= (bytes[i + startIndex] & 0xff);
	    }
	}
	return result;
    }
    
    /**
     * Only the low 8 bits of each char count, as if the chars were unsigned bytes.
     */
    public static long charsToLong(char[] chars, int startIndex, int length, boolean firstCharLeastSignificant) {
	long result = 0;
	for (int i = 0; i < length; i++) {
	    if (firstCharLeastSignificant)
		result |= ((long) (chars[i + startIndex] & 0xff) << (i * 8));
	    else {
		result <<= 8;
		result |= (chars[i + startIndex] & 0xff);
	    }
	}
	return result;
    }

    /**
     * Checks if there is {@code missingValueChar} value in an array of chars described by {@code startIndex} and
     * {@code length} Converts char value from given array to long value.
     * 
     * @param chars Array of char values to be converted
     * @param startIndex start index of array with data that should be converted
     * @param length Length of char array
     * @param missingValueChar Char value that represents empty data in the array
     * @param firstCharLeastSignificant True if lowest index of char array have meaning lowest (little-endian),
     * otherwise lowest index have meaning highest (big-endian)
     * @return Converted long value or null for empty data.
     */
    public static Long charsToLong(char[] chars, int startIndex, int length, char missingValueChar, boolean firstCharLeastSignificant) {
	// A zero length counts as all-missing, so it yields null rather than 0.
	if (areAllSubArrayElementsEqualTo(chars, startIndex, length, missingValueChar)) {
	    return null;
	}

	return charsToLong(chars, startIndex, length, firstCharLeastSignificant);
    }

    /**
     * Checks if there is {@code missingValueChar} value in an array of chars described by {@code startIndex} and
     * {@code length} Converts char value from given array to integer value.
     * 
     * @param chars Array of char values to be converted
     * @param startIndex start index of array with data that should be converted
     * @param length Length of char array
     * @param missingValueChar Char value that represents empty data in the array
     * @param firstCharLeastSignificant True if lowest index of char array have meaning lowest (little-endian),
     * otherwise lowest index have meaning highest (big-endian)
     * @return Converted integer value or null for empty data.
     */
    public static Integer charsToInteger(char[] chars, int startIndex, int length, char missingValueChar, boolean firstCharLeastSignificant) {
	if (areAllSubArrayElementsEqualTo(chars, startIndex, length, missingValueChar)) {
	    return null;
	}

	// The cast keeps only the low 32 bits of the long result.
	return (int) charsToLong(chars, startIndex, length, firstCharLeastSignificant);
    }

    /**
     * 
     * Converts long value to byte array
     * @param data - long value to be converted
     * @param length - length of created byte array
     * @param firstByteLeastSignificant True if lowest index of char array have meaning lowest (little-endian),
     * otherwise lowest index have meaning highest (big-endian). The first case is also called little-endian and the second one is called big-endian.
     * @return byte[] array of bytes representing long number
     */
    public static byte[] longToBytes(long data, int length, boolean firstByteLeastSignificant) {
	// A length of 0 is accepted and yields an empty array.
	if (length < 0) {
	    // Error - incorrect length
	    return null;
	}

	byte[] ret = new byte[length];
	Arrays.fill(ret, (byte) 0);
	long dataCopy = data;
	int dataLength = 0;
	// Counts the significant bytes. The unsigned shift ends the loop even for negative data, which
	// always needs 8 bytes.
	while (dataCopy != 0x00) {
	    dataCopy = dataCopy >>> 8;
	    dataLength++;
	}

	// When length is smaller than the data, the high-order bytes are dropped. Example: 0x1234 with
	// length 1 gives {0x34}.
	int size = (length < dataLength ? length : dataLength);

	dataCopy = data;

	// Unwritten slots keep 0. Example: 0x1234, length 4, big-endian gives {0x00, 0x00, 0x12,
	// 0x34}.
	for (int i = 0; i < size; ++i) {
	    // Byte should be in range [-128..127]
	    int tmp = (int) (dataCopy & 0xFF);
	    // Maps 0..255 onto the signed byte range, e.g. 240 becomes -16.
	    byte value = (byte) (tmp < 128 ? tmp : tmp - 256);
	    if (firstByteLeastSignificant) {
		ret[i] = value;
	    }
	    else {
		ret[length - 1 - i] = value;
	    }
	    dataCopy = dataCopy >>> 8;
	}

	return ret;
    }

    public static char[] bytesToCharsUnsigned(byte[] bytes) {
	if (bytes == null) {
	    return null;
	}
	return bytesToCharsUnsigned(bytes, 0, bytes.length);
    }
    
    private static char[] bytesToCharsUnsigned(byte[] bytes, int offset, int length) {
	// An offset at or past the end returns null, so an empty input array gives null here.
	if (bytes == null || offset < 0 || offset >= bytes.length) {
	    return null;
	}
	
	// Clamps length so the copy never reads past the end of bytes.
	int bytesCount = (length > bytes.length - offset ? bytes.length - offset : length);

	char[] result = new char[bytesCount];

	for (int i = 0; i < result.length; i++) {
	    // The 0xff mask keeps negative bytes as 128..255 instead of sign-extending them.
	    result[i] = (char) (bytes[i + offset] & 0xff);
	}
	return result;
    }

    /**
     * Returns true for length 0. A range outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean areAllSubArrayElementsEqualTo(char[] array, int startIndex, int length, char value) {
	int endIndex = startIndex + length;
	for (int i = startIndex; i < endIndex; ++i) {
	    if (array[i] != value) {
		return false;
	    }
	}
	return true;
    }

    public static String charsToString(char[] chars, int startIndex, int length, char missingValueChar) {
	if (!areAllSubArrayElementsEqualTo(chars, startIndex, length, missingValueChar)) {
	    return new String(Arrays.copyOfRange(chars, startIndex, startIndex + length));
	}
	else {
	    return null;
	}
    }

    /**
     * Output is lowercase with two digits per byte, e.g. {10, -1} becomes "0aff".
     */
    public static String bytesToHexString(byte[] bytesToConvert) {
	if (bytesToConvert == null)
	    return null;
	StringBuilder hexValue = new StringBuilder(2 * bytesToConvert.length);
	for (byte b : bytesToConvert) {
	    String hex = Integer.toHexString(0xFF & b);
	    if (1 == hex.length()) { // In case of first digit is zero
		hexValue.append('0');
	    }
	    hexValue.append(hex);
	}
	return hexValue.toString();
    }

    public static byte[] hexStringToBytes(String hexString) {
	if (hexString == null)
	    return null;
	// An odd trailing character is ignored. A non-hex pair throws NumberFormatException.
	byte[] bytes = new byte[hexString.length() / 2];
	for (int i = 0; i < bytes.length; ++i) {
	    String hex = hexString.substring(i * 2, (i * 2) + 2);
	    bytes[i] = (byte) (0xFF & Integer.valueOf(hex, 16).intValue());
	}
	return bytes;
    }

    /**
     * Parses array of bigEndian bytes and returns string contained in it.
     * 
     * @param bytes Array of bigEndian bytes
     * @param startIndex Start index of bytes to be parsed
     * @param length Length of bytes to be parsed
     * @param missingValueByte Byte value that represents empty space in bytes array
     * @return String read up to the first {@code missingValueByte}, or null if it is empty
     */
    public static String byteToString(byte[] bytes, int startIndex, int length, byte missingValueByte) {
	// Stops at the first missingValueByte, so any bytes after it are never read.
	int iterator = startIndex;
	while (iterator < length + startIndex && bytes[iterator] != missingValueByte) {
	    ++iterator;
	}
	// Null when the very first byte is the missing marker or length is 0.
	if (startIndex == iterator) {
	    return null;
	}
	else {
	    return new String(bytesToCharsUnsigned(bytes, startIndex, iterator - startIndex));
	}
    }
}
