package com.lanlarex.protocols.events;

/**
 * Receives the outcome of each authentication attempt of a JniorConnection.
 */
public interface AuthenticationListener
{
	void onAuthenticaionFailed(AuthenticationFailedEvent event);

	void onAuthenticationSuccess(AuthenticationSuccessEvent event);
}
