/*
 * Callbacks for a WebSocket client's open, close and error events and for monitor updates that
 * carry a parsed JSON message.
 */
package com.lanlarex.janoslib.net.websocket;

public interface WebSocketClientEventListener
{
    void onOpen(WebSocketClientEvent event);
    void onClose(WebSocketClientEvent event);
    void onError(WebSocketClientErrorEvent event);
    void onMonitorUpdate(WebSocketClientMessageReceivedEvent event);
}
