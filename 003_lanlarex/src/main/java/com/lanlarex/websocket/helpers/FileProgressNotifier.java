/*
 * Adapts the generic EventListenerNotifier to FileProgressListener: each notify method wraps its
 * event in a lambda that calls the matching listener method. DownloadFile uses the error method.
 */
package com.lanlarex.websocket.helpers;

import com.lanlarex.janoslib.EventListenerNotifier;

/**
 * Delivers each event to every registered listener in turn.
 */
public class FileProgressNotifier extends EventListenerNotifier<FileProgressListener> {
    public void notifyFileProgressUpdated(FileProgressUpdatedEvent eventObject) {
        notifyListeners(listener -> listener.fileProgressUpdated(eventObject));
    }

    public void notifyFileProgressError(FileProgressErrorEvent eventObject) {
        notifyListeners(listener -> listener.fileProgressError(eventObject));
    }
}
