/*
 * Sends authentication success and failure events to registered listeners through the
 * EventListenerNotifier base class. It prints a timestamped line to standard output when a
 * listener is added and when a failure is sent.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.EventListenerNotifier;

public class JniorControlConnectionAuthenticationNotifier extends EventListenerNotifier<JniorControlConnectionAuthenticationListener> {

    @Override
    public boolean add(JniorControlConnectionAuthenticationListener listener) {
        System.out.println("_jniorControlConnection.getAuthenticationNotifier().add() @" + System.currentTimeMillis());
        return super.add(listener);
    }

    public void notifyAuthenticationSuccess(JniorControlConnectionAuthenticationEvent eventObject) {
        // Hands the single event object to onAuthenticationSuccess through the base class's
        // notifyListeners.
        super.notifyListeners(listener -> listener.onAuthenticationSuccess(eventObject));
    }

    public void notifyAuthenticationFailed(JniorControlConnectionAuthenticationEvent eventObject) {
        System.out.println("JniorControlConnectionAuthenticationNotifier::notifyAuthenticationFailed @" + System.currentTimeMillis());
        super.notifyListeners(listener -> listener.onAuthenticationFailed(eventObject));
    }
}
