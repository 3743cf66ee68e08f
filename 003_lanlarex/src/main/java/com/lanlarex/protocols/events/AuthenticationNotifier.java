package com.lanlarex.protocols.events;

import com.lanlarex.janoslib.EventListenerNotifier;

/**
 * Delivers each authentication outcome to every registered listener.
 */
public class AuthenticationNotifier
		extends EventListenerNotifier<AuthenticationListener>
{
	public void fireAuthenticaionFailed(AuthenticationFailedEvent authenticationFailedEvent)
	{
		super.notifyListeners(listener -> listener.onAuthenticaionFailed(authenticationFailedEvent));
	}

	public void fireAuthenticaionSuccess(AuthenticationSuccessEvent authenticationSuccessEvent)
	{
		super.notifyListeners(listener -> listener.onAuthenticationSuccess(authenticationSuccessEvent));
	}
}
