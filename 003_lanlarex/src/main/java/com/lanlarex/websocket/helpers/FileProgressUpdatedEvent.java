/*
 * Immutable event pairing a remote file path with an integer progress percentage, for
 * FileProgressListener.fileProgressUpdated.
 */
package com.lanlarex.websocket.helpers;

import java.util.EventObject;

public class FileProgressUpdatedEvent extends EventObject {

    private final String _remotePath;
    private final int _percent;
    
    public FileProgressUpdatedEvent(Object source, String remotePath, int percent) {
        super(source);
        
        _remotePath = remotePath;
        _percent = percent;
    }
    
    
    public String getRemotePath(){
        return _remotePath;
    }
    
    public int getPercent(){
        return _percent;
    }
}
