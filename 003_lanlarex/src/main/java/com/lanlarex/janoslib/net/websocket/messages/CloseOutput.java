/*
 * Builds a "Close" control command for one output channel, with an optional pulse duration added
 * by chaining.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class CloseOutput extends ControlCommand {
    public CloseOutput(int outputChannel) {
        super("Close");
        
        super.put("Channel", outputChannel);
    }
    
    /**
     * Duration is only sent when this is called, and the same message is returned.
     */
    public JniorMessage setPulseDuration(int duration) {
        super.put("Duration", duration);
        return this;
    }
}
