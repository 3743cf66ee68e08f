package com.lanlarex.supporter.beacon.comparators;

import java.util.Comparator;
import java.util.Scanner;

public class IpAddressComparator implements Comparator<String> {

    /**
     * Sorts a list of IP Addresses as Strings
     *
     * @param ip1 IP Address to sort
     * @param ip2 IP Address to sort
     * @return 0, 1, -1
     */
    @Override
    public int compare(String ip1, String ip2) {
        // Null addresses sort after all non-null ones.
        if (null == ip1 && null == ip2) {
            return 0;
        }
        if (null == ip1) {
            return 1;
        }
        if (null == ip2) {
            return -1;
        }

        try {
            return toNumeric(ip1).compareTo(toNumeric(ip2));
        } catch (Exception ex) {
            return 0;
        }
    }

    Long toNumeric(String ip) {
        try (Scanner sc = new Scanner(ip).useDelimiter("\\.")) {
            // Fewer than four numeric parts throws. Parts after the fourth are ignored.
            return (sc.nextLong() << 24) + (sc.nextLong() << 16) + (sc.nextLong() << 8) + (sc.nextLong());
        }
    }
}
