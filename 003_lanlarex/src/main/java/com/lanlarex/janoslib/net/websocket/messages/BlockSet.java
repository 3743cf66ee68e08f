/*
 * Builds a "Block" control command carrying the given mask and states integers.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class BlockSet extends ControlCommand {
    public BlockSet(int mask, int states) {
        super("Block");

        super.put("Mask", mask);
        super.put("States", states);
    }
    
}
