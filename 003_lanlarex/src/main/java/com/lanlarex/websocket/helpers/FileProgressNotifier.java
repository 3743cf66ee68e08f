package com.lanlarex.websocket.helpers;

import com.lanlarex.janoslib.EventListenerNotifier;

import java.util.EventListener;

/**
 * Delivers each event to every registered listener in turn. Every registered listener must be a
 * FileProgressListener, or the cast throws.
 */
public class FileProgressNotifier extends EventListenerNotifier {
    public void notifyFileProgressUpdated(FileProgressUpdatedEvent eventObject) {
        for(EventListener eventListeners : this._eventisteners){
            ((FileProgressListener)eventListeners).fileProgressUpdated(eventObject);
        }
    }

    public void notifyFileProgressError(FileProgressErrorEvent eventObject) {
        for(EventListener eventListeners : this._eventisteners){
            ((FileProgressListener)eventListeners).fileProgressError(eventObject);
        }
    }
}
