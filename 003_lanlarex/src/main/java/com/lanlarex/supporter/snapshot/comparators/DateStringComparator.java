/*
 * Orders strings by the date they spell as two-digit day, abbreviated month name and two-digit
 * year, using one shared formatter.
 */
package com.lanlarex.supporter.snapshot.comparators;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateStringComparator implements Comparator<String> {
	private static final SimpleDateFormat SDF = new SimpleDateFormat("ddMMMyy");

	public int compare(String ds1, String ds2) {
		try {
			Date d1 = SDF.parse(ds1);
			Date d2 = SDF.parse(ds2);
			return d1.compareTo(d2);
		} catch (Exception e) {
		}
		// Unparseable input lands here, so such pairs compare as equal.
		return 0;
	}
}
