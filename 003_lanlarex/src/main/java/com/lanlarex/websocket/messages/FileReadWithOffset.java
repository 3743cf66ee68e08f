package com.lanlarex.websocket.messages;

/**
 * Reads the file in chunks; the response's Data holds the bytes from Offset on.
 */
public class FileReadWithOffset extends FileRead {

    public FileReadWithOffset(String filename) {
        super(filename);
        super.put("Offset", 0);
    }

    public FileReadWithOffset setOffset(int offset) {
        super.put("Offset", offset);
        return this;
    }
}
