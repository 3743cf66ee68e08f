/*
 * Callbacks fired by ConsoleSession on the first prompt, or on each "login failed" output.
 */
package com.lanlarex.websocket;

public interface ConsoleSessionAuthenticationListener {
	void onAuthenticationSuccess(ConsoleSessionAuthenticationSuccessEvent event);
	void onAuthenticationFailed(ConsoleSessionAuthenticationFailedEvent event);
}
