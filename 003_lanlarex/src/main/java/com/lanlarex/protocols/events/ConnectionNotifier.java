package com.lanlarex.protocols.events;

import com.lanlarex.janoslib.EventListenerNotifier;

/**
 * Delivers each connection state change to every registered listener.
 */
public class ConnectionNotifier
		extends EventListenerNotifier<ConnectionListener>
{
	public void fireConnectionConnecting(ConnectionEvent connectionEvent)
	{
		super.notifyListeners(listener -> listener.onConnecting(connectionEvent));
	}

	public void fireConnectionConnected(ConnectionEvent connectionEvent)
	{
		super.notifyListeners(listener -> listener.onConnected(connectionEvent));
	}

	public void fireConnectionClosed(ConnectionEvent connectionEvent)
	{
		super.notifyListeners(listener -> listener.onClosed(connectionEvent));
	}

	public void fireConnectionError(ConnectionEvent connectionEvent, Exception ex)
	{
		super.notifyListeners(listener -> listener.onError(connectionEvent, ex));
	}
}
