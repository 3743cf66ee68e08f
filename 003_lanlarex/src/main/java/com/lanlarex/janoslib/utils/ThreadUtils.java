package com.lanlarex.janoslib.utils;

import java.util.Map;

/**
 * Thread related helper methods
 */
public class ThreadUtils
{
    /**
     * Launch a dameon task
     * 
     * @param runnable
     */
    public static void execute(final Runnable runnable)
    {
        // With a null name, the thread keeps its default name.
        ThreadUtils.execute(runnable, null);
    }

    /**
     * Launch a daemon task and provide its unique thread name
     * 
     * @param runnable
     * @param name
     */
    public static void execute(final Runnable runnable, final String name)
    {
        final Thread thd = new Thread(runnable);
        if (null != name)
        {
            thd.setName(name);
        }
        // Daemon threads do not keep the JVM alive, so these tasks end when the last non-daemon
        // thread exits.
        thd.setDaemon(true);
        thd.start();
    }

    /**
     * Sleep for the given duration
     * 
     * @param duration
     */
    public static void sleep(final int duration)
    {
        try
        {
            // An interrupt ends the sleep early, and the interrupt flag is restored here.
            Thread.sleep(duration);
        }
        catch (final InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Wake the thread that waits on the object registered under the key. The map is locked for
     * the lookup only; a key with no registered object, or whose wait is already over, wakes
     * nobody.
     * 
     * @param waiters
     * @param key
     */
    public static <K> void wakeWaiter(final Map<K, Object> waiters, final K key)
    {
        final Object waitObject;
        synchronized (waiters)
        {
            waitObject = waiters.get(key);
        }
        if (null != waitObject)
        {
            synchronized (waitObject)
            {
                waitObject.notifyAll();
            }
        }
    }
}
