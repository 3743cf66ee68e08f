package com.lanlarex.websocket.messages;

public class ConsoleOpen extends JniorMessage {
    public ConsoleOpen() {
        super("Console Open");
    }
}
