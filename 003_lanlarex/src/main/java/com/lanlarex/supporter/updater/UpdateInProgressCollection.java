package com.lanlarex.supporter.updater;

import com.lanlarex.beacon.JniorInfo;

import java.util.Hashtable;

/**
 * Keeps track of JNIORs we are updating. Each JNIOR can only have one update at a time. You should use
 * startUpdate and removeUpdate when doing this.
 */
public class UpdateInProgressCollection {
  private static final Object LOCK = new Object();
  /**
   * Keyed by serial number, so each unit has at most one registered tab.
   */
  private static final Hashtable<Integer,JniorUpdateTab> MAP = new Hashtable<>();

  public Object getLock() {
    return LOCK;
  }

  /**
   * Returns false and keeps the existing entry when this serial number is already registered.
   */
  public static boolean startUpdate(JniorInfo jniorInfo, JniorUpdateTab jniorUpdateTab) {
    boolean canUpdate = false;
    synchronized(LOCK) {
      if(!MAP.containsKey(jniorInfo.SerialNumber)) {
        MAP.put(jniorInfo.SerialNumber, jniorUpdateTab);
        canUpdate = true;
      }
    }
    return canUpdate;
  }

  /**
   * Removing a serial number that is not registered does nothing.
   */
  public static void removeUpdate(JniorInfo jniorInfo) {
    synchronized(LOCK) {
      if(MAP.containsKey(jniorInfo.SerialNumber)) {
        MAP.remove(jniorInfo.SerialNumber);
      }
    }
  }

  public static boolean isJniorInProgress(JniorInfo jniorInfo) {
    boolean currentlyInProgress;
    synchronized(LOCK) {
      currentlyInProgress = MAP.containsKey(jniorInfo.SerialNumber);
    }
    return currentlyInProgress;
  }

  public static int getInProgressCount() {
    int count = 0;
    synchronized(LOCK) {
      count = MAP.size();
    }

    return count;
  }
}
