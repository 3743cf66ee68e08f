/*
 * Event naming a remote file path and a text error; DownloadFileHelperOld raises it for a Fail
 * status, HTTP errors, read failures and interrupts.
 */
package com.lanlarex.janoslib.net.websocket.helpers;

import java.util.EventObject;

public class FileProgressErrorEvent extends EventObject
{
    private final String _remotePath;
    private final String _error;

    public FileProgressErrorEvent(Object source, String remotePath, String error) {
        super(source);
        _remotePath = remotePath;
        _error = error;
    }

    public String getRemotePath() {
        return _remotePath;
    }

    public String getError() {
        return _error;
    }
}
