package com.lanlarex.protocols.events;

/**
 * Receives the connection state changes of a JniorConnection.
 */
public interface ConnectionListener
{
	void onConnecting(ConnectionEvent event);

	void onConnected(ConnectionEvent event);

	void onClosed(ConnectionEvent event);

	void onError(ConnectionEvent event, Exception ex);
}
