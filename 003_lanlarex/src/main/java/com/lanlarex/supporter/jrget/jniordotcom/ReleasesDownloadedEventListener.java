/*
 * The callback that OfficialUpdatesNode implements to receive the releases JSON.
 */
package com.lanlarex.supporter.jrget.jniordotcom;

import java.util.EventListener;

public interface ReleasesDownloadedEventListener extends EventListener
{
    public void releasesDownloadedEvent(ReleasesDownloadedEvent releasesDownloadedEvent);
}
