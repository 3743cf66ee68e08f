/*
 * Tracks which JNIORs have a snapshot running, keyed by serial number, in one process-wide map
 * guarded by one static lock. Callers start, query, count and remove entries through the static
 * methods.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.beacon.JniorInfo;

import java.util.Hashtable;

public class SnapshotInProgressCollection {

  private static final Object LOCK = new Object();
  private static final Hashtable<Integer, JniorSnapshotTab> MAP = new Hashtable<>();

  /**
   * Returns the same static lock the static methods use, so a caller can hold it across several
   * calls.
   */
  public Object getLock() {
    return LOCK;
  }

  public static boolean startSnapshot(JniorInfo jniorInfo, JniorSnapshotTab snapshot) {
    // Holding LOCK makes the containsKey check and the put a single step, so when two threads
    // start the same serial only the first gets true.
    synchronized (LOCK) {
      if (false == MAP.containsKey(jniorInfo.SerialNumber)) {
        MAP.put(jniorInfo.SerialNumber, snapshot);
      } else {
        return false;
      }

      return true;
    }
  }

  public static void removeSnapshot(JniorInfo jniorInfo) {
    synchronized (LOCK) {
      if (MAP.containsKey(jniorInfo.SerialNumber)) {
        MAP.remove(jniorInfo.SerialNumber);
      }
    }
  }

  public static boolean isJniorInProgress(JniorInfo jniorInfo) {
    synchronized (LOCK) {
      return MAP.containsKey(jniorInfo.SerialNumber);
    }
  }

  public static int getInProgressCount() {
    synchronized (LOCK) {
      return MAP.size();
    }
  }
}
