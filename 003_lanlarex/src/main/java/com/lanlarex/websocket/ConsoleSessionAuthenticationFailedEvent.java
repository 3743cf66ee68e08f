/*
 * Event given to authentication listeners when console output reports a failed login.
 */
package com.lanlarex.websocket;

public class ConsoleSessionAuthenticationFailedEvent extends ConsoleSessionEvent {
	public ConsoleSessionAuthenticationFailedEvent(ConsoleSession source) {
		super(source);
	}
}
