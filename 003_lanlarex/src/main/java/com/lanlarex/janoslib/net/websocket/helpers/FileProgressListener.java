/*
 * Callbacks for download progress percentages and for download errors, delivered through
 * FileProgressNotifier.
 */
package com.lanlarex.janoslib.net.websocket.helpers;

import java.util.EventListener;

public interface FileProgressListener extends EventListener
{
    void fileProgressUpdated(FileProgressUpdatedEvent event);
    void fileProgressError(FileProgressErrorEvent event);
}
