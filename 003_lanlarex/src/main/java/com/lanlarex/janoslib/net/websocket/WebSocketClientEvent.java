/*
 * Base event for WebSocket client notifications; getClient casts the EventObject source back to
 * the WebSocketClient passed in.
 */
package com.lanlarex.janoslib.net.websocket;

import java.util.EventObject;

public class WebSocketClientEvent extends EventObject
{
    public WebSocketClientEvent(WebSocketClient source) {
        super(source);
    }

    public WebSocketClient getClient() {
        return (WebSocketClient) getSource();
    }
}
