package com.lanlarex.supporter.helpers;

import java.util.regex.Pattern;

/**
 * Checks a dotted-quad IPv4 address. The unspecified address 0.0.0.0 (the selection dialog's
 * default text) is not a unit's address, so it does not count as valid.
 */
public class IP4Validator {
    private static final Pattern IP4_PATTERN
            = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean isValid(String ipAddress) {
        return null != ipAddress && IP4_PATTERN.matcher(ipAddress).matches() && !"0.0.0.0".equals(ipAddress);
    }
}
