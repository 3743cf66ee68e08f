/*
 * Tracks which devices have an update running, keyed by the IpAddress of their JniorInfo, so two
 * JniorInfo objects with the same address count as one. startUpdate registers an executor only if
 * none is present for that address. removeUpdate clears the entry, and every method works under
 * _lockObject.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.util.Hashtable;

public class JniorUpdateInProgressCollection {
  private final Object _lockObject;

  private final Hashtable<String, UpdateProjectExecutor> _inProgressMap;

  public JniorUpdateInProgressCollection() {
    _lockObject = new Object();
    _inProgressMap = new Hashtable<String, UpdateProjectExecutor>();
  }

  /**
   * Exposes the internal lock so a caller can hold it across several calls, such as a check
   * followed by startUpdate.
   */
  public Object getLock() {
    return _lockObject;
  }

  /**
   * Function returns false if the update on the Jnior is already in progress.
   */
  public boolean startUpdate(JniorInfo jniorInfo, UpdateProjectExecutor updateProjectExecutor) {
    synchronized (_lockObject) {
      // The check and the put run under one lock, so two threads cannot both start an update for
      // the same address.
      if (_inProgressMap.containsKey(jniorInfo.IpAddress) == false) {
        _inProgressMap.put(jniorInfo.IpAddress, updateProjectExecutor);

        return true;
      }
      else {
        return false;
      }
    }
  }

  public void removeUpdate(JniorInfo jniorInfo) {
    synchronized (_lockObject) {
      if (_inProgressMap.containsKey(jniorInfo.IpAddress)) {
        _inProgressMap.remove(jniorInfo.IpAddress);
      }
    }
  }

  public boolean isJniorInProgress(JniorInfo jniorInfo) {
    synchronized (_lockObject) {
      return _inProgressMap.containsKey(jniorInfo.IpAddress);
    }
  }

  public int getInProgressCount() {
    synchronized (_lockObject) {
      return _inProgressMap.size();
    }
  }
}
