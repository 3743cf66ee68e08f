/*
 * Callbacks for the socket client's "Authenticated" and "Error" messages, sent to every registered
 * listener.
 */
package com.lanlarex.websocket;

public interface WebSocketClientAuthenticationListener {
	void onAuthenticationSuccess(WebSocketClientAuthenticationSuccessEvent event);
	void onAuthenticationFailed(WebSocketClientAuthenticationFailedEvent event);
}
