/*
 * Keeps one process-wide registry of device records keyed by serial number, held in static state.
 * getJniorInfoBySerialNumber creates a record the first time a serial is looked up and tells the
 * JniorCollectionListeners about it. No method here removes a record. The other methods count
 * records, return snapshot lists or clear the active flag on every record.
 */
package com.lanlarex.janoslib.net.beacon;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JniorCollection {

    /**
     * Hashtable synchronizes single calls; the steps that must go together lock it explicitly.
     */
    private static final Hashtable<Integer, JniorInfo> JNIORS_BY_SERIAL = new Hashtable<>();
    private static final JniorCollectionListeners LISTENERS = new JniorCollectionListeners();

    public static void addListener(JniorCollectionListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(JniorCollectionListener listener) {
        LISTENERS.remove(listener);
    }

    public static int getJniorCount() {
        return JNIORS_BY_SERIAL.size();
    }

    /**
     * Returns a new list each call, so changing it leaves the collection as it is, though the
     * records in it are shared.
     */
    public static ArrayList<JniorInfo> getJniors() {
        ArrayList<JniorInfo> list = new ArrayList<>();
        for (Enumeration<JniorInfo> e = JNIORS_BY_SERIAL.elements(); e.hasMoreElements();) {
            JniorInfo jniorInfo = e.nextElement();
            list.add(jniorInfo);
        }
        return list;
    }

    public static ArrayList<JniorInfo> getActiveJniors() {
        ArrayList<JniorInfo> list = new ArrayList<>();
        for (Enumeration<JniorInfo> e = JNIORS_BY_SERIAL.elements(); e.hasMoreElements();) {
            JniorInfo jniorInfo = e.nextElement();
            if (jniorInfo.isActive()) {
                list.add(jniorInfo);
            }
        }
        return list;
    }

    public static boolean contains(int serialNumber) {
        return JNIORS_BY_SERIAL.containsKey(serialNumber);
    }
    /**
     * Returns null for 0 and for negative serials, including the -1 that Beacon uses for requests.
     * Under the lock the check and the create are one step, so two threads asking for a new serial
     * get the same record and listeners hear of it once, while the lock is still held.
     */
    public static JniorInfo getJniorInfoBySerialNumber(int serialNumber) {
        if (0 >= serialNumber) {
            return null;
        }
        synchronized (JNIORS_BY_SERIAL) {
            JniorInfo jniorInfo;
            if (!JNIORS_BY_SERIAL.containsKey(serialNumber)) {
                jniorInfo = new JniorInfo(serialNumber);
                JNIORS_BY_SERIAL.put(serialNumber, jniorInfo);
                LISTENERS.fireJniorAdded(jniorInfo);
            } else {
                jniorInfo = JNIORS_BY_SERIAL.get(serialNumber);
            }
            return jniorInfo;
        }
    }

    /**
     * Holds the lock while it clears the flags on a snapshot, so no record can be created in the
     * middle of the pass.
     */
    public static void clearActive() {
        synchronized (JNIORS_BY_SERIAL) {
            for (JniorInfo jniorInfo : getJniors()) {
                jniorInfo.clearActive();
            }
        }
    }
}
