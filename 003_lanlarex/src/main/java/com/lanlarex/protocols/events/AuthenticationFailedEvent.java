package com.lanlarex.protocols.events;

import com.lanlarex.protocols.JniorConnection;

/**
 * Carries the nonce of the failed attempt, which the next login is built from.
 */
public class AuthenticationFailedEvent
		extends ConnectionEvent
{
	private final String _nonce;

	public AuthenticationFailedEvent(JniorConnection source, String nonce)
	{
		super(source);
		_nonce = nonce;
	}

	public String getNonce()
	{
		return _nonce;
	}
}
