/*
 * Reads a number in the device's current locale, so "1,5" gives 1.5 where the comma is the decimal
 * mark; text that fails to parse yields 0 after a printed stack trace.
 */
package com.galvora.FRUtilities;

import android.content.Context;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class LocaleUtilities {
	public static double parseDouble(String s, Context ctx)
	{
		double result = 0;
		Locale currentLocale = ctx.getResources().getConfiguration().locale;
	    NumberFormat nf = NumberFormat.getInstance(currentLocale);
	    try {
			// NumberFormat.parse reads the longest valid prefix, so "12abc" gives 12.
			Number n = nf.parse(s);
			result = n.doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return result;
	}
}
