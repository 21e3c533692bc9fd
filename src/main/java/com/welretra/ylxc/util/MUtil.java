/*
 * Formats today's date in the device's default time zone as year and month.
 */
package com.welretra.ylxc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MUtil {

	/** This month as "yyyy-MM". */
	public static String getStringMonth() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}
}
