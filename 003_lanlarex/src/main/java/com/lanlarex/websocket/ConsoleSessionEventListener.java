/*
 * Callback set that takes WebSocketClient events for authentication results and received messages,
 * rather than ConsoleSession events.
 */
package com.lanlarex.websocket;

public interface ConsoleSessionEventListener {
    void onAuthenticationSuccess(WebSocketClientAuthenticationSuccessEvent event);
    void onAuthenticationFailed(WebSocketClientAuthenticationFailedEvent event);
    void onMessage(WebSocketClientMessageReceivedEvent event);
}
