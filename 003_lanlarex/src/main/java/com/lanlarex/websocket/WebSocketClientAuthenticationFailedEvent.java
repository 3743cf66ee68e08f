/*
 * Authentication failure from the socket client. It carries the Nonce string that WebSocketClient
 * reads from an "Error" message.
 */
package com.lanlarex.websocket;

public class WebSocketClientAuthenticationFailedEvent extends WebSocketClientEvent {
	private final String _nonce;
	public WebSocketClientAuthenticationFailedEvent(WebSocketClient source, String nonce) {
		super(source);
		_nonce = nonce;
	}

	public String getNonce() {
		return _nonce;
	}
}
