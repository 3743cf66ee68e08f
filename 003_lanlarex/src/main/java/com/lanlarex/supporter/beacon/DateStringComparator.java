package com.lanlarex.supporter.beacon;

import java.util.Comparator;
import java.util.Date;

public class DateStringComparator implements Comparator<String> {

  // input is a datestring, output such that earlier dates are less than later dates
  @Override
  public int compare(String ds1, String ds2) {
    try {
      Date d1 = new Date(Date.parse(ds1));
      Date d2 = new Date(Date.parse(ds2));

      return d1.compareTo(d2);
    } catch (Exception e) {
      // Unparseable date strings compare as equal, so they keep no defined order.
      return 0;
    }
  }

}
