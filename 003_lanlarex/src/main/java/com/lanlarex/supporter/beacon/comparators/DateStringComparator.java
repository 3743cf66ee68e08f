package com.lanlarex.supporter.beacon.comparators;

import java.util.Comparator;
import java.util.Date;

public class DateStringComparator implements Comparator<Date> {

    /**
     * Sorts a list of Dates
     *
     * @param d1 Date to sort
     * @param d2 Date to sort
     * @return 0, 1, -1
     */
    @Override
    public int compare(Date d1, Date d2) {
        try {
            // A null d1 throws here. d1 or d2 being null makes the pair compare as equal.
            return d1.compareTo(d2);
        } catch (Exception ex) {
            return 0;
        }
    }
}
