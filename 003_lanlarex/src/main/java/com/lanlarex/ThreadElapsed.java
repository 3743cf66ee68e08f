/*
 * Records a start time for each thread and reports the milliseconds since then for the calling
 * thread as a comma-separated prefix holding the thread name and elapsed time.
 */
package com.lanlarex;

import java.util.Hashtable;

public class ThreadElapsed
{
  private static final Hashtable<Thread, Long> THREADS_START_HASHTABLE = new Hashtable<Thread, Long>();

  public static void setStartTime() {
    final Thread thread = Thread.currentThread();
    final long now = System.currentTimeMillis();
    THREADS_START_HASHTABLE.put(thread, now);
  }

  public static String getElapsed() {
    final Thread thread = Thread.currentThread();
    // A thread that never called setStartTime gets its start set here, so its first report shows
    // about zero.
    if (!THREADS_START_HASHTABLE.containsKey(thread))
      ThreadElapsed.setStartTime();
    final long now = System.currentTimeMillis();
    final long elapsedSinceStart = now - THREADS_START_HASHTABLE.get(thread).longValue();
    return String.format("%s, %d, ", thread.getName(), elapsedSinceStart);
  }
}
