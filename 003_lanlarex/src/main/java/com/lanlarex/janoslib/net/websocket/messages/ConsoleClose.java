/*
 * Builds the "Console Close" message, which carries only the base Message and Meta fields.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class ConsoleClose extends JniorMessage {
    public ConsoleClose() {
        super("Console Close");
    }
}
