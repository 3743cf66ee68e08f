/*
 * Builds a "Console Stdin" message whose Data field carries the given text.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class ConsoleStdIn extends JniorMessage {
    public ConsoleStdIn(String data) {
        super("Console Stdin");
        super.put("Data", data);
    }
}
