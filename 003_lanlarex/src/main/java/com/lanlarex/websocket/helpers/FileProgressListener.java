/*
 * Receives percentage updates and error reports for a remote file transfer.
 */
package com.lanlarex.websocket.helpers;

import java.util.EventListener;

public interface FileProgressListener extends EventListener {
    void fileProgressUpdated(FileProgressUpdatedEvent e);
    void fileProgressError(FileProgressErrorEvent e);
}
