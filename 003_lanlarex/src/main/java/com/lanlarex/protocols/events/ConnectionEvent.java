package com.lanlarex.protocols.events;

import com.lanlarex.protocols.JniorConnection;

import java.util.EventObject;

/**
 * Base connection event; its source is always the JniorConnection given to the constructor.
 */
public class ConnectionEvent
		extends EventObject
{
	public ConnectionEvent(JniorConnection source)
	{
		super(source);
	}

	public JniorConnection getClient()
	{
		return (JniorConnection) getSource();
	}
}
