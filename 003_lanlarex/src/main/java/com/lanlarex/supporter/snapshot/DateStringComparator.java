/*
 * Sorts date strings written as day, month abbreviation and two-digit year by the dates they parse
 * to, not by their text.
 */
package com.lanlarex.supporter.snapshot;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class DateStringComparator implements Comparator<String>
{
    private static final SimpleDateFormat SDF = new SimpleDateFormat("ddMMMyy");

    @Override
    public int compare(String ds1, String ds2)
    {
        try
        {
            Date d1 = SDF.parse(ds1);
            Date d2 = SDF.parse(ds2);
            return d1.compareTo(d2);
        }
        catch (Exception e)
        {
            // If either string fails to parse, the pair compares as equal.
            return 0;
        }
    }
}
