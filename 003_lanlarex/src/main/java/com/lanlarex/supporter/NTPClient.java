/*
 * Queries an NTP server over UDP for the current network time and keeps, in static fields, the
 * last result, the local clock's offset from it and how long the query took. getNetworkTime runs a
 * query under LOCK only when forced or when no earlier query succeeded. A failed query leaves the
 * time null, so the next call tries again. Listeners are told only after a successful query.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.utils.ArrayUtils;
import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NTPClient
{
    private static final String SERVER_NAME = "pool.ntp.org";
    /**
     * Null until a query succeeds, and reset to null when one fails; this is what makes the next
     * getNetworkTime call query again.
     */
    private static Date _lastNtpTime = null;
    /**
     * Local clock minus network time, in milliseconds, so a positive value means the local clock
     * is ahead.
     */
    private static long _localOffset = 0;
    private static long _elapsedTime = 0;

    private static final Object LOCK = new Object();
    /**
     * Told after each successful query.
     */
    private static final CopyOnWriteArrayList<ChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(ChangeListener listener) { LISTENERS.add(listener); }

    public static long getOffset() { return _localOffset; }
    /**
     * Converts the stored milliseconds to seconds, e.g. 1250 becomes 1.25.
     */
    public static double getElapsedTime() { return (double)_elapsedTime / 1000.0; }

    public static Date getNetworkTime()
    {
        return NTPClient.getNetworkTime(false);
    }

    public static Date getNetworkTime(boolean force)
    {
        // Every query goes through LOCK, so concurrent callers wait for one query instead of each
        // sending their own.
        synchronized (LOCK)
        {
            if (force || null == _lastNtpTime)
            {
                doNtpRequest();
            }
            return _lastNtpTime;
        }
    }

    private static void doNtpRequest()
    {
        try
        {
            System.out.println("get network time");

            long start = System.currentTimeMillis();

            byte[] ntpData = new byte[48];
            // In the NTP header this first byte asks for version 3 in client mode; the other 47
            // bytes stay zero.
            ntpData[0] = 0x1B;

            // resolve the hostname; the system property ntp.server points the query at another server
            InetAddress ipAddress = InetAddress.getByName(System.getProperty("ntp.server", SERVER_NAME));

            // send the request
            DatagramPacket packet = new DatagramPacket(ntpData, ntpData.length, ipAddress, 123);

            try (DatagramSocket socket = new DatagramSocket())
            {
                socket.send(packet);

                // Without this timeout receive would block until a reply came; after 3 seconds it
                // throws instead, and the catch below handles that.
                socket.setSoTimeout(3000);

                // read the response
                packet = new DatagramPacket(ntpData, ntpData.length);
                // The reply is written into ntpData, replacing the request bytes.
                socket.receive(packet);
            }

            // extract the results
            final byte offsetTransmitTime = 40;

            // Bytes 40 to 47 of the reply hold the server's transmit timestamp as two unsigned
            // 32-bit values; the mask keeps a value with its high bit set from turning negative.
            long seconds = 0x00000000FFFFFFFFL & ArrayUtils.getInt(ntpData, offsetTransmitTime);
            long fraction = 0x00000000FFFFFFFFL & ArrayUtils.getInt(ntpData, offsetTransmitTime + 4);

            // The fraction counts units of 1/2^32 second, so 0x80000000 adds 500 ms.
            long milliseconds = 1000L * seconds + (1000L * fraction / 0x100000000L);

            // the value at this point is the number of milliseconds since January 1, 1900
            // the correct value is the number of milliseconds since January 1, 1970
            milliseconds -= 2208988800000L;

            // Example: a local clock at 10,500 ms against a network time of 10,000 ms gives an
            // offset of 500.
            _localOffset = System.currentTimeMillis() - milliseconds;

            Date networkDateTime = new Date(milliseconds);

            _elapsedTime = System.currentTimeMillis() - start;
            System.out.println(String.format("ntp time successfully retreived: %s in %.3f seconds", networkDateTime.toString(), (double)_elapsedTime / 1000.0));

            _lastNtpTime = networkDateTime;
        }
        catch (Exception ex)
        {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            Logger.getGlobal().severe("Error getting network time " + stacktrace);

            _lastNtpTime = null;
        }

        // Listeners are called outside the try and only on success, each with a new event whose
        // source is NTPClient.class.
        if (null != _lastNtpTime)
        {
            for (ChangeListener listener : LISTENERS)
            {
                listener.stateChanged(new ChangeEvent(NTPClient.class));
            }
        }
    }
}
