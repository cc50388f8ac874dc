package com.bravolin.sleep.profiler.app.starter.leadit.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Converter {

	/**
	 * Standard Base64 of the text's UTF-8 bytes, with padding. Example: "ab:12" gives "YWI6MTI=".
	 */
	public static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
