/*
 * Builds a "Toggle" control command for the given output channel number.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class ToggleOutput extends ControlCommand {
    public ToggleOutput(int outputChannel) {
        super("Toggle");
        
        super.put("Channel", outputChannel);
    }
}
