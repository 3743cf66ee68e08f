/*
 * Fires a ReleasesDownloadedEvent by passing notifyListeners a callback that hands the same event
 * object to a listener.
 */
package com.lanlarex.supporter.jrget.jniordotcom;

import com.lanlarex.janoslib.EventListenerNotifier;

public class ReleasesDownloadedEventNotifier
        extends EventListenerNotifier<ReleasesDownloadedEventListener>
{
    public void fireReleasesDownloadedEvent(final ReleasesDownloadedEvent eventObject)
    {
        notifyListeners(listener -> listener.releasesDownloadedEvent(eventObject));
    }
}
