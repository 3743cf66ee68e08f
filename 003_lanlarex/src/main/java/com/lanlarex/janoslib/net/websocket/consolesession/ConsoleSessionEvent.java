/*
 * Base console session event; getConsoleSession casts the EventObject source back to the
 * ConsoleSession that raised it.
 */
package com.lanlarex.janoslib.net.websocket.consolesession;

import java.util.EventObject;

public class ConsoleSessionEvent extends EventObject
{
    public ConsoleSessionEvent(ConsoleSession source) {
        super(source);
    }

    public ConsoleSession getConsoleSession() {
        return (ConsoleSession) getSource();
    }
}
