/*
 * Event reporting how far the download of one remote path has got, as a float percentage.
 */
package com.lanlarex.janoslib.net.websocket.helpers;

import java.util.EventObject;

public class FileProgressUpdatedEvent extends EventObject
{
    private final String _remotePath;
    private final float _percent;

    public FileProgressUpdatedEvent(Object source, String remotePath, float percent) {
        super(source);
        _remotePath = remotePath;
        _percent = percent;
    }

    public String getRemotePath() {
        return _remotePath;
    }

    public float getPercent()
    {
        return _percent;
    }

    @Override
    public String toString() {
        return  String.format("%s: %.1f", _remotePath, _percent);
    }
}
