package com.lanlarex.janoslib.net.websocket.messages;

/**
 * Base class for control commands
 */
public class ControlCommand extends JniorMessage {
    /**
     * Every control message uses the "Control" message name, and the Command field selects the
     * operation.
     */
    public ControlCommand(String command) {
        super("Control");
        super.put("Command", command);
    }
}
