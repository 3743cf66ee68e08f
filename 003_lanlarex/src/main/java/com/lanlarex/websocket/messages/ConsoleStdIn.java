package com.lanlarex.websocket.messages;

/**
 * One piece of console input in the Data field.
 */
public class ConsoleStdIn extends JniorMessage {
    public ConsoleStdIn(String data) {
        super("Console Stdin");
        super.put("Data", data);
    }
}
