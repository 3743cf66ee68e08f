package com.lanlarex.websocket.messages;

public class ConsoleClose extends JniorMessage {
    public ConsoleClose() {
        super("Console Close");
    }
}
