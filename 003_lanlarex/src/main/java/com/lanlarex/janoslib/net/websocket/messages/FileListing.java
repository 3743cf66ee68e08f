/*
 * Builds a "File List" message with the given directory under the Folder key.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class FileListing extends JniorMessage {
    public FileListing(String directory) {
        super("File List");
        super.put("Folder", directory);
    }
}
