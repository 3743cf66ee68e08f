package com.lanlarex.janoslib.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network helpers.
 */
public class NetworkUtils
{
    /**
     * The local IPv4 address whose subnet holds the given address (the address itself when it is
     * local), or null when no local interface reaches it directly.
     */
    public static InetAddress getLocalAddressFor(InetAddress address) throws SocketException
    {
        if (!(address instanceof Inet4Address))
        {
            return null;
        }
        int remote = ArrayUtils.getInt(address.getAddress());
        InetAddress sameSubnetAddress = null;

        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
            {
                InetAddress localAddress = interfaceAddress.getAddress();
                if (!(localAddress instanceof Inet4Address))
                {
                    continue;
                }
                int local = ArrayUtils.getInt(localAddress.getAddress());
                if (local == remote)
                {
                    return localAddress;
                }
                int prefixLength = interfaceAddress.getNetworkPrefixLength();
                int mask = 0 == prefixLength ? 0 : -1 << (32 - prefixLength);
                // The first match is kept, but the loop goes on in case a later interface holds
                // the address itself.
                if (null == sameSubnetAddress && (local & mask) == (remote & mask))
                {
                    sameSubnetAddress = localAddress;
                }
            }
        }
        return sameSubnetAddress;
    }

    /**
     * Reads an HTTP response head up to the blank line that ends it, and not a byte further, so
     * what the peer sends after it stays in the stream.
     */
    public static String readHttpHead(InputStream inputStream) throws IOException
    {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n"))
        {
            int b = inputStream.read();
            if (b < 0)
            {
                throw new EOFException("connection closed during upgrade");
            }
            head.append((char) b);
        }
        return head.toString();
    }
}
