package com.lanlarex.websocket.messages;

/**
 * Asks for the contents of one file.
 */
public class FileRead extends JniorMessage {

    private final String _filename;

    public FileRead(String filename) {
        super("File Read");
        _filename = filename;
        super.put("File", filename);
    }

    public String getFilename() {
        return _filename;
    }
}
