/*
 * Callbacks for a connection opening, closing and failing, each receiving a ConnectionEvent.
 */
package com.lanlarex.supporter;

import com.lanlarex.protocols.events.ConnectionEvent;

public interface JniorControlConnectionListener {
    void onConnected(ConnectionEvent eventObject);
    void onClosed(ConnectionEvent eventObject);
    void onError(ConnectionEvent eventObject);
}
