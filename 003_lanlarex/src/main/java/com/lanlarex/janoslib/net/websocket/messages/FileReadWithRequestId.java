/*
 * Builds a "File Read" message tagged with a random RequestID that callers can read back with
 * getRequestId.
 */
package com.lanlarex.janoslib.net.websocket.messages;

import java.util.Random;

public class FileReadWithRequestId extends FileReadMessage {

    private final long _requestId;
    public FileReadWithRequestId(String filename) {
        super(filename);
        
        // Masking with 0xffffffffL gives the unsigned value of the random int, so -1 becomes
        // 4294967295 and the id is never negative.
        _requestId = (new Random().nextInt()) & 0xffffffffL;
        super.put("RequestID", _requestId);
    }

    public long getRequestId() {
        return _requestId;
    }
}
