/*
 * Builds a "File Mkdir" message for a folder and keeps the folder name so callers can read it back
 * without parsing the JSON.
 */
package com.lanlarex.janoslib.net.websocket.messages;

public class FileMkdir extends JniorMessage {

    private final String _folder;
    public FileMkdir(String folder) {
        super("File Mkdir");
        _folder = folder;
        super.put("Folder", folder);
    }

    public String getFolder() {
        return _folder;
    }
}
