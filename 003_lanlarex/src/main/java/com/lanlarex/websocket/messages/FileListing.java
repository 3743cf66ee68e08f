package com.lanlarex.websocket.messages;

/**
 * Asks for a listing of the given folder.
 */
public class FileListing extends JniorMessage {
    
    public FileListing(String directory) {
        super("File List");
        super.put("Folder", directory);
    }

}
