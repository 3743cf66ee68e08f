/*
 * Event that carries the exception a WebSocketClient reports, with that client as its source.
 */
package com.lanlarex.janoslib.net.websocket;

public class WebSocketClientErrorEvent extends WebSocketClientEvent
{
    private final Exception _error;

    public WebSocketClientErrorEvent(WebSocketClient source, Exception error)
    {
        super(source);
        _error = error;
    }

    public Exception getError() {
        return _error;
    }
}
