/*
 * Builds a "File Read" message for one file and keeps the filename for later lookup. Offset and
 * Limit are optional and are added only when their setters are called.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class FileReadMessage extends JniorMessage {

    private final String _filename;
    public FileReadMessage(String filename) {
        super("File Read");
        _filename = filename;
        super.put("File", filename);
    }

    public String getFilename() {
        return _filename;
    }
    
    /**
     * Returns the same message so that setOffset and setLimit can be chained after the
     * constructor.
     */
    public FileReadMessage setOffset(int offset) {
        super.put("Offset", offset);
        return this;
    }
    
    public FileReadMessage setLimit(int limit) {
        super.put("Limit", limit);
        return this;
    }
}
