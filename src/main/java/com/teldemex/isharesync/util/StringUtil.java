package com.teldemex.isharesync.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StringUtil {

	/**
	 * The UTF-8 bytes of str as a stream, e.g. stored iCal text for CalendarBuilder.
	 */
	public static InputStream String2InputStream(String str) {
		return new ByteArrayInputStream(str.getBytes(Charset.forName("UTF-8")));
	}
}
