/*
 * Event sent to each authentication listener when an "Authenticated" message arrives.
 */
package com.lanlarex.websocket;

public class WebSocketClientAuthenticationSuccessEvent extends WebSocketClientEvent {
	public WebSocketClientAuthenticationSuccessEvent(WebSocketClient source) {
		super(source);
	}
}
