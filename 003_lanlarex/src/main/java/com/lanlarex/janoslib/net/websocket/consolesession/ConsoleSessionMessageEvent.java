/*
 * Event carrying one chunk of console stdout text and its ConsoleSession; it extends EventObject
 * directly, so it does its own cast of the source.
 */
package com.lanlarex.janoslib.net.websocket.consolesession;

import java.util.EventObject;

public class ConsoleSessionMessageEvent extends EventObject
{
    private final String _message;

    public ConsoleSessionMessageEvent(ConsoleSession source, String message) {
        super(source);
        _message = message;
    }

    public ConsoleSession getConsoleSession() {
        return (ConsoleSession) getSource();
    }

    public String getMessage() {
        return _message;
    }
}
