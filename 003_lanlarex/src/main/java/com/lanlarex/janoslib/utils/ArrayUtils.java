package com.lanlarex.janoslib.utils;

/**
 * Big-endian int conversions for byte arrays.
 */
public class ArrayUtils
{
    public static int getInt(byte[] bytes)
    {
        return getInt(bytes, 0);
    }

    /**
     * The four bytes from offset on, most significant first.
     */
    public static int getInt(byte[] bytes, int offset)
    {
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }

    public static byte[] getBytes(int value)
    {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
