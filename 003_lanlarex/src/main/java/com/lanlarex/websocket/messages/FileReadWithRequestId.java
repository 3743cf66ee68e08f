package com.lanlarex.websocket.messages;

import java.util.Random;

/**
 * Asks the unit to hold the file for an HTTP GET of query.cgi?request=RequestID.
 */
public class FileReadWithRequestId extends FileRead {

    public FileReadWithRequestId(String filename) {
        super(filename);
        // an unsigned 32-bit number, 0 to 4294967295
        super.put("RequestID", new Random().nextInt() & 0xffffffffL);
    }
}
