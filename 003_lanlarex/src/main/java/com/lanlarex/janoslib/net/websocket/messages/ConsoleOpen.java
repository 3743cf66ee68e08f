/*
 * Builds the "Console Open" message, which carries only the base Message and Meta fields.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class ConsoleOpen extends JniorMessage {
    public ConsoleOpen() {
        super("Console Open");
    }
}
