/*
 * Routes ConnectionEvent objects to JniorControlConnectionListener callbacks through the
 * EventListenerNotifier base class, with one notify method per callback. The add override only
 * passes through to the base class.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.EventListenerNotifier;
import com.lanlarex.protocols.events.ConnectionEvent;

public class JniorControlConnectionNotifier extends EventListenerNotifier<JniorControlConnectionListener> {

    public JniorControlConnectionNotifier() {
    }

    @Override
    public boolean add(JniorControlConnectionListener listener) {
        return super.add(listener);
    }

    public void notifyConnected(ConnectionEvent eventObject) {
        // Each notify method wraps the matching listener call in a lambda and lets the base
        // class's notifyListeners apply it.
        super.notifyListeners(listener -> listener.onConnected(eventObject));
    }

    public void notifyClosed(ConnectionEvent eventObject) {
        super.notifyListeners(listener -> listener.onClosed(eventObject));
    }

    public void notifyError(ConnectionEvent eventObject) {
        super.notifyListeners(listener -> listener.onError(eventObject));
    }

}
