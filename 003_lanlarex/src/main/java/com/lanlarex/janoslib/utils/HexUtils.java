package com.lanlarex.janoslib.utils;

/**
 * Hex text for byte arrays.
 */
public class HexUtils
{
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper case hex characters per byte, high nibble first, e.g. 0x0F gives "0F".
     */
    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++)
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String hexDump(byte[] bytes)
    {
        return hexDump(bytes, 0, bytes.length);
    }

    /**
     * Sixteen bytes a line: the offset, the bytes in hex, then the printable characters ('.' for
     * the others).
     */
    public static String hexDump(byte[] bytes, int offset, int length)
    {
        StringBuilder sb = new StringBuilder();
        for (int line = 0; line < length; line += 16)
        {
            StringBuilder text = new StringBuilder();
            sb.append(String.format("%04X ", line));
            for (int i = line; i < line + 16; i++)
            {
                if (i < length)
                {
                    int v = bytes[offset + i] & 0xFF;
                    sb.append(' ').append(HEX_ARRAY[v >>> 4]).append(HEX_ARRAY[v & 0x0F]);
                    text.append(32 <= v && v < 127 ? (char) v : '.');
                } else
                {
                    sb.append("   ");
                }
            }
            sb.append("  ").append(text).append('\n');
        }
        return sb.toString();
    }
}
