/*
 * The event that carries the releases JSON to listeners. OfficialUpdatesNode reads a null JSON as
 * a failed download.
 */
package com.lanlarex.supporter.jrget.jniordotcom;

import java.util.EventObject;

import org.json.JSONObject;

public class ReleasesDownloadedEvent extends EventObject
{
    private final JSONObject _releasesJson;

    public ReleasesDownloadedEvent(final Object source, final JSONObject releasesJson)
    {
        super(source);

        _releasesJson = releasesJson;
    }

    public JSONObject getReleasesJson()
    {
        return _releasesJson;
    }
}
