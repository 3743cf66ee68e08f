/*
 * Event that pairs a WebSocket client with one JSON message it received; ConsoleSession and the
 * download helpers read fields such as Message, Status and RequestID from it.
 */
package com.lanlarex.janoslib.net.websocket;

import org.json.JSONObject;

public class WebSocketClientMessageReceivedEvent extends WebSocketClientEvent
{
    private final JSONObject _jsonMessage;

    public WebSocketClientMessageReceivedEvent(WebSocketClient source, JSONObject jsonMessage)
    {
        super(source);
        _jsonMessage = jsonMessage;
    }

    public JSONObject getJsonMessage() {
        return _jsonMessage;
    }
}
