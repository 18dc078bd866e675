/*
 * Formats a millisecond time as "yyyy-MM-dd&&HH:mm:ss".
 */
package com.selladex.kehu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeAndStringUtils {

	public static String TimeToString(long millis) {
		// Uses the default locale and time zone. Callers replace "&&" with a space for display.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd&&HH:mm:ss");
		return format.format(new Date(millis));
	}

}
