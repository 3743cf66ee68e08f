package com.lanlarex.janoslib.utils;

import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtils
{
    public static String join(String[] parts, String separator)
    {
        return String.join(separator, parts);
    }

    /**
     * Splits on the delimiter taken literally (not as a regex) and keeps every empty field,
     * trailing ones too, so "a,,b," gives "a", "", "b", "".
     */
    public static String[] split(String string, String delimiter)
    {
        return string.split(Pattern.quote(delimiter), -1);
    }
}
