/*
 * Process-wide registry of unit records keyed by serial number, creating each record on first
 * lookup and announcing it to registered listeners.
 */
package com.lanlarex.beacon;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JniorCollection {

    private static final Hashtable<Integer, JniorInfo> JNIORS_BY_SERIAL = new Hashtable<>();
    private static final JniorCollectionListeners LISTENERS = new JniorCollectionListeners();

    public static void addListener(JniorCollectionListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * Returns a new list of the same record objects, in the table's unspecified order.
     */
    public static ArrayList<JniorInfo> getJniors() {
        ArrayList<JniorInfo> list = new ArrayList<>();
        Enumeration<JniorInfo> e = JNIORS_BY_SERIAL.elements();
        while (e.hasMoreElements()) {
            final JniorInfo jniorInfo = e.nextElement();
            list.add(jniorInfo);
        }
        return list;
    }

    public static JniorInfo getJniorInfoBySerialNumber(int serialNumber) {
        synchronized (JNIORS_BY_SERIAL) {
            JniorInfo jniorInfo;
            // Check and insert run under the table's lock, so concurrent packets for a new serial
            // create one record and fire jniorAdded once, with the lock still held.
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

}
