package com.daldevio.caoegg.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Dates as yyyy-MM-dd, a format whose string order is its date order, as DatabaseService
 * compares them.
 */
public class Tools {

	public static String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
	}

	public static String getLast21Day() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -21);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
