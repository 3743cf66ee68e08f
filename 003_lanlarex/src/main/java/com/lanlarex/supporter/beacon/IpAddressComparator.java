package com.lanlarex.supporter.beacon;

import java.util.Comparator;
import java.util.Scanner;

public class IpAddressComparator implements Comparator<String> {

  @Override
  public int compare(String ip1, String ip2) {
    try {
      return toNumeric(ip1).compareTo(toNumeric(ip2));
    } catch (Exception ex) {
      // Any address that does not parse compares as equal.
      return 0;
    }
  }

  Long toNumeric(String ip) {
    try (Scanner sc = new Scanner(ip).useDelimiter("\\.")) {
      return (sc.nextLong() << 24) + (sc.nextLong() << 16) + (sc.nextLong() << 8) + sc.nextLong();
    }
  }

}
