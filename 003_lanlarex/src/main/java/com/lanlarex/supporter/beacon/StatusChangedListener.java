/*
 * Callback for a unit's status change, given its info and IP address.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.util.EventListener;

public interface StatusChangedListener extends EventListener {

    public abstract void statusChanged(JniorInfo source, String ipAddress);
}
