/*
 * Pairs the client with the exception that WebSocketClient hands to its listener's onError on
 * connection, handshake or read failures.
 */
package com.lanlarex.websocket;

public class WebSocketClientErrorEvent extends WebSocketClientEvent {
	private final Exception _error;
	public WebSocketClientErrorEvent(WebSocketClient source, Exception error) {
		super(source);
		_error = error;
	}

	public Exception getError() {
		return _error;
	}
}
