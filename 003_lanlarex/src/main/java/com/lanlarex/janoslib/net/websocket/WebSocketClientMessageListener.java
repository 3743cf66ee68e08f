/*
 * Single callback that receives JSON messages delivered by a WebSocket client.
 */
package com.lanlarex.janoslib.net.websocket;

public interface WebSocketClientMessageListener
{
    void onMessage(WebSocketClientMessageReceivedEvent event);
}
