/*
 * Formats a Date as local time in ISO 8601 with milliseconds and a ±hhmm offset; getTimezoneOffset
 * counts minutes behind UTC, so -120 becomes +0200.
 */
package com.galvora.FRUtilities;

import java.util.Date;

public class DateFunctions {
	public static String toISO8601(Date d){
		final int tzo = d.getTimezoneOffset();
		final int hours = Math.abs(tzo / 60);
		final int minutes = Math.abs(tzo % 60);
		final String tzFormat = (tzo == 0 ? "+0000" : String.format(
				"%s%02d%02d", (tzo < 0 ? "+" : "-"), hours, minutes));
		return String.format("%tFT%<tR:%<tS.%<tL%s", d, tzFormat);
	}
}
