/*
 * Callback for a finished remote file; BeaconTab uses it to fetch the next queued file.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.beacon.JniorInfo;

import java.util.EventListener;

public interface RemoteFileListener extends EventListener {
    public void fileReceived(JniorInfo jniorInfo, String remoteFileName);
}
