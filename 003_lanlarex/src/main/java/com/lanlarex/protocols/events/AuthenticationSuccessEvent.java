package com.lanlarex.protocols.events;

import com.lanlarex.protocols.JniorConnection;

/**
 * Carries the rights that the unit granted: administrator and control.
 */
public class AuthenticationSuccessEvent
		extends ConnectionEvent
{
	private final boolean _administrator;
	private final boolean _control;

	public AuthenticationSuccessEvent(JniorConnection source, boolean administrator, boolean control)
	{
		super(source);
		_administrator = administrator;
		_control = control;
	}

	public boolean isAdministrator()
	{
		return _administrator;
	}

	public boolean isControl()
	{
		return _control;
	}
}
