/*
 * Event pairing a message string with its ConsoleSession source. getConsoleSession casts the
 * stored EventObject source back to that type.
 */
package com.lanlarex.websocket;

import java.util.EventObject;

public class ConsoleSessionMessageEvent extends EventObject {
 
    private final String _message;
    
    public ConsoleSessionMessageEvent(ConsoleSession source, String message) {
        super(source);
        _message = message;
    }
    public ConsoleSession getConsoleSession(){
        return (ConsoleSession)this.getSource();
    }
    public String getMessage(){
        return _message;
    }
}
