package com.lanlarex.websocket.messages;

/**
 * Asks the remote side to create the given folder.
 */
public class FileMkdir extends JniorMessage {

    private final String _folder;

    public FileMkdir(String folder) {
        super("File Mkdir");
        this._folder = folder;
        super.put("Folder", folder);
    }

    public String getFolder() {
        return this._folder;
    }

}
