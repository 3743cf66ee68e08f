/*
 * Builds a "File Read" request that always carries both Offset and Limit, starting at offset 0
 * with a default limit of Short.MAX_VALUE (32767). Its setters narrow the return type, so chained
 * calls keep this subclass.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class FileReadWithOffset extends FileReadMessage {

    public FileReadWithOffset(String filename) {
        super(filename);
        
        // Offset is sent together with Limit
        super.put("Offset", 0);
        
        // default limit
        super.put("Limit", Short.MAX_VALUE);
    }
       
    /**
     * Overridden only for the return type; putting the key again replaces the default set in the
     * constructor.
     */
    @Override
    public FileReadWithOffset setOffset(int offset) {
        super.put("Offset", offset);
        return this;
    }
    
    @Override
    public FileReadWithOffset setLimit(int limit) {
        super.put("Limit", limit);
        return this;
    }
}
