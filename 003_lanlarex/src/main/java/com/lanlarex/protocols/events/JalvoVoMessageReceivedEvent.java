/*
 * Carries one raw binary message from a JalvoVoClient to its listeners, using the client as the
 * event source.
 */
package com.lanlarex.protocols.events;

import com.lanlarex.protocols.jalvovo.JalvoVoClient;

public class JalvoVoMessageReceivedEvent
		extends ConnectionEvent
{

	/**
	 * The array is stored as passed and returned as is.
	 */
	private final byte[] _binaryMessage;

	public JalvoVoMessageReceivedEvent(JalvoVoClient source, byte[] binaryMessage)
	{
		super(source);
		_binaryMessage = binaryMessage;
	}

	public byte[] getBinaryMessage()
	{
		return _binaryMessage;
	}
}
