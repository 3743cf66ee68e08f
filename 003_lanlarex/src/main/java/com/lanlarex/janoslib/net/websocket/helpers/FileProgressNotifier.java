/*
 * Sends each of the two progress event types to the registered FileProgressListeners by passing a
 * lambda to the inherited notifyListeners; listener add and remove also come from the base class.
 */
package com.lanlarex.janoslib.net.websocket.helpers;

import com.lanlarex.janoslib.EventListenerNotifier;

public class FileProgressNotifier extends EventListenerNotifier<FileProgressListener>
{
    public void notifyFileProgressUpdated(FileProgressUpdatedEvent event) {
        notifyListeners(listener -> listener.fileProgressUpdated(event));
    }

    public void notifyFileProgressError(FileProgressErrorEvent event) {
            notifyListeners(listener -> listener.fileProgressError(event));
    }
}
