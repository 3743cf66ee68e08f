package com.lanlarex.janoslib.utils;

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
}
