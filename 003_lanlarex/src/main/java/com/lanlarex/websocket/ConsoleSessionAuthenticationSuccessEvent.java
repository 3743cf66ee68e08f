/*
 * Event given to authentication listeners once the first shell prompt appears.
 */
package com.lanlarex.websocket;

public class ConsoleSessionAuthenticationSuccessEvent extends ConsoleSessionEvent {
	public ConsoleSessionAuthenticationSuccessEvent(ConsoleSession source) {
		super(source);
	}
}
