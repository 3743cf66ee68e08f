/*
 * Immutable error event naming the remote file path and an error text. DownloadFile fills the text
 * from exception messages, HTTP statuses or the failing JSON reply.
 */
package com.lanlarex.websocket.helpers;

import java.util.EventObject;

public class FileProgressErrorEvent extends EventObject {

    private final String _remotePath;
    private final String _error;
    
    public FileProgressErrorEvent(Object source, String remotePath, String error) {
        super(source);
        
        _remotePath = remotePath;
        _error = error;
    }
    
    public String getRemotePath(){
        return _remotePath;
    }
    public String getError(){
        return _error;
    }
}
