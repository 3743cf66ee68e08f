/*
 * Holds registered JniorCollectionListener objects in registration order and forwards each added,
 * removed or updated event to all of them on the caller's thread.
 */
package com.lanlarex.beacon;

import java.util.ArrayList;

public class JniorCollectionListeners {

    private final ArrayList<JniorCollectionListener> _listeners;

    public JniorCollectionListeners() {
        _listeners = new ArrayList<>();
    }

    public void add(JniorCollectionListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice, and remove drops only
        // the first occurrence.
        _listeners.add(listener);
    }

    public void remove(JniorCollectionListener listener) {
        _listeners.remove(listener);
    }

    protected void fireJniorAdded(JniorInfo jniorInfo) {
        for (JniorCollectionListener listener : _listeners) {
            listener.jniorAdded(jniorInfo);
        }
    }

    protected void fireJniorRemoved(JniorInfo jniorInfo) {
        for (JniorCollectionListener listener : _listeners) {
            listener.jniorRemoved(jniorInfo);
        }
    }

    protected void fireJniorUpdated(JniorInfo jniorInfo) {
        for (JniorCollectionListener listener : _listeners) {
            listener.jniorUpdated(jniorInfo);
        }
    }
}
